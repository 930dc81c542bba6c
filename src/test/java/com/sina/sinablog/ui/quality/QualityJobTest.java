package com.sina.sinablog.ui.quality;

import static com.sina.sinablog.ui.reader.ReadArticleJobTest.assertShows;
import static com.sina.sinablog.ui.reader.ReadArticleJobTest.pressUntilShown;
import static com.sina.sinablog.ui.login.LoginJobTest.signIn;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.ActivityNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

/** The quality channels: the Discover tab's list of channel cards, a channel's detail, subscribing. */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: on Robolectric's default 470dp one the channel's articles sit below the fold.
@Config(qualifiers = "w360dp-h740dp")
public class QualityJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void tearDown() {
        run.close();
        // The account singleton outlives the test's application: sign out for the tests that follow.
        LoginManager.getInstance().logout(false);
        server.stop();
    }

    @Test
    public void channelListOpensAChannelWhoseArticlesShowAndASubscriptionLasts() throws Exception {
        signIn(run, "reader@example.com", "secret1");
        run.open(ActivityNavigator.buildMainIntent(RuntimeEnvironment.getApplication()));
        // Swipes the Discover pager to its "博客书" page (a tab tap scrolls smoothly, which needs drawing).
        pager(run.top().getWindow().getDecorView(), "博客书").setCurrentItem(1, false);
        run.settle();
        assertShows(run, "家常菜谱", "一碗番茄鸡蛋面", "周末去哪儿", "雨后的古镇");

        run.click(R.id.quality_card);
        assertShows(run, "家常菜谱", "一碗番茄鸡蛋面", "灶台日志", "订阅");
        pressUntilShown(run, R.id.quality_detail_subscribe_layout, "已订阅");

        run.top().finish();
        run.click(R.id.quality_card);
        assertShows(run, "家常菜谱", "已订阅");
    }

    /** The shown pager whose page 1 has this title. */
    private static ViewPager pager(View view, String title) {
        if (view instanceof ViewPager && view.isShown() && ((ViewPager) view).getAdapter() != null
                && title.equals(String.valueOf(((ViewPager) view).getAdapter().getPageTitle(1)))) return (ViewPager) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }
}
