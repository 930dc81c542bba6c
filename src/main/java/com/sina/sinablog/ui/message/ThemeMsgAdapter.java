package com.sina.sinablog.ui.message;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeDisplayUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ThemeMsgAdapter extends BaseRecyclerAdapter<ThemeMsgAdapter.ThemeMsgViewHolder, ThemeMsgInfo>
        implements BaseViewHolder.ViewHolderClickListener {

    public String channelId;

    private Context context;

    private RequestManager imageLoader;

    private CropCircleTransformation cornerTransform;

    public ThemeMsgAdapter(Context context, int mode) {
        super(context, mode);
        this.context = context;
        imageLoader = Glide.with(context);
        cornerTransform = new CropCircleTransformation(Glide.get(context).getBitmapPool());
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
        final ThemeMsgInfo item = getItem(position);
        if (item != null) {
            String uid = item.getTougao_uid();
            String articleId = item.getArticle_id();
            switch (view.getId()) {
                case R.id.msg_user_pic:
                    ActivityNavigator.startUserCenter(view.getContext(),uid);
                    break;
                case R.id.msg_user_name:
                    ActivityNavigator.startUserCenter(view.getContext(),uid);
                    break;
                case R.id.msg_article:
                    ActivityNavigator.startReaderPageWithNumber(view.getContext(), articleId, "", "", 0);
                    break;
            }

        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {
    }

    @Override
    public ThemeMsgViewHolder obtainViewHolder(View view, int viewType) {
        return new ThemeMsgViewHolder(view, this);
    }

    @Override
    public void handlerViewHolder(ThemeMsgViewHolder holder, int position) {
        final ThemeMsgInfo item = getItem(position);
        if (item != null) {
            String user_pic = item.getUser_pic();
            String user_nick = item.getUser_nick();
            String time = TimeDisplayUtil.getShowTimeFromString(item.getUpdatetime());
            String status = item.getStatus();
            if (!TextUtils.isEmpty(user_nick)) {
                holder.nameView.setText(Html.fromHtml(user_nick));
            } else if (!TextUtils.isEmpty(item.getUid())) {
                String userName = "用户" + item.getUid();
                holder.nameView.setText(userName);
            } else {
                holder.nameView.setText("");
            }
            holder.timeView.setText(time);
            holder.answerView.setTextColor(textColor7);
            if ("1".equals(status)) {
                holder.answerView.setText(R.string.already_accept);
            } else if ("4".equals(status)) {
                holder.answerView.setText(R.string.already_refuse);
            }
            if (TextUtils.isEmpty(item.getArticle_title())) {
                holder.articleTitleView.setVisibility(View.GONE);
            } else {
                holder.articleTitleView.setText(Html.fromHtml(item.getArticle_title()));
                holder.articleTitleView.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(item.getArticle_desc())) {
                holder.articleDescView.setVisibility(View.GONE);
            } else {
                holder.articleDescView.setText(Html.fromHtml(item.getArticle_desc()));
                holder.articleDescView.setVisibility(View.VISIBLE);
            }
            imageLoader.load(user_pic).placeholder(themeMode == 0
                            ? R.mipmap.default_icon_for_user_avatar_small : R.mipmap.default_icon_for_user_avatar_small_night)
                    .bitmapTransform(cornerTransform).into(holder.avatarView);
            if(TextUtils.isEmpty(item.getArticle_pic_url())) {
                holder.articlePicView.setVisibility(View.GONE);
            }else{
                holder.articlePicView.setVisibility(View.VISIBLE);
                imageLoader.load(item.getArticle_pic_url())
                        .placeholder(themeMode == 0 ?
                                R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night).into(holder.articlePicView);
            }
            holder.avatarView.setAlpha(imgAlpha);
            holder.articlePicView.setAlpha(imgAlpha);

            holder.nameView.setTextColor(textColor1);
            holder.articleTitleView.setTextColor(textColor1);
            holder.articleContainer.setBackgroundColor(secondaryBackgroundColor);
            holder.dividerView.setBackgroundColor(dividerColor2);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_submit_handled;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
    }

    static class ThemeMsgViewHolder extends BaseViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        View articleView;
        TextView articleTitleView;
        ImageView articlePicView;
        TextView answerView;
        TextView articleDescView;
        View articleContainer;
        View dividerView;

        ThemeMsgViewHolder(View view, ViewHolderClickListener listener) {
            super(view, listener);
            avatarView = (ImageView) view.findViewById(R.id.msg_user_pic);
            nameView = (TextView) view.findViewById(R.id.msg_user_name);
            timeView = (TextView) view.findViewById(R.id.msg_time);
            articleView = view.findViewById(R.id.msg_article);
            articlePicView = (ImageView) view.findViewById(R.id.msg_theme_pic);
            answerView = (TextView) view.findViewById(R.id.msg_answer);
            articleTitleView = (TextView) view.findViewById(R.id.msg_article_title);
            articleDescView = (TextView) view.findViewById(R.id.msg_article_desc);
            articleContainer = view.findViewById(R.id.msg_article);
            dividerView = view.findViewById(R.id.divider);

            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            articleView.setOnClickListener(this);
        }
    }

}
