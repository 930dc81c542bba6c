/*
 * Shows saved search strings as rows with a clock icon and a delete button for two possible hosts,
 * SearchActivity and ContributeSearchActivity. Tapping a row's text puts it in the host's search
 * box and runs the search there. Tapping delete removes the row from the list and from
 * SearchHistoryDb, using history type 4 for SearchActivity and 1 for ContributeSearchActivity.
 * When no entries of that type remain, the host's delete-all button is hidden.
 */
package com.sina.sinablog.ui.search;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.database.SearchHistoryDb;
import com.sina.sinablog.ui.article.contribute.ContributeSearchActivity;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

public class SearchHistoryAdapter extends BaseRecyclerAdapter<SearchHistoryAdapter.HistoryViewHolder,String> implements BaseViewHolder.ViewHolderClickListener{
    private Activity activity;
    private int timeIconRes;
    private int deleteIconRes;

    /**
     * themeMode 0 picks the day icons; any other value picks the night ones.
     */
    public SearchHistoryAdapter(Activity activity,int themeMode) {
        super(activity,themeMode);
        this.activity=activity;
        if(themeMode==0){
            timeIconRes=R.mipmap.search_time_logo;
            deleteIconRes=R.mipmap.icon_delete_normal;
        }else{
            timeIconRes=R.mipmap.search_time_logo_night;
            deleteIconRes=R.mipmap.icon_delete_normal_night;
        }
    }

    @Override
    public void handlerViewHolder(HistoryViewHolder holder, int position) {
        String text=getItem(position);
        // A null entry leaves the recycled row's earlier contents as they were.
        if(text != null){
            holder.textView.setText(text);
            holder.textView.setTextColor(textColor1);
            holder.divider.setBackgroundColor(dividerColor);
            holder.timeIcon.setImageResource(timeIconRes);
            holder.deleteButton.setImageResource(deleteIconRes);
        }
    }

    @Override
    public HistoryViewHolder obtainViewHolder(View itemView, int viewType) {
        return new HistoryViewHolder(itemView,this);
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        String text=getItem(position);
        if(text!=null){
            // Only the text view and the delete icon have listeners, so any click that is not on
            // the delete icon counts as choosing the entry.
            if(R.id.item_search_history_delete!=v.getId()){
                if(activity instanceof ContributeSearchActivity){
                    ((ContributeSearchActivity)activity).searchEditText.setText(text);
                    ((ContributeSearchActivity)activity).searchEditText.setSelection(text.length());
                    ((ContributeSearchActivity)activity).search(text);
                }else if(activity instanceof SearchActivity){
                    ((SearchActivity)activity).searchEdit.setText(text);
                    ((SearchActivity)activity).searchEdit.setSelection(text.length());
                    ((SearchActivity)activity).showPage(3,text);
                }
            }else{
                // The row leaves the adapter's list before the database, so the counts read just
                // below still include the deleted entry.
                getData().remove(position);
                notifyItemRemoved(position);
                int type= 4;
                if(activity instanceof ContributeSearchActivity){
                    type=1;
                }
                // Later rows are refreshed so they rebind with their new positions; for example,
                // with 5 saved entries and position 2 removed, the count is still 5, so 3 rows
                // starting at position 2 are notified.
                if(position!= SearchHistoryDb.getHistoryByType(type).size()){
                    notifyItemRangeChanged(position, SearchHistoryDb.getHistoryByType(type).size() - position);
                }
                SearchHistoryDb.deleteHistory(text,type);
                // An empty history, as a null list or a zero count, hides the delete-all button;
                // for any host other than ContributeSearchActivity the code casts to
                // SearchActivity and uses its historyFragment.
                if(SearchHistoryDb.getHistoryByType(type)==null||
                        SearchHistoryDb.getCountByType(type)==0){
                    if(activity instanceof ContributeSearchActivity){
                        ((ContributeSearchActivity)activity).deleteAllButton.setVisibility(View.GONE);
                    }else{
                        ((SearchActivity)activity).historyFragment.deleteAllButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_search_history;
    }

    /**
     * The holder itself receives clicks from the text and the delete icon, and the listener passed
     * in is the adapter; the clock icon and divider are only styled.
     */
    public static class HistoryViewHolder extends BaseViewHolder{
        private TextView textView;
        private ImageView deleteButton,timeIcon;
        private View divider;

        public HistoryViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
            super(itemView, viewHolderClickListener);
            textView=(TextView)itemView.findViewById(R.id.item_search_history_text);
            deleteButton=(ImageView)itemView.findViewById(R.id.item_search_history_delete);
            divider=itemView.findViewById(R.id.divider);
            timeIcon=(ImageView)itemView.findViewById(R.id.item_search_time_logo);
            textView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }
    }
}
