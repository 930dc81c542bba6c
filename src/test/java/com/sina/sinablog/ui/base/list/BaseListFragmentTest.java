/*
 * Exercises BaseListFragment's paging with a small subclass, PagedList, that records the requests
 * it would make and the codes of failed answers. The test can therefore hand answers straight to
 * mainThread instead of using the network. Page is a JSON answer carrying rows and a more flag,
 * and Rows shows each row as one text line. The first test checks that one refresh happens at
 * start, that laying the list out asks for the next page, that a last page stops paging, and that
 * a refresh replaces the rows. The second checks that a failed answer keeps the rows and reaches
 * loadDataFail.
 */
package com.sina.sinablog.ui.base.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.network.RequestAction;
import com.sina.sinablog.ui.base.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The paging rule of the list screens: refresh replaces, load-more appends, one page at a time. */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    public static class Page extends BaseJsonData<Page> {
        List<String> rows;
        boolean more;

        /**
         * Every page starts with code A00006; the tests keep it on answers whose rows are shown
         * and change it to S90001 on the failed one.
         */
        static Page of(RequestAction action, boolean more, String... rows) {
            Page page = new Page();
            page.setCode("A00006");
            page.setAction(action);
            page.rows = Arrays.asList(rows);
            page.more = more;
            return page;
        }

        @Override
        public Page obtainUIModel() {
            return this;
        }
    }

    static class Rows extends BaseRecyclerAdapter<BaseViewHolder, String> {
        Rows(Context context) {
            super(context, 0);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            // The platform's single-line layout has a TextView as its root, which is what
            // handlerViewHolder casts itemView to.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
            return new BaseViewHolder(itemView);
        }

        @Override
        public void handlerViewHolder(BaseViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getItem(position));
        }
    }

    public static class PagedList extends BaseListFragment<Rows, Page> {
        /**
         * Names of the requests made, in order; the tests compare this with lists such as refresh
         * then more.
         */
        final List<String> requests = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        protected Rows obtainLoadMoreAdapter() {
            return new Rows(getActivity());
        }

        @Override
        protected boolean getCanLoadMore(Page data, boolean succ) {
            // Only a successful page whose more flag is set allows another load.
            return succ && data.more;
        }

        @Override
        protected List getData(Page data) {
            return data.rows;
        }

        @Override
        protected void loadDataFail(boolean isRefresh, Page data) {
            failures.add(data.getCode());
        }

        @Override
        protected void refresh(boolean isUserAction) {
            // Calls super so the base refresh still runs, then records it; the fragment's start-up
            // adds the first "refresh".
            super.refresh(isUserAction);
            requests.add("refresh");
        }

        @Override
        protected void loadMore() {
            requests.add("more");
        }
    }

    private PagedList fragment;
    private RecyclerView list;

    @Before
    public void setUp() {
        DataConfig2.initPrefs(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        fragment = new PagedList();
        // commitNow runs the fragment's creation synchronously, so getRecyclerView returns the
        // list here and the start-up refresh is already recorded.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        list = fragment.getRecyclerView();
    }

    private void layout() {
        // An exact 480 by 4000 size is tall enough that every row the tests add is laid out as a
        // child, so getChildCount counts them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    @Test
    public void pagesLoadOneAtATimeUntilNoMoreAndARefreshStartsOver() {
        assertEquals(Arrays.asList("refresh"), fragment.requests);
        fragment.mainThread(Page.of(RequestAction.REQUEST_REFRESH, true, "a", "b"));
        // The list is laid out twice before the test expects the load-more request.
        layout();
        layout();
        assertEquals(Arrays.asList("refresh", "more"), fragment.requests);

        // A last page (more is false) is appended after a and b rather than replacing them.
        fragment.mainThread(Page.of(RequestAction.REQUEST_LOADMORE, false, "c"));
        layout();
        assertEquals(Arrays.asList("a", "b", "c"), fragment.getRecyclerAdapter().getData());
        assertFalse(fragment.getRecyclerAdapter().canLoadMore());
        // Three children: one per row, with no further item once loading more is off.
        assertEquals(3, list.getChildCount());

        // A user refresh followed by a refresh answer replaces all three rows with z.
        fragment.onRefresh();
        fragment.mainThread(Page.of(RequestAction.REQUEST_REFRESH, false, "z"));
        assertEquals(Arrays.asList("z"), fragment.getRecyclerAdapter().getData());
    }

    @Test
    public void aFailedAnswerKeepsTheRowsAndGoesToLoadDataFail() {
        fragment.mainThread(Page.of(RequestAction.REQUEST_REFRESH, false, "a"));
        // A refresh answer with no rows, then given the failing code S90001.
        Page failed = Page.of(RequestAction.REQUEST_REFRESH, false);
        failed.setCode("S90001");
        fragment.mainThread(failed);
        // Only the failure hook runs, and the rows from the earlier answer stay in the adapter.
        assertEquals(Arrays.asList("S90001"), fragment.failures);
        assertEquals(Arrays.asList("a"), fragment.getRecyclerAdapter().getData());
    }
}
