package com.sina.sinablog.ui.message;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.AdminThemeMsgInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class AdminThemeMsgAdapter extends BaseRecyclerAdapter<AdminThemeMsgAdapter.AdminThemeMsgViewHolder, AdminThemeMsgInfo>
        implements BaseViewHolder.ViewHolderClickListener<AdminThemeMsgAdapter.AdminThemeMsgViewHolder> {

    private Context context;

    private RequestManager imageLoader;

    private RoundedCornersTransformation cornerTransform;

    public AdminThemeMsgAdapter(Context context, int mode) {
        super(context, mode);
        this.context = context;
        imageLoader = Glide.with(context);
        cornerTransform = new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 20, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    @Override
    public void holderOnLongClickListener(View view, AdminThemeMsgViewHolder holder, int position) {

    }

    @Override
    public void holderOnClickListener(View view, AdminThemeMsgViewHolder holder, int position) {
        final AdminThemeMsgInfo info = getItem(position);
        ActivityNavigator.startMsgSubmit(view.getContext(), info);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public AdminThemeMsgViewHolder obtainViewHolder(View view, int viewType) {
        return new AdminThemeMsgViewHolder(view, this);
    }

    @Override
    public void handlerViewHolder(AdminThemeMsgViewHolder holder, int position) {
        final AdminThemeMsgInfo info = getItem(position);
        if (info != null) {
            int newCount = info.getPending_count();
            if (TextUtils.isEmpty(info.getChannel_name())) {
                holder.nameView.setText("");
            } else {
                holder.nameView.setText(Html.fromHtml(info.getChannel_name()));
            }

            if (newCount > 0) {
                holder.countView.setText(newCount + "");
                holder.countView.setTextColor(textColor1);
                holder.pendingTipView.setText("条待处理");
                holder.pendingTipView.setTextColor(textColor5);
                holder.countView.setVisibility(View.VISIBLE);
                holder.pendingTipView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.GONE);
                holder.pendingTipView.setVisibility(View.GONE);
            }
            if (themeMode == 0) {
                imageLoader.load(info.getTheme_pic()).placeholder(R.mipmap.default_icon_for_theme_avatar_small)
                        .bitmapTransform(cornerTransform).into(holder.coverView);
            } else {
                imageLoader.load(info.getTheme_pic()).placeholder(R.mipmap.default_icon_for_theme_avatar_small_night)
                        .bitmapTransform(cornerTransform).into(holder.coverView);
            }

            holder.coverView.setAlpha(imgAlpha);
            holder.nameView.setTextColor(textColor1);
            holder.dividerView.setBackgroundColor(dividerColor);
            holder.arrowView.setImageResource(arrowRightResId);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_msg_my_theme;
    }

    static class AdminThemeMsgViewHolder extends BaseViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView countView;
        ImageView arrowView;
        TextView pendingTipView;
        View dividerView;

        AdminThemeMsgViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            coverView = (ImageView) view.findViewById(R.id.item_theme_pic);
            nameView = (TextView) view.findViewById(R.id.item_theme_name);
            countView = (TextView) view.findViewById(R.id.item_theme_num);
            pendingTipView = (TextView) view.findViewById(R.id.item_theme_num_tip);
            arrowView = (ImageView) view.findViewById(R.id.right_arrow);
            dividerView = view.findViewById(R.id.divider);
        }
    }

}
