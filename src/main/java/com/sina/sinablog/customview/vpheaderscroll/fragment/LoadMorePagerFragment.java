package com.sina.sinablog.customview.vpheaderscroll.fragment;

import android.os.Bundle;

import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableFragmentListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableListener;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

/**
 * A paged list shown as one page under a collapsing header. It registers with its host (the parent
 * fragment or the activity, when that is a ScrollableFragmentListener) under the index stored in its
 * arguments, and reads the rest of its arguments in getDataByBundle.
 */
public abstract class LoadMorePagerFragment<A extends BaseRecyclerAdapter, D extends BaseJsonData>
        extends BaseListFragment<A, D> implements ScrollableListener {

    protected static final String BUNDLE_FRAGMENT_INDEX = "BaseFragment.BUNDLE_FRAGMENT_INDEX";

    protected int mFragmentIndex;
    protected ScrollableFragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            mFragmentIndex = bundle.getInt(BUNDLE_FRAGMENT_INDEX, mFragmentIndex);
            getDataByBundle(bundle);
        }
        if (getParentFragment() instanceof ScrollableFragmentListener) {
            mListener = (ScrollableFragmentListener) getParentFragment();
        } else if (getActivity() instanceof ScrollableFragmentListener) {
            mListener = (ScrollableFragmentListener) getActivity();
        }
        if (mListener != null) {
            mListener.onFragmentAttached(this, mFragmentIndex);
        }
    }

    protected void getDataByBundle(Bundle bundle) {
    }

    /** The adapter, which outlives the page's views while the page is kept in the pager. */
    protected A getRecyclerAdapterWhenDestroy() {
        return getRecyclerAdapter();
    }

    protected void removeRVScrollListener(A adapter) {
        if (adapter != null && getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(adapter.getScrollListener());
        }
    }

    protected void addRVScrollListener(A adapter) {
        if (adapter != null && getRecyclerView() != null) {
            getRecyclerView().addOnScrollListener(adapter.getScrollListener());
        }
    }

    @Override
    public void onDetach() {
        if (mListener != null) {
            mListener.onFragmentDetached(this, mFragmentIndex);
            mListener = null;
        }
        super.onDetach();
    }
}
