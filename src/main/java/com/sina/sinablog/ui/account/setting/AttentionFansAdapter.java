/*
 * Shows the user's black list in a RecyclerView and lets the user add users to it or remove them.
 * Each row binds an IThemeAttention item's name, avatar and a ProgressView toggle button. Only
 * AttentionFans items react to clicks. Pressing the toggle sends guests to login, removes a listed
 * user at once, or asks for confirmation before adding. After a successful server call the
 * matching list entry gets its is_attention value and the row is redrawn. Pressing anywhere else
 * in the row opens that user's page.
 */
package com.sina.sinablog.ui.account.setting;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.topic.IThemeAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.BlacklistEditApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.utils.ToastUtils;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 黑名单Adapter
 */
public class AttentionFansAdapter<T extends IThemeAttention> extends BaseRecyclerAdapter<BaseViewHolder, T>
        implements BaseViewHolder.ViewHolderClickListener<AttentionFansAdapter.AttentionFansHolder> {
    /**
     * Passed to each BlacklistTask as its request tag.
     */
    private static final String TAG = "d";
    private BlacklistEditApi blacklistRequest;
    private Activity activity;
    private RequestManager glideManager;
    private Transformation transformation;
    /**
     * Created in the constructor and reused for every add confirmation; its callback is replaced
     * on each use so it acts on the row just clicked.
     */
    private CommonDialog blacklistDialog;

    public AttentionFansAdapter(Activity activity, int themeMode) {
        super(activity, themeMode);
        this.activity = activity;
        glideManager = Glide.with(activity);
        transformation = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
        blacklistDialog = new CommonDialog(this.activity, themeMode);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_attention_fans_list;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder viewHolder, int position) {
        IThemeAttention item = getItem(position);

        if (item != null) {
            AttentionFansHolder holder = (AttentionFansHolder) viewHolder;
            holder.itemLayout.setBackgroundColor(groundColor);
            holder.divider.setBackgroundColor(dividerColor);

            holder.userName.setTextColor(textColor1);
            holder.userName.setText(item.getTitle());

            int attentionState = item.getAttentionState();
            // The button's first updateUI state is on only when the attention state equals 110.
            boolean state = attentionState == 110;
            // The on text is the add-to-black-list label and the off text is the remove label.
            holder.attentionButton.setTextOn(activity.getString(R.string.to_blacklist));
            holder.attentionButton.setTextOff(activity.getString(R.string.remove_blacklist));
            holder.attentionButton.updateUI(state, AttentionHelper.isStateFollowed(attentionState));
            holder.attentionButton.setVisibility(View.VISIBLE);

            holder.attentionButton.setmIconAdd(attentionAddIcon);
            holder.attentionButton.setTextOnColor(attentionTextColor);
            holder.attentionButton.setTextOffColor(R.color.c_666666);
            holder.attentionButton.setBackgroundResource(attentionResId);
            holder.userPic.setAlpha(imgAlpha);
            // Night themes, meaning any themeMode other than 0, use the night default avatar.
            int avatarRes = R.mipmap.default_icon_for_user_avatar_small;
            if (themeMode != 0) {
                avatarRes = R.mipmap.default_icon_for_user_avatar_small_night;
            }

            DisplayUtil.loadAvatar(glideManager, transformation, holder.userPic, item.getAttentionOptionId(), item.getPic(), avatarRes);
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        return new AttentionFansHolder(itemView, this);
    }

    @Override
    public void holderOnClickListener(View view, final AttentionFansHolder holder, final int position) {
        IThemeAttention item = getItem(position);
        if (item instanceof AttentionFans) {
            final AttentionFans fans = (AttentionFans) item;
            switch (view.getId()) {
                case R.id.attention_operation:
                    if (LoginManager.getInstance().isGuest()) {
                        ActivityNavigator.startLoginOrMain(activity, false);
                    } else {
                        if (fans.getIs_attention() == 1) {// 移出黑名单
                            updateBlacklistState(holder, fans, "2", position);
                        } else {// 添加到黑名单
                            // The dialog is rebuilt with the view's context if it is ever null.
                            if (blacklistDialog == null) {
                                blacklistDialog = new CommonDialog(view.getContext(), themeMode);
                            }
                            blacklistDialog.setMessage(R.string.is_sure_to_blacklist1);
                            // The callback captures this click's holder, fans and position, so it
                            // must be set again before every show.
                            blacklistDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
                                @Override
                                public void fromCancel(CommonDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void fromSure(CommonDialog dialog) {
                                    dialog.dismiss();
                                    updateBlacklistState(holder, fans, "1", position);
                                }
                            });
                            blacklistDialog.show();
                        }
                    }
                    break;
                default:
                    ActivityNavigator.startUserCenter(activity, fans.getBlog_uid());
                    break;
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View view, AttentionFansHolder holder, int position) {
    }

    /**
     * 更新用户的黑名单状态
     *
     * @param operation 操作，1为加入到黑名单，2为移除黑名单
     */
    private void updateBlacklistState(final AttentionFansHolder holder, final AttentionFans fans, final String operation, final int position) {
        if (blacklistRequest == null) {
            blacklistRequest = new BlacklistEditApi();
        }

        // The button switches to its in-progress state first, and the success and failure paths
        // below set it back with false.
        holder.attentionButton.updateUI(true, AttentionHelper.isStateFollowed(fans.getIs_attention()));
        blacklistRequest.doBlacklist(new BlacklistEditApi.BlacklistTask(TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataString) {
                    DataString dataString = (DataString) response;
                    if (dataString.isSucc()) {
                        // A successful remove stores is_attention 2, while a successful add stores
                        // 1; the bounds and null checks keep a stale position from indexing past
                        // the current list.
                        if (operation.equals("2")) {
                            holder.attentionButton.updateUI(false, AttentionHelper.isStateFollowed(fans.getIs_attention()));
                            ToastUtils.makeShortToast(activity, R.string.remove_blacklist_succ);
                            if (getData() != null && position < getData().size() && getData().get(position) != null) {
                                if (getData().get(position) instanceof AttentionFans) {
                                    ((AttentionFans) getData().get(position)).setIs_attention(2);
                                }
                                notifyItemChanged(position);
                            }
                        } else {
                            holder.attentionButton.updateUI(false, AttentionHelper.isStateFollowed(fans.getIs_attention()));
                            ToastUtils.makeShortToast(activity, R.string.to_blacklist_succ);
                            if (getData() != null && position < getData().size() && getData().get(position) != null) {
                                if (getData().get(position) instanceof AttentionFans) {
                                    ((AttentionFans) getData().get(position)).setIs_attention(1);
                                }
                                notifyItemChanged(position);
                            }
                        }
                    } else {
                        holder.attentionButton.updateUI(false, AttentionHelper.isStateFollowed(fans.getIs_attention()));
                        // When the server refuses, its message is shown and the local data stays
                        // unchanged.
                        ToastUtils.showToast(activity, dataString.getMsg());
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataString> error) {
                holder.attentionButton.updateUI(false, AttentionHelper.isStateFollowed(fans.getIs_attention()));
            }
        }, BlogApplication.getInstance().getLoginUid(), fans.getBlog_uid(), operation);
    }

    /**
     * Holds the row's views. Only the attention button gets the holder as its click listener here,
     * and the adapter passed to super receives the callbacks.
     */
    static class AttentionFansHolder extends BaseViewHolder {
        View itemLayout;
        View divider;
        ImageView userPic;
        ImageView selectorIcon;
        TextView userName;
        TextView contentText;
        ProgressView attentionButton;

        public AttentionFansHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            itemLayout = itemView.findViewById(R.id.item_layout);
            divider = itemView.findViewById(R.id.divider);
            selectorIcon = itemView.findViewById(R.id.iv_selector);
            userPic = itemView.findViewById(R.id.user_pic);
            userName = itemView.findViewById(R.id.user_name);
            contentText = itemView.findViewById(R.id.tv_content);
            attentionButton = itemView.findViewById(R.id.attention_operation);
            attentionButton.setOnClickListener(this);
        }
    }
}
