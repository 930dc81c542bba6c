/*
 * Drives a small String adapter built on BaseRecyclerAdapter inside a real RecyclerView under
 * Robolectric, checking the load-more footer, the block of rows added on top, and row clicks.
 * TextAdapter binds each item into the platform's one-line list layout and records clicks into the
 * shared clicked list. setUp wires the adapter to the list together with a last-item-visible
 * callback that counts page requests. Each test changes the data and then calls layout(), so that
 * the RecyclerView measures and places its rows before they are counted.
 */
package com.sina.sinablog.ui.base.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.ui.base.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /**
     * Filled by TextAdapter's click callback: the adapter is an inner class, so it writes straight
     * into this test's fields.
     */
    private final List<String> clicked = new ArrayList<>();
    /**
     * Counts the calls of the last-item-visible listener set in setUp.
     */
    private int pageRequests;
    private RecyclerView list;
    private TextAdapter adapter;

    private class TextAdapter extends BaseRecyclerAdapter<BaseViewHolder, String>
            implements BaseViewHolder.ViewHolderClickListener<BaseViewHolder> {
        TextAdapter(Activity activity) {
            super(activity, 0);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
            // The adapter is passed as the holder's click listener, so a click on a row lands in
            // holderOnClickListener.
            return new BaseViewHolder(itemView, this);
        }

        @Override
        public void handlerViewHolder(BaseViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }

        @Override
        public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
            // Records the item text at the reported position, so a test can compare the texts that
            // were clicked.
            clicked.add(getItem(position));
        }

        @Override
        public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TextAdapter(activity);
        adapter.setOnLastItemVisibleListener(() -> pageRequests++);
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /**
     * Without an explicit measure and layout the RecyclerView attaches no children; 480 by 2000
     * pixels is tall enough for every row in these tests to be laid out at once.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void theFooterShowsOnlyWhileMoreCanLoadAndAsksForTheNextPage() {
        adapter.setData(Arrays.asList("a", "b"));
        layout();
        assertEquals(2, list.getChildCount());
        assertEquals(0, pageRequests);

        // Turning on load-more adds a footer row after the two items, so the count becomes 3 and
        // position 2 has the footer type. Laying out that footer makes the last item visible,
        // which fires the page request exactly once.
        adapter.setCanLoadMore(true);
        layout();
        assertEquals(3, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_LOAD_MORE, adapter.getItemViewType(2));
        assertEquals(1, pageRequests);

        // Once the next page arrives and loading stops, the footer is gone, so the three child
        // views are the three data rows.
        adapter.addMoreData(Arrays.asList("c"));
        adapter.setCanLoadMore(false);
        layout();
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getData());
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void newerRowsGoOnTopAndAReplacingPageClearsTheTopBlock() {
        adapter.setData(Arrays.asList("old1", "old2"));
        // The three new rows go before the two old ones and listTopDataCount records the three; a
        // later full replacement with setData must reset it to 0.
        adapter.addTopData(Arrays.asList("new1", "new2", "new3"), true);
        assertEquals(Arrays.asList("new1", "new2", "new3", "old1", "old2"), adapter.getData());
        assertEquals(3, adapter.listTopDataCount);

        adapter.setData(Arrays.asList("fresh"));
        assertEquals(0, adapter.listTopDataCount);
    }

    @Test
    public void aRowClickReportsItsPosition() {
        adapter.setData(Arrays.asList("a", "b"));
        layout();
        // Child 1 is the second row, so the click reports position 1 and records its item.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("b"), clicked);
        // Rows are expected to be long-clickable even though TextAdapter's long-click handler does
        // nothing.
        assertTrue(list.getChildAt(0).isLongClickable());
    }
}
