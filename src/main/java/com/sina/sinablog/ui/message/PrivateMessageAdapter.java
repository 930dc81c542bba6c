package com.sina.sinablog.ui.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.PrivateMessage;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeDisplayUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The rows of a private chat: the time above the avatar and the text. The user's own messages
 * (type "1") stand on the right, the other side's on the left; a message sent to someone who
 * refuses messages is marked below it.
 */
public class PrivateMessageAdapter extends BaseRecyclerAdapter<PrivateMessageAdapter.MessageViewHolder, PrivateMessage> {

    private final RequestManager glideManager;
    private final CropCircleTransformation circleTransform;

    public PrivateMessageAdapter(Context context, int themeMode) {
        super(context, themeMode);
        glideManager = Glide.with(context);
        circleTransform = new CropCircleTransformation(Glide.get(context).getBitmapPool());
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_private_message;
    }

    @Override
    public MessageViewHolder obtainViewHolder(View itemView, int viewType) {
        return new MessageViewHolder(itemView);
    }

    @Override
    public void handlerViewHolder(MessageViewHolder holder, int position) {
        PrivateMessage message = getItem(position);
        if (message == null) {
            return;
        }
        boolean mine = "1".equals(message.getType());
        holder.timeView.setText(TimeDisplayUtil.getShowTimeFromString(message.getTime()));
        holder.timeView.setTextColor(textColor5);
        holder.rowLayout.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        holder.leftAvatar.setVisibility(mine ? View.GONE : View.VISIBLE);
        holder.rightAvatar.setVisibility(mine ? View.VISIBLE : View.GONE);
        ImageView avatar = mine ? holder.rightAvatar : holder.leftAvatar;
        glideManager.load(message.getFrom_image()).bitmapTransform(circleTransform)
                .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small
                        : R.mipmap.default_icon_for_user_avatar_small_night)
                .into(avatar);
        avatar.setAlpha(imgAlpha);
        holder.contentView.setText(message.getContent());
        holder.contentView.setTextColor(textColor1);
        holder.contentView.setBackgroundColor(mine ? secondaryBackgroundColor : groundColor);
        holder.refusedView.setVisibility(message.isIs_black() ? View.VISIBLE : View.GONE);
        holder.refusedView.setTextColor(textColor5);
    }

    static class MessageViewHolder extends BaseViewHolder {
        TextView timeView;
        LinearLayout rowLayout;
        ImageView leftAvatar;
        ImageView rightAvatar;
        TextView contentView;
        TextView refusedView;

        MessageViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.private_msg_time);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.private_msg_row);
            leftAvatar = (ImageView) itemView.findViewById(R.id.private_msg_pic_left);
            rightAvatar = (ImageView) itemView.findViewById(R.id.private_msg_pic_right);
            contentView = (TextView) itemView.findViewById(R.id.private_msg_content);
            refusedView = (TextView) itemView.findViewById(R.id.private_msg_refused);
        }
    }
}
