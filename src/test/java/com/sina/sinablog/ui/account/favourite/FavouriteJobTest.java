/*
 * Drives the favourites screen against the stub server, with a fresh login process set up before
 * each test and ended after. One test signs in, opens the list and looks for a saved article's
 * title and its author among the shown texts. The other swipes the first row left with raw touch
 * events to bring out its delete button, taps that spot, and expects the title gone and the
 * empty-list text shown.
 */
package com.sina.sinablog.ui.account.favourite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.login.LoginJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

/** The Me tab's favourites: the signed-in user's favourite articles, with their authors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class FavouriteJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
        LoginJobTest.newProcess();
    }

    @After
    public void stop() throws Exception {
        run.close();
        server.stop();
        LoginJobTest.endProcess();
    }

    @Test
    public void favouritesListShowsTheSavedArticles() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), FavouriteListActivity.class));
        // The appended newline lets each text be matched as a whole line, "\n  text\n", even when
        // it is the last one on the screen.
        String screen = run.screen() + "\n";
        assertTrue(screen, screen.contains("\n  高原上的星空\n") && screen.contains("\n  山海行记\n"));
    }

    @Test
    public void tappingTheDeleteButtonOfASwipedFavouriteRemovesIt() throws Exception {
        LoginJobTest.signIn(run, "reader@example.com", "secret1");
        run.open(new Intent(RuntimeEnvironment.getApplication(), FavouriteListActivity.class));
        View list = run.top().findViewById(R.id.recycler_view);
        // Child 0 is the first laid-out row of the list, the first favourite.
        View row = ((ViewGroup) list).getChildAt(0);
        // swipe the favourite left to open its delete button, then tap the button
        float y = row.getTop() + row.getHeight() / 2f;
        // Down 20 px inside the row's right edge, then moves 20 px apart while x stays above 20,
        // then up at x 20; a row whose right edge is 360 gets moves at 320, 300, down to 40.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 20, y);
        for (int x = row.getRight() - 40; x > 20; x -= 20) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        run.settle();
        // A plain tap near the right edge, where the swiped row now shows its delete button.
        touch(list, MotionEvent.ACTION_DOWN, row.getRight() - 20, y);
        touch(list, MotionEvent.ACTION_UP, row.getRight() - 20, y);
        run.settle();
        String screen = run.screen() + "\n";
        assertTrue(screen, !screen.contains("\n  高原上的星空\n") && screen.contains("\n  暂无收藏\n"));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero; row coordinates are relative to the
        // list, which is the view the event is dispatched to, so they line up.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
