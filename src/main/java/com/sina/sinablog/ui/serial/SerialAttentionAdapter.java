/*
 * Binds the user's followed serials to recycler rows. When paging has ended, it adds one footer
 * row that leads users to find more serials. getDataSize and getItemViewType place the footer,
 * getItemLayoutId and obtainViewHolder build the matching holder, and handlerViewHolder fills it
 * using the theme values of BaseRecyclerAdapter. Tapping a serial opens it and marks it read both
 * in memory and in SerialAttentionDb. When deletion is allowed, a long press opens a dialog whose
 * UnfollowClickListener and UnfollowCallback send the unfollow request and then edit this
 * adapter's data and isEmpty flag.
 */
package com.sina.sinablog.ui.serial;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionRecommendEvent;
import com.sina.sinablog.models.event.AttentionTabRedPoint;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.models.jsonui.serial.SerialAttentionArticleInfo;
import com.sina.sinablog.network.serial.SerialFollowRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeDisplayUtil;

import de.greenrobot.event.EventBus;

public class SerialAttentionAdapter extends BaseRecyclerAdapter<BaseViewHolder, SerialAttention> implements BaseViewHolder.ViewHolderClickListener{

    /**
     * Returned by getTag and passed as the tag object of each unfollow request.
     */
    private static final String TAG = "g";

    Context context;
    protected com.bumptech.glide.RequestManager glideManager;

    protected static final int VIEW_TYPE_MORE = 2;
    /**
     * Static so the static MoreViewHolder can read it. It is filled by the constructor, so an
     * adapter must exist before any footer holder is built.
     */
    private static String moreText;

    /**
     * Background drawable for the delete dialog text, chosen by initThemeMode; it holds 0 until
     * that method runs with mode 0 or 1.
     */
    private int dialogBgResId;
    private boolean canDelete;
    private String fromPage;

    /**
     * Created on the first unfollow by UnfollowClickListener and reused for later ones.
     */
    SerialFollowRequest unfollowRequest;
    int requestType = 2;
    /**
     * Set by the fragment after a successful load and by UnfollowCallback after a delete. It only
     * affects the row count when no real data is held; in that case true makes the list report one
     * row.
     */
    public boolean isEmpty=false;

    public SerialAttentionAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;

        glideManager = com.bumptech.glide.Glide.with(context);
        moreText = this.context.getString(R.string.to_attention_more_serial);
    }

    /**
     * Counts the real items plus the footer. For example, 3 serials with no further page give 3 +
     * 1 = 4 rows, and the footer is position 3. With no real items no footer is added, and the
     * count is 1 if isEmpty is set and 0 otherwise.
     */
    @Override
    public int getDataSize() {
        int result = super.getRealDataSize();
        if(result > 0){
            result += getExtraCount();
        }else if(isEmpty){
            result = 1;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后是单独占领的一个item View type
        if (getExtraCount() > 0 && position == getRealDataSize()) {
            // The footer is the row right after the last real item and exists only while
            // getExtraCount is 1. With zero items, isEmpty true and no further page, the single
            // row at position 0 is therefore the footer.
            return VIEW_TYPE_MORE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void handlerViewHolder(BaseViewHolder viewHolder, int position) {
        if(viewHolder instanceof SerialViewHolder){
            SerialViewHolder holder = (SerialViewHolder) viewHolder;
            SerialAttention attention = getItem(position);
            if(attention != null){
                holder.titleView.setText(attention.getSerial_title());
                holder.titleView.setTextColor(textColor1);

                SerialAttentionArticleInfo articleInfo = attention.getArticle_info();
                // When article info is missing, the content and time views are hidden.
                if(articleInfo != null){
                    String content = attention.getArticle_info().getArticle_title();
                    String time = attention.getArticle_info().getArticle_pubdate();
                    if(!TextUtils.isEmpty(content)){
                        holder.contentView.setText(content);
                        holder.contentView.setVisibility(View.VISIBLE);
                    }else {
                        holder.contentView.setVisibility(View.GONE);
                    }
                    holder.contentView.setTextColor(textColor2);
                    if(!TextUtils.isEmpty(time)){
                        holder.timeView.setText(TimeDisplayUtil.getShowTimeFromString(time));
                        holder.timeView.setVisibility(View.VISIBLE);
                    }else {
                        holder.timeView.setVisibility(View.GONE);
                    }
                    holder.timeView.setTextColor(textColor2);
                }else {
                    holder.contentView.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.GONE);
                }
                // An is_read value of 0 shows the unread dot and any other value hides it, which
                // is why a click sets it to 1 before rebinding.
                holder.redPointView.setVisibility(attention.getIs_read() == 0?View.VISIBLE:View.GONE);
                holder.redPointView.setAlpha(viewAlpha);
                holder.avatarView.setAlpha(imgAlpha);
                // The small avatar placeholder shows while the image loads; dontAnimate skips
                // Glide's cross-fade, so recycled rows swap images at once.
                glideManager.load(attention.getSerial_pic()).placeholder(R.mipmap.default_icon_for_theme_avatar_small).dontAnimate().into(holder.avatarView);
                holder.dividerView.setBackgroundColor(dividerColor);
                holder.roundCornerView.setBackgroundResource(roundCornerResId);
            }
        } else if(viewHolder instanceof MoreViewHolder){
            MoreViewHolder holder = (MoreViewHolder) viewHolder;
            holder.tipView.setTextColor(accentColor);
            holder.rootView.setAlpha(viewAlpha);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if(viewType == VIEW_TYPE_MORE) {
            return R.layout.item_find_more;
        }
        return R.layout.item_serial_attention;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        if(viewType == VIEW_TYPE_MORE)
            return new MoreViewHolder(view, this);
        return new SerialViewHolder(view, this);
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder viewHolder, int position) {
        if(viewHolder instanceof MoreViewHolder){
            // From the attention tab the footer posts AttentionRecommendEvent(2) on EventBus
            // instead of opening SerialClassificationActivity; the fragment's empty view routes
            // its clicks the same way.
            if(fromPage == SerialAttentionFragment.FROM_TAB_ATTENTION){
                EventBus.getDefault().post(new AttentionRecommendEvent(2));
            }else {
                ActivityNavigator.startActivityOfClass(context, SerialClassificationActivity.class);
            }
        } else if(viewHolder instanceof SerialViewHolder){
            SerialAttention attention = getItem(position);
            if(attention != null){
                String serialStr = attention.getClass_id();
                BlogApplication.sinaLogger.logEvent("","","BS_DISCOVERY_SERIAL_ATTENTION_SERIAL_CLICK",new String[][]{{"serialId", serialStr}});
                if(fromPage == SerialAttentionFragment.FROM_TAB_ATTENTION){
                    BlogApplication.sinaLogger.logEvent("","","BS_ATTENTION_SERIAL_ARTICLELIST_CLICK",null);
                }
                ActivityNavigator.startSerialDetailFrom(context, attention.getBlog_uid(), attention.getClass_id(), fromPage);
                // 标记为已读
                attention.setIs_read(1);
                // The read state is also written to SerialAttentionDb, which the fragment reads on
                // start, and AttentionTabRedPoint is posted for EventBus subscribers.
                SerialAttentionDb.markRead(attention.getBlog_uid(),attention.getClass_id());
                EventBus.getDefault().post(new AttentionTabRedPoint());
                // Rebinds only this row; because is_read is already 1, the dot is hidden.
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder viewHolder, int position) {
        // Deletion stays off unless setCanDelete(true) was called; the fragment passes its own
        // flag, which is true by default.
        if(!canDelete) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = View.inflate(context, R.layout.alert_dialog_delete, null);
        TextView deleteMessage = (TextView) dialogView.findViewById(R.id.tv_delete_message);
        deleteMessage.setText(context.getString(R.string.cancel_serial));
        deleteMessage.setTextColor(textColor1);
        deleteMessage.setBackgroundResource(dialogBgResId);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // The listener keeps the position pressed now, and once the server confirms, the unfollow
        // removes whatever item is at that index.
        deleteMessage.setOnClickListener(new UnfollowClickListener(this,position,alertDialog));
        alertDialog.show();
    }

    private static class MoreViewHolder extends BaseViewHolder {
        View rootView;
        TextView tipView;

        public MoreViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener holderClickListener) {
            super(itemView, holderClickListener);
            rootView = itemView;
            tipView = (TextView) rootView.findViewById(R.id.tv_search_tip);
            tipView.setText(moreText);
        }
    }

    static class SerialViewHolder extends BaseViewHolder {
        ImageView avatarView;
        ImageView redPointView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        View dividerView;
        View roundCornerView;

        public SerialViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener holderClickListener) {
            super(itemView, holderClickListener);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            redPointView = (ImageView) itemView.findViewById(R.id.iv_red_point);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            dividerView = itemView.findViewById(R.id.divider);
            roundCornerView = itemView.findViewById(R.id.round_corner_frame);
        }
    }

    /**
     * The footer counts as 1 only when canLoadMore is false, that is, when paging has finished;
     * otherwise it counts as 0.
     */
    protected int getExtraCount() {
        return !canLoadMore()?1:0;
    }

    public void setCanDelete(boolean canDelete){
        this.canDelete = canDelete;
    }

    /**
     * Compared with SerialAttentionFragment.FROM_TAB_ATTENTION in click handling and forwarded to
     * startSerialDetailFrom.
     */
    public void setFromPage(String pageFrom){
        this.fromPage  = pageFrom;
    }

    static String getTag() {
        return TAG;
    }

    @Override
    public void initThemeMode(Context context, int themeMode) {
        super.initThemeMode(context, themeMode);
        // Applies the base theming first and then picks the delete dialog background: mode 0 uses
        // the regular drawable, mode 1 the night one, and any other mode keeps the previous value.
        switch (themeMode) {
            case 0 :
                dialogBgResId = R.drawable.dialog_delete_message;
                break;
            case 1:
                dialogBgResId = R.drawable.dialog_delete_message_night;
                break;
        }
    }
}
