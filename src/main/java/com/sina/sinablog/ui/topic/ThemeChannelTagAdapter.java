/*
 * Lists channel tags for the user to pick one, marking the current choice with a check icon and
 * the accent colour. Tapping a tag sends its id and name back to the hosting activity as a
 * RESULT_OK result and closes that activity. A tag id that is empty or "0" is sent back as empty
 * strings.
 */
package com.sina.sinablog.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

public class ThemeChannelTagAdapter extends BaseRecyclerAdapter<ThemeChannelTagAdapter.ChannelTagViewHolder, ChannelTag> implements BaseViewHolder.ViewHolderClickListener {
    private String selectedTagId;
    private static final String TAG = "c";
    private Activity activity;

    /**
     * The context must be an Activity, because a tap sets the activity's result and finishes it.
     */
    public ThemeChannelTagAdapter(Context context, int mode) {
        super(context, mode);
        activity = (Activity) context;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_theme_channel_tag;
    }

    @Override
    public void handlerViewHolder(ChannelTagViewHolder holder, int position) {
        ChannelTag tag = getItem(position);
        if (tag != null) {
            String tagId = tag.getTag_id();
            String title = tag.getTag_name();
            holder.tagNameView.setText(title);
            holder.tagNameView.setTextColor(textColor1);
            holder.itemLayout.setBackgroundColor(groundColor);
            holder.dividerLine.setBackgroundColor(dividerColor);
            // With no selection set, the first row is shown as selected. Every branch sets both
            // the selected and the unselected look, because holders are recycled and may still
            // show the previous row's state.
            if (TextUtils.isEmpty(selectedTagId)) {
                if (position == 0) {
                    holder.tagNameView.setSelected(true);
                    holder.tagNameView.setTextColor(accentColor);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagNameView.setTextColor(textColor1);
                    holder.tagNameView.setSelected(false);
                    holder.selectIcon.setVisibility(View.GONE);
                }
            } else {
                if (tagId != null && tagId.equals(selectedTagId)) {
                    holder.tagNameView.setSelected(true);
                    holder.tagNameView.setTextColor(accentColor);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagNameView.setTextColor(textColor1);
                    holder.tagNameView.setSelected(false);
                    holder.selectIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public ChannelTagViewHolder obtainViewHolder(View contentView, int viewType) {
        return new ChannelTagViewHolder(contentView, this);
    }

    /**
     * Changes only the field; rows already bound keep their look until they are bound again.
     */
    public void setSelectedTagId(String selectedTagId) {
        this.selectedTagId = selectedTagId;
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        ChannelTag tag = getItem(position);
        if (tag != null) {
            ChannelTagViewHolder tagViewHolder = (ChannelTagViewHolder) holder;
            tagViewHolder.selectIcon.setVisibility(View.VISIBLE);
            tagViewHolder.tagNameView.setSelected(true);
            Intent data = new Intent();
            // Example: a tag with id "0" or an empty id returns "" for both theme_tag_id and
            // theme_tag_name, so the caller receives no tag.
            if (TextUtils.isEmpty(tag.getTag_id()) || "0".equals(tag.getTag_id())) {
                data.putExtra("theme_tag_id", "");
                data.putExtra("theme_tag_name", "");
            } else {
                data.putExtra("theme_tag_id", tag.getTag_id());
                data.putExtra("theme_tag_name", tag.getTag_name());
            }
            // The result must be set before finish() so the calling activity receives it.
            activity.setResult(Activity.RESULT_OK, data);

            activity.finish();
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    static class ChannelTagViewHolder extends BaseViewHolder {
        private TextView tagNameView;
        private ImageView selectIcon;
        private View dividerLine;
        private View itemLayout;

        private ChannelTagViewHolder(View contentView, ViewHolderClickListener clickListener) {
            super(contentView, clickListener);
            itemLayout = contentView.findViewById(R.id.channel_tag_layout);
            dividerLine = contentView.findViewById(R.id.divider_line);
            tagNameView = (TextView) contentView.findViewById(R.id.tv_title);
            selectIcon = (ImageView) contentView.findViewById(R.id.iv_channel_select);
        }
    }
}
