/*
 * Binds PrivacyItem entries to rows of item_privacy, each with an icon, a title and a description
 * taken from resource ids. The base adapter supplies items by position and builds holders through
 * obtainViewHolder, using the layout from getItemLayoutId.
 */
package com.sina.sinablog.ui.privacy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;

public class PrivacyAdapter extends BaseRecyclerAdapter<PrivacyAdapter.PrivacyViewHolder, PrivacyItem> {

    @Override
    public PrivacyViewHolder obtainViewHolder(View v, int viewType) {
        return new PrivacyViewHolder(v);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_privacy;
    }

    @Override
    public void handlerViewHolder(PrivacyViewHolder holder, int position) {
        PrivacyItem item = getItem(position);
        // A missing item leaves the row as it is.
        if (item == null) {
            return;
        }
        int iconRes = item.getIconRes();
        // A zero id skips the call, because 0 is never a valid resource id, and that view is left
        // untouched.
        if (iconRes != 0) {
            holder.iconView.setImageResource(iconRes);
        }
        int titleRes = item.getTitleRes();
        if (titleRes != 0) {
            holder.titleView.setText(titleRes);
        }
        int descRes = item.getDescRes();
        if (descRes != 0) {
            holder.descView.setText(descRes);
        }
    }

    /**
     * Looks up the three views once, so binding does no further searches.
     */
    static class PrivacyViewHolder extends BaseViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descView;

        public PrivacyViewHolder(View itemView) {
            super(itemView, null);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }
}
