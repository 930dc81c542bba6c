package com.sina.sinablog.ui.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.ui.home.DiscoverJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubserver.ApiStubServer;

/** Links of the app's scheme, opened from outside: the manifest hands them to the hub, which opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stop() {
        run.close();
        server.stop();
    }

    /** The VIEW intent of a link, resolved as Android would through the manifest's filters. */
    static Intent link(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().queryIntentActivities(view, 0).get(0);
        return view.setClassName(app, target.activityInfo.name);
    }

    @Test
    public void anArticleLinkOpensTheArticleOverTheMainScreen() throws Exception {
        run.open(link("sinablog://open?jumptype=adetail&articleid=a1003&from=test"));
        assertEquals(Arrays.asList("BlogHubActivity", "JumpIntentActivity", "MainActivity", "ReaderPageActivity"), run.started);
        assertEquals("a1003", run.top().getIntent().getStringExtra("article_id"));
    }

    @Test
    public void aSerialsLinkOpensDiscoverOnItsSerialsPage() throws Exception {
        run.open(link("sinablog://open?jumptype=lz&from=test"));
        DiscoverJobTest.landPages(run);
        assertEquals(Arrays.asList("BlogHubActivity", "MainActivity"), run.started);
        // the serials page (its sections, and the seed serial's channel) rather than the recommend feed
        assertTrue(run.screen(), run.screen().contains("\n  分类\n  最新\n  排行\n") && !run.screen().contains("重读旧书"));
    }
}
