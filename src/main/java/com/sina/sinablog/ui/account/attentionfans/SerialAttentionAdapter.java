/*
 * Binds followed serials to list rows, each with a cover image, a title, a line with the author
 * and counts, and a follow button, and lets the user follow or unfollow a serial from its row.
 * Clicks reach holderOnClickListener: the button runs toggleAttention, and any other click opens
 * the serial detail page. toggleAttention logs click events, shows progress and sends a follow or
 * cancel request. On success it flips the holder's isAttention, deletes the local record when
 * unfollowing and posts three EventBus events so other screens can update. Colors and drawables
 * used in binding are fields of BaseRecyclerAdapter, filled by initThemeMode.
 */
package com.sina.sinablog.ui.account.attentionfans;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionSerialCountChange;
import com.sina.sinablog.models.event.AttentionStateSerialEvent;
import com.sina.sinablog.models.event.SerialAttentionEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialFollow;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialFollowRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.topic.ThemeMembersFragment;
import com.sina.sinablog.utils.ToastUtils;

public class SerialAttentionAdapter extends BaseRecyclerAdapter<BaseViewHolder, SerialAttention>
        implements BaseViewHolder.ViewHolderClickListener {

    private final static String TAG = ThemeMembersFragment.class.getSimpleName();

    /**
     * Used for strings, navigation and toasts, and cast to AttentionTabListActivity in
     * toggleAttention to read the viewed blogUid.
     */
    private Context context;
    /**
     * One Glide manager bound to the context, reused to load the cover image of every row.
     */
    protected RequestManager requestManager;
    /**
     * Created on the first toggle and then reused for every later follow or cancel request.
     */
    private SerialFollowRequest followRequest;

    public SerialAttentionAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
        requestManager = Glide.with(context);
    }

    @Override
    public int getDataSize() {
        return super.getRealDataSize();
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int type) {
        return new AttentionSerialViewHolder(itemView, this);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_attention_serial_list;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof AttentionSerialViewHolder) {
            AttentionSerialViewHolder holder1 = (AttentionSerialViewHolder) holder;
            SerialAttention data = getItem(position);
            if (data != null) {
                holder1.titleView.setText(data.getSerial_title());
                holder1.titleView.setTextColor(textColor1);
                // The format gets the author nick, then the article count and follower count
                // turned into strings, so 12 articles give "12".
                holder1.contentView.setText(context.getString(R.string.attention_serial_list_content,
                        data.getUser_nick(), data.getArticle_count() + "",
                        data.getAttention_count() + ""));
                holder1.contentView.setTextColor(textColor2);
                // Only is_attention == 1 counts as followed. The flag is set again on every bind,
                // so a recycled holder does not keep a former row's state.
                holder1.isAttention = data.getIs_attention() == 1;
                holder1.operationButton.updateUI(false, holder1.isAttention);
                holder1.operationButton.setTextColor(attentionTextColorList);
                holder1.operationButton.setmIconAdd(attentionAddIcon);
                holder1.operationButton.setBackgroundResource(attentionResId);
                holder1.avatarView.setAlpha(imgAlpha);
                // The placeholder shows until the cover loads; dontAnimate makes Glide swap the
                // image in without a transition.
                requestManager.load(data.getSerial_pic()).placeholder(R.mipmap.default_icon_for_theme_avatar_small)
                        .dontAnimate().into(holder1.avatarView);
                holder1.divider.setBackgroundColor(dividerColor);
                holder1.roundCornerFrame.setBackgroundResource(roundCornerResId);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        if (holder instanceof AttentionSerialViewHolder) {
            SerialAttention data = getItem(position);
            if (data != null) {
                if (v.getId() == R.id.attention_operation) {
                    toggleAttention(data.getBlog_uid(), data.getClass_id(), (AttentionSerialViewHolder) holder);
                } else {
                    ActivityNavigator.startSerialDetail(context, data.getBlog_uid(), data.getClass_id());
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    @Override
    public void initThemeMode(Context context, int mode) {
        super.initThemeMode(context, mode);
    }

    /**
     * The holder's isAttention, read before any change, picks both the logged events and the
     * request type.
     */
    private void toggleAttention(final String blogUid, final String classId,
                                 AttentionSerialViewHolder holder) {
        if (!holder.isAttention) {
            // Following logs two events, this generic click and the one below; cancelling logs one
            // event.
            BlogApplication.sinaLogger
                    .logEvent("", "", "BS_USERHOME_FOLLOW_SERIAL_ATTENTION_CLICK",
                            null);
            String[][] tags = new String[1][2];
            tags[0][0] = "class_id";
            // The tag value joins the two ids, so blogUid "100" and classId "7" give "100_7".
            tags[0][1] = blogUid + "_" + classId;
            // The page label depends on whose list is shown: a login uid different from the
            // activity's blogUid gives "bzx_gz_lz", the same uid gives "gr_gz_lz". The context
            // must be an AttentionTabListActivity, or the cast throws ClassCastException.
            BlogApplication.sinaLogger
                    .logEvent(!TextUtils.equals(BlogApplication.getInstance().getLoginUid(),
                            ((AttentionTabListActivity) context).blogUid)
                                    ? "bzx_gz_lz"
                                    : "gr_gz_lz",
                    "", "BS_SERIAL_ATTENTION_ALL_CLICK", tags);
        } else {
            String[][] tags = new String[1][2];
            tags[0][0] = "class_id";
            tags[0][1] = blogUid + "_" + classId;
            BlogApplication.sinaLogger
                    .logEvent(!TextUtils.equals(BlogApplication.getInstance().getLoginUid(),
                            ((AttentionTabListActivity) context).blogUid)
                                    ? "bzx_gz_lz"
                                    : "gr_gz_lz",
                            "", "BS_ATT_SERL_CNL_CLK", tags);
        }
        // The button shows progress until one of the callbacks redraws it with updateUI.
        holder.operationButton.showProgress(true);
        if (followRequest == null) {
            followRequest = new SerialFollowRequest();
        }
        // The request type is read from isAttention before any change. The flag flips only after a
        // success code.
        followRequest.addDelAttentionSerial(new SerialFollowRequest.SerialFollowCallback(TAG) {

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataSerialFollow) {
                    DataSerialFollow result = (DataSerialFollow) object;
                    if (result.isSucc()) {
                        // isAttention still holds the old state here, so the local record is
                        // deleted only when a follow was cancelled.
                        if (holder.isAttention) {
                            SerialAttentionDb.deleteAttention(blogUid, classId);
                        }
                        holder.isAttention =
                                !holder.isAttention;
                        // The event carries context.toString(). SerialAttentionFragment refreshes
                        // only for events from another activity, so the list that made the change
                        // is not reloaded.
                        de.greenrobot.event.EventBus.getDefault().post(new SerialAttentionEvent(context.toString()));
                        // Both events carry the login uid and +1 after a follow or -1 after a
                        // cancel, from the flag that was just flipped.
                        de.greenrobot.event.EventBus.getDefault().post(new AttentionStateSerialEvent(
                                BlogApplication.getInstance().getLoginUid(),
                                holder.isAttention ? 1 : -1));
                        de.greenrobot.event.EventBus.getDefault().post(new AttentionSerialCountChange(
                                BlogApplication.getInstance().getLoginUid(),
                                holder.isAttention ? 1 : -1));

                    } else {
                        // E_60002 shows the follow-limit toast. Any other failure code leaves the
                        // flag unchanged, and the button is only redrawn.
                        if (TextUtils.equals("E_60002", result.getCode())) {
                            ToastUtils.makeShortToast(context, context.getString(R.string
                                    .serial_follow_limit_reached));
                        }
                    }
                    // Runs after success and after a failure code, so the button always shows the
                    // current value of the flag.
                    holder.operationButton.updateUI(false,
                            holder.isAttention);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialFollow> dResp) {
                // A failed request leaves isAttention unchanged, so the button goes back to its
                // state before the click.
                holder.operationButton.updateUI(false,
                        holder.isAttention);
            }
        }, blogUid, classId,
                // 1 follows the serial, 2 cancels the follow
                !holder.isAttention ? 1 : 2);
    }

    /**
     * Holds one row's views plus isAttention, the row's current follow state that toggleAttention
     * reads and flips.
     */
    static class AttentionSerialViewHolder extends BaseViewHolder {

        ImageView avatarView;
        TextView titleView;
        TextView contentView;
        ProgressView operationButton;
        boolean isAttention;
        View divider;
        View roundCornerFrame;

        public AttentionSerialViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            divider = itemView.findViewById(R.id.divider);
            roundCornerFrame = itemView.findViewById(R.id.round_corner_frame);
            operationButton = (ProgressView) itemView.findViewById(R.id.attention_operation);
            // Only the button gets this listener. The holder is the listener, and it was built
            // with the adapter as its ViewHolderClickListener.
            operationButton.setOnClickListener(this);
        }
    }
}
