/*
 * Lists the search history saved under type 4 and offers a button that deletes all of it. initData
 * uses the views bound in initView, so those must be found first. It then fills the list from
 * SearchHistoryDb and shows delete-all only when at least one entry of that type exists.
 */
package com.sina.sinablog.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.database.SearchHistoryDb;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseFragment;

public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SearchHistoryFragment.class.getSimpleName();

    private RecyclerView historyList;
    /**
     * Public so SearchHistoryAdapter can hide it after the last single entry is deleted.
     */
    public TextView deleteAllButton;
    private View divider;

    @Override
    protected void applyTheme(int currentMode) {
        if(currentMode!=1){
            divider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            deleteAllButton.setAlpha(1f);
        }else{
            divider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            deleteAllButton.setAlpha(0.6f);

        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        BaseRecyclerAdapter<SearchHistoryAdapter.HistoryViewHolder, String> adapter = new SearchHistoryAdapter(getActivity(),themeMode);
        historyList.setAdapter(adapter);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Type 4 is the history type SearchActivity saves searched keywords under.
        adapter.setData(SearchHistoryDb.getHistoryByType(4));
        if (SearchHistoryDb.getCountByType(4) > 0) {
            deleteAllButton.setVisibility(View.VISIBLE);
        } else {
            deleteAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_history;
    }

    @Override
    protected void initView(View view) {
        historyList = (RecyclerView) view.findViewById(R.id.search_history_recyclerview);
        deleteAllButton = (TextView) view.findViewById(R.id.delete_all_history);
        divider = view.findViewById(R.id.divider);
        deleteAllButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_all_history:
                // Delete-all hides the list and the button without clearing the adapter; history
                // appears again only when SearchActivity builds a new history fragment.
                historyList.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                SearchHistoryDb.deleteByType(4);
                break;
            default:
                break;
        }
    }
}
