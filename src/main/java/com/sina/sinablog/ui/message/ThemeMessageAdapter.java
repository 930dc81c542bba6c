/*
 * Binds the follow and interaction message list, where each row shows the sender's circular avatar
 * and name, a fixed sentence chosen by message type, the time, and an optional box with an
 * article, theme or serial title. Clicks are split in two. The holder registers the avatar, name
 * and box views, and holderOnClickListener reads that row's message again to open the user center,
 * theme info, serial detail or reader page. The type codes are the TYPE_ constants of
 * ThemeMessageFragment, which creates this adapter.
 */
package com.sina.sinablog.ui.message;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.ThemeMsgInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeOtherMsgInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeDisplayUtil;

public class ThemeMessageAdapter extends BaseRecyclerAdapter<ThemeMessageAdapter.ThemeMessageViewHolder, ThemeOtherMsgInfo>
        implements BaseViewHolder.ViewHolderClickListener {

    /**
     * One Glide request manager and one circle-crop transform are built in the constructor and
     * reused for every row's avatar; the transform draws on Glide's shared bitmap pool.
     */
    private com.bumptech.glide.RequestManager requestManager;
    private jp.wasabeef.glide.transformations.CropCircleTransformation avatarTransform;
    private Context context;

    public ThemeMessageAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
        requestManager = com.bumptech.glide.Glide.with(context);
        avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(com.bumptech.glide.Glide.get(context).getBitmapPool());
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_msg_common;
    }

    @Override
    public ThemeMessageViewHolder obtainViewHolder(View v, int viewType) {
        return new ThemeMessageViewHolder(v, this);
    }

    static class ThemeMessageViewHolder extends BaseViewHolder{

        ImageView avatarView;
        TextView nameView;
        TextView msgTypeView;
        TextView timeView;
        View articleView;
        TextView articleTitleView;
        View dividerView;

        /**
         * The avatar, name and article box get the holder itself as click listener; their ids are
         * exactly the ones holderOnClickListener switches on.
         */
        ThemeMessageViewHolder(View v, ViewHolderClickListener listener) {
            super(v, listener);
            avatarView = v.findViewById(R.id.msg_user_pic);
            nameView = v.findViewById(R.id.msg_user_name);
            msgTypeView = v.findViewById(R.id.msg_content);
            timeView = v.findViewById(R.id.msg_time);
            articleView = v.findViewById(R.id.msg_article);
            articleTitleView = v.findViewById(R.id.msg_article_title);
            dividerView = v.findViewById(R.id.divider);

            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            articleView.setOnClickListener(this);
        }
    }

    @Override
    public void handlerViewHolder(final ThemeMessageViewHolder holder, final int position) {

        // Binding stops early when either the item or its msg_data is null, since every field
        // below comes from msg_data.
        ThemeOtherMsgInfo item = getItem(position);
        if (item == null) {
            return;
        }
        ThemeMsgInfo msgInfo = item.getMsg_data();

        if (msgInfo == null) {
            return;
        }

        String userPicUrl = msgInfo.getUser_pic();
        String userName = msgInfo.getUser_nick();
        String time = item.getTime();
        String tilmMin = TimeDisplayUtil.getShowTimeFromString(time);

        // Without a nickname the uid is shown after a fixed label; with neither, the name is set
        // to empty so a reused row does not keep an earlier sender's name.
        if (!TextUtils.isEmpty(userName)) {
            holder.nameView.setText(Html.fromHtml(userName));
        } else if (!TextUtils.isEmpty(msgInfo.getUid())) {
            userName = "用户" + msgInfo.getUid();
            holder.nameView.setText(userName);
        } else  {
            holder.nameView.setText("");
        }

        holder.timeView.setText(tilmMin);

        // The box defaults to the article title and is hidden when there is none; the follow-theme
        // and follow-serial branches below reuse it for another title and force it visible.
        if (TextUtils.isEmpty(msgInfo.getArticle_title())) {
            holder.articleView.setVisibility(View.GONE);
        } else {
            holder.articleTitleView.setText(Html.fromHtml(msgInfo.getArticle_title()));
            holder.articleView.setVisibility(View.VISIBLE);
        }

        // Shows the default small avatar until the image arrives, and crops the loaded image to a
        // circle before setting it on the ImageView.
        requestManager.load(userPicUrl).placeholder(R.mipmap.default_icon_for_user_avatar_small).bitmapTransform(avatarTransform)
                .into(holder.avatarView);

        // Colors and alpha come from inherited adapter fields and are set again on every bind.
        holder.avatarView.setAlpha(imgAlpha);
        holder.nameView.setTextColor(textColor1);
        holder.articleTitleView.setTextColor(textColor1);
        holder.timeView.setTextColor(textColor5);
        holder.msgTypeView.setTextColor(textColor1);
        holder.articleView.setBackgroundColor(secondaryBackgroundColor);
        holder.dividerView.setBackgroundColor(dividerColor);
        // Each known type maps to one fixed sentence resource; follow-theme and follow-serial also
        // replace the box title with the theme name or serial title when that is present.
        if (item.getType().equals(ThemeMessageFragment.TYPE_FOLLOW_USER)) {
            holder.msgTypeView.setText(R.string.attention_you);
        } else if (item.getType().equals(ThemeMessageFragment.TYPE_FOLLOW_THEME)) {
            holder.msgTypeView.setText(R.string.attention_your_theme);
            if (!TextUtils.isEmpty(msgInfo.getChannel_name())) {
                holder.articleTitleView.setText(Html.fromHtml(msgInfo.getChannel_name()));
            }
            holder.articleView.setVisibility(View.VISIBLE);
        } else if (item.getType().equals(ThemeMessageFragment.TYPE_FOLLOW_SERIAL)) {
            holder.msgTypeView.setText(R.string.attention_your_serial);
            if (!TextUtils.isEmpty(msgInfo.getSerial_title())) {
                holder.articleTitleView.setText(Html.fromHtml(msgInfo.getSerial_title()));
            }
            holder.articleView.setVisibility(View.VISIBLE);
        } else if (item.getType().equals(ThemeMessageFragment.TYPE_LIKE)) {
            holder.msgTypeView.setText(R.string.like_your_article);
        } else if (item.getType().equals(ThemeMessageFragment.TYPE_COLLECT)) {
            holder.msgTypeView.setText(R.string.collect_your_article);
        } else if (item.getType().equals(ThemeMessageFragment.TYPE_REPUBLISH)) {
            holder.msgTypeView.setText(R.string.republish_your_article);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
        // The item is fetched again by position instead of being kept in the holder, so the tap
        // acts on the data currently at that position.
        ThemeOtherMsgInfo itemInfo = getItem(position);
        if (itemInfo == null) {
            return;
        }

        ThemeMsgInfo msgInfo = itemInfo.getMsg_data();
        if (msgInfo == null) {
            return;
        }

        String uid = msgInfo.getUid();
        String article_id = msgInfo.getArticle_id();

        // Tapping the name or the avatar opens the user center for the sender's uid.
        switch (view.getId()) {
            case R.id.msg_user_name:
                ActivityNavigator.startUserCenter(view.getContext(), uid);
                break;
            case R.id.msg_user_pic:
                ActivityNavigator.startUserCenter(view.getContext(), uid);
                break;
            case R.id.msg_article:
                // Switching on strings requires compile-time constants, which the fragment's TYPE_
                // fields are; any type other than follow-theme or follow-serial treats the box as
                // an article and opens the reader with article_id.
                switch (itemInfo.getType()) {
                    case ThemeMessageFragment.TYPE_FOLLOW_THEME:
                        ActivityNavigator.startThemeInfo(view.getContext(), msgInfo.getChannel_id(), msgInfo.getChannel_name(),"");
                        break;
                    case ThemeMessageFragment.TYPE_FOLLOW_SERIAL:
                        ActivityNavigator.startSerialDetail(view.getContext(), msgInfo.getBlog_uid(), msgInfo.getClass_id());
                        break;
                    default:
                        ActivityNavigator.startReaderPageWithNumber(view.getContext(), article_id, "", "", 0);
                        break;
                }
                break;
        }

    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }
}
