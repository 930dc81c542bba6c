/*
 * Checks the sorting of Discover's channels in the sort popup under Robolectric. A test opens
 * MainActivity, taps the sort icon and reads the popup's grid, then either drags a channel by
 * calling DragSortCallback.onMove directly or taps a channel. The channel order is kept in the app
 * database through ChannelTagDao, which outlives each test, so stop writes an order by tag id
 * back. run isn't final because the first test replaces it to start the app a second time against
 * the same server and database.
 */
package com.sina.sinablog.ui.home.channel.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.home.DiscoverJobTest;
import com.sina.sinablog.ui.home.channel.drag.touch.DragSortCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stubserver.ApiStubServer;

/** Reorder channels: a long press and a drag in the sort popup; the tabs follow, and a later start keeps the order. */
@RunWith(RobolectricTestRunner.class)
public class ReorderChannelsJobTest {

    private ApiStubServer server;
    private AppRun run = new AppRun();

    @Before
    public void start() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stop() {
        run.close();
        server.stop();
        // the app database outlives a test under Robolectric: the channel order is put back for the next tests
        List<ChannelTag> tags = ChannelTagDao.getAllTags();
        // Sorting by tag id and then setting is_subscribe to 0, 1, 2 and so on gives the tags
        // their positions in tag-id order, the value this reset uses as the order.
        tags.sort(Comparator.comparing(ChannelTag::getTag_id));
        for (int i = 0; i < tags.size(); i++) tags.get(i).setIs_subscribe(i);
        ChannelTagDao.updateTags(tags);
    }

    /** The channel names in the popup, in its order (row 0 is its header). */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // The loop starts at 1 to skip the header; findViewHolderForAdapterPosition returns null
        // for rows that aren't laid out, so every row here must be on screen.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_drag_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void aDraggedChannelMovesItsTabAndTheOrderIsKept() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        run.click(R.id.sort_icon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView grid = popup.getContentView().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("旅行", "美食", "读书"), names(grid));
        // a long press on 读书 starts the drag, which ends on 旅行's place
        RecyclerView.ViewHolder books = grid.findViewHolderForAdapterPosition(3);
        books.itemView.findViewById(R.id.tv_drag_name).performLongClick();
        // onMove is called as the touch helper would call it during a drag, moving 读书 from
        // position 3 to position 1, ahead of 旅行.
        new DragSortCallback().onMove(grid, books, grid.findViewHolderForAdapterPosition(1));
        // The close button sits in the header row at position 0, and closing the popup is what the
        // tab strip's new order is checked after.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        run.settle();
        assertTrue(!popup.isShowing());
        assertTrue(run.screen(), run.screen().contains("\n  连载\n  读书\n  旅行\n"));
        // Closing this run ends the first start; the new AppRun then opens the app again against
        // the same server and database.
        run.close();

        // the channel list the server sends on the next start keeps the user's order
        run = new AppRun();
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(run.screen(), run.screen().contains("\n  连载\n  读书\n  旅行\n"));
    }

    @Test
    public void aChannelTappedInThePopupOpensItsTab() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        run.click(R.id.sort_icon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView grid = popup.getContentView().findViewById(R.id.recycler_view);
        // The index is offset by one to allow for the header row.
        grid.findViewHolderForAdapterPosition(names(grid).indexOf("美食") + 1).itemView.findViewById(R.id.tv_drag_name).performClick();
        DiscoverJobTest.landPages(run);
        assertTrue(!popup.isShowing());
        String shown = DiscoverJobTest.scrollToEnd(run);
        // One author's article appears and the other's does not, which tells the opened channel's
        // feed apart from the recommend feed.
        assertTrue(shown, shown.contains("\n  灶台日志\n") && !shown.contains("山海行记"));
    }
}
