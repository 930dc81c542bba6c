/*
 * Binds suggestion strings into list rows, colouring each space-separated word of the current
 * keyword in every row, and passes a tapped row's string to an OnSuggestClickListener. The owning
 * fragment sets the keyword before each suggestion request.
 */
package com.sina.sinablog.ui.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

public class SearchSuggestAdapter extends BaseRecyclerAdapter<SearchSuggestAdapter.SuggestViewHolder, String> implements BaseViewHolder.ViewHolderClickListener {

    private OnSuggestClickListener listener;

    private Context context;

    /**
     * Until setKeyword gives it a non-empty value, rows get no text, because highlightKeyword only
     * logs for an empty keyword.
     */
    private String keyword;

    public SearchSuggestAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
    }

    /**
     * Theme mode 0 uses color_accent and any other mode uses color_other_night2; separate set to
     * true highlights each word on its own.
     */
    private void highlightText(TextView textView, String keyText, String mData, int themeMode) {
        if (themeMode == 0) {
            HighlightHelper.highlightKeyword(textView, context.getResources().getColor(R.color.color_accent), keyText, mData, true);
        } else {
            HighlightHelper.highlightKeyword(textView, context.getResources().getColor(R.color.color_other_night2), keyText, mData, true);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void handlerViewHolder(SuggestViewHolder holder, int position) {
        String mData = getItem(position);
        if (mData != null) {
            // A null item leaves the recycled row's previous text, divider and icon in place.
            highlightText(holder.keywordText, getKeyword(), mData, themeMode);
            holder.divider.setBackgroundColor(dividerColor);
            // The same split between mode 0 and any other mode that picks the highlight colour
            // also picks the day or night search icon.
            holder.icon.setImageResource(themeMode == 0 ? R.mipmap.icon_search_hint : R.mipmap.home_searched_night);
        }
    }

    @Override
    public SuggestViewHolder obtainViewHolder(View view, int viewType) {
        // Passes this adapter as the click listener so that taps reach holderOnClickListener.
        return new SuggestViewHolder(view, this);
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
        // With no listener set, the tap is dropped.
        String str = getItem(position);
        if (listener != null) {
            listener.onSuggestClick(str);
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_search_suggest_list;
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnSuggestClickListener(OnSuggestClickListener listener) {
        this.listener = listener;
    }

    public static class SuggestViewHolder extends BaseViewHolder {

        private TextView keywordText;

        private View divider;

        private ImageView icon;

        public SuggestViewHolder(View v, ViewHolderClickListener viewHolderClickListener) {
            super(v, viewHolderClickListener);
            keywordText = (TextView) v.findViewById(R.id.item_search_suggest_text);
            divider = v.findViewById(R.id.divider);
            icon = (ImageView) v.findViewById(R.id.item_search_suggest_ico);
        }
    }

    public interface OnSuggestClickListener {
        void onSuggestClick(String key);
    }

}
