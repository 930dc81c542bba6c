/*
 * Backs a RecyclerView list of either followed or following users (AttentionFans rows) or followed
 * themes (ThemeAttentionInfo rows), chosen at construction, which fixes the row layout and avatar
 * shape. handlerViewHolder binds each row from the item's title, content, picture and attention
 * state. Taps reach holderOnClickListener through AttentionViewHolder. A tap on the follow button
 * sends guests to login; for others it logs analytics, toggles the follow through AttentionHelper,
 * then refreshes the row and posts a count-change event. Any other tap either toggles a row's
 * selection in the hosting AttentionFansListActivity's manage mode, sharing its selectedUids and
 * menuItem, or opens the user or theme page.
 */
package com.sina.sinablog.ui.account.attentionfans;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.event.AttentionThemeCountChange;
import com.sina.sinablog.models.event.AttentionUserCountChange;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.topic.IThemeAttention;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AttentionListAdapter<T extends IThemeAttention> extends BaseRecyclerAdapter<BaseViewHolder, T> implements
        BaseViewHolder.ViewHolderClickListener<AttentionListAdapter.AttentionViewHolder> {
    /**
     * Glide request manager bound to the hosting activity, so avatar loads follow that activity's
     * lifecycle.
     */
    private RequestManager glideManager;
    /**
     * Set once in the constructor as the inverse of isFans; it picks the row layout in
     * getItemLayoutId.
     */
    private boolean isThemeList;
    private boolean manageMode;
    /**
     * isMeHome and isSerialHome only choose which analytics event a follow tap in
     * AttentionFansListActivity logs; if both are set, the serial-home event wins.
     */
    private boolean isMeHome = false;
    private Activity activity;
    /**
     * Created once with Glide's shared bitmap pool and passed to every avatar load: a circle crop
     * for fans rows and rounded corners for theme rows.
     */
    private Transformation imageTransformation;
    private boolean isSerialHome;
    private boolean isEditable = false;
    private String activityName;

    /**
     * isFans picks the layout and avatar shape. Fans rows use CropCircleTransformation. Theme rows use corners of
     * radius 20 with no margin on all four corners.
     */
    public AttentionListAdapter(final Activity activity, final boolean isFans, int preDrawCount) {
        super(activity, preDrawCount);
        this.activity = activity;
        this.activityName = activity.getClass().getSimpleName();
        glideManager = Glide.with(activity);
        isThemeList = !isFans;
        imageTransformation = isFans ? new CropCircleTransformation(Glide.get(activity).getBitmapPool())
                : new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 20, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * Finds the row whose attention option id equals the logged-in uid, sets its nickname and
     * redraws the whole list; it does nothing on a null or empty list.
     */
    public void updateNick(String userNick) {
        List<T> data = getData();
        if (data != null && data.size() > 0) {
            String loginUid = BlogApplication.getInstance().getLoginUid();
            for (T item : data) {
                // Every item is cast to AttentionFans, so this may only be called on a fans list;
                // a theme item would throw ClassCastException here.
                AttentionFans attentionFans = (AttentionFans) item;
                String attentionOptionId = attentionFans.getAttentionOptionId();
                if (loginUid.equals(attentionOptionId)) {
                    attentionFans.setUser_nick(userNick);
                    notifyDataSetChanged();
                    // Stops at the first match, so at most one row is renamed even if the uid
                    // appears twice.
                    break;
                }
            }
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        // Passes the adapter as the holder's click listener, which is how button taps reach
        // holderOnClickListener.
        return new AttentionViewHolder(itemView, this);
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * item上的点击监听器
     */
    @Override
    public void holderOnClickListener(final View view, AttentionViewHolder viewHolder, final int position) {
        final IThemeAttention attention = getItem(position);
        // The clicked view's id picks the branch: the follow button toggles the follow state, and
        // any other id is treated as a tap on the row.
        int attentionOptionId = view.getId();
        if (attentionOptionId == R.id.attention_operation) {
            //判断是否登录
            if (LoginManager.getInstance().isGuest()) {
                ActivityNavigator.startLoginWithSource(activity, false, "FROM_ATFANS_ADAPTER");
                return;
            }
            if (attention instanceof AttentionFans) {
                // The state is read before the toggle, so a none state logs the follow events and
                // any other state logs the cancel events.
                boolean stateNone = AttentionHelper.isStateNone(attention.getAttentionState());
                if (stateNone) {
                    if (activity instanceof AttentionTabListActivity) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_USERHOME_FOLLOW_USER_ATTENTION_CLICK", null);
                        String tablePos;
                        // The position tag depends on whose list is shown: one value when the
                        // activity's blogUid differs from the logged-in uid, the other when the
                        // two match.
                        if (!TextUtils.equals(BlogApplication.getInstance().getLoginUid(), ((AttentionTabListActivity) activity).blogUid)) {
                            tablePos = "bzx_gz_bz";
                        } else {
                            tablePos = "gr_gz_bz";
                        }
                        BlogApplication.sinaLogger.logEvent(tablePos, "", "BS_USER_ATTENTION_ALL_CLICK", new String[][]{{"blog_uid", ((AttentionFans) attention).getBlog_uid()}});
                    } else if (activity instanceof AttentionFansListActivity) {
                        if (isSerialHome) {
                            BlogApplication.sinaLogger.logEvent("", "", "BS_SERIALHOME_FANS_ATTENTION_CLICK", null);
                        } else if (isMeHome) {
                            BlogApplication.sinaLogger.logEvent("", "", "BS_ME_FANS_ATTENTION_CLICK", null);
                        } else {
                            BlogApplication.sinaLogger.logEvent("", "", "BS_USERHOME_FANS_ATTENTION_CLICK", null);
                        }
                        BlogApplication.sinaLogger.logEvent("fsy", "", "BS_USER_ATTENTION_ALL_CLICK", new String[][]{{"blog_uid", ((AttentionFans) attention).getBlog_uid()}});
                    }
                } else {
                    if (activity instanceof AttentionTabListActivity) {
                        String tablePos;
                        if (!TextUtils.equals(BlogApplication.getInstance().getLoginUid(), ((AttentionTabListActivity) activity).blogUid)) {
                            tablePos = "bzx_gz_bz";
                        } else {
                            tablePos = "gr_gz_bz";
                        }
                        BlogApplication.sinaLogger.logEvent(tablePos, "", "BS_ATT_USER_CNL_CLK", new String[][]{{"blog_uid", ((AttentionFans) attention).getBlog_uid()}});
                    } else if (activity instanceof AttentionFansListActivity) {
                        BlogApplication.sinaLogger.logEvent("fsy", "", "BS_ATT_USER_CNL_CLK", new String[][]{{"blog_uid", ((AttentionFans) attention).getBlog_uid()}});
                    }
                }
            } else if (attention instanceof ThemeAttentionInfo) {
                // Theme rows use the same before-toggle rule but always log under one fixed
                // position tag, whatever the host activity.
                boolean stateNone = AttentionHelper.isStateNone(attention.getAttentionState());
                if (stateNone) {
                    BlogApplication.sinaLogger.logEvent("", "", "BS_USERHOME_FOLLOW_TOPIC_ATTENTION_CLICK", null);
                    BlogApplication.sinaLogger.logEvent("zyZt", "", "BS_TOPIC_ATTENTION_ALL_CLICK", new String[][]{{"channel_id ", attention.getAttentionOptionId()}});
                } else {
                    BlogApplication.sinaLogger.logEvent("zyZt", "", "BS_ATT_TOPIC_CNL_CLK", new String[][]{{"channel_id ", attention.getAttentionOptionId()}});
                }
            }
            // The toggle runs after logging and reports back through one of two callbacks, both of
            // which refresh the tapped row by position.
            AttentionHelper.toggleAttentionWithCallback(attention, view, activity, new AttentionHelper.AttentionCallback() {
                @Override
                public void onResultWithState(boolean isSuccess, int attentionState) {
                    // For users, the returned state is stored as is_attention_by, which
                    // handlerViewHolder uses to choose the button's off text.
                    if (attention instanceof AttentionFans) {
                        ((AttentionFans) attention).setIs_attention_by(attentionState);
                        notifyItemChanged(position);
                    } else if (attention instanceof ThemeAttentionInfo) {
                        notifyItemChanged(position);
                    }
                    if (attention instanceof AttentionFans) {
                        // The delta comes from the item's state after the toggle: -1 if it is now
                        // none, otherwise +1. AttentionTabListActivity adds it to the matching tab
                        // title's count.
                        de.greenrobot.event.EventBus.getDefault().post(new AttentionUserCountChange(BlogApplication.getInstance().getLoginUid(), AttentionHelper.isStateNone(attention.getAttentionState()) ? -1 : 1));
                    } else if (attention instanceof ThemeAttentionInfo) {
                        de.greenrobot.event.EventBus.getDefault().post(new AttentionThemeCountChange(BlogApplication.getInstance().getLoginUid(), AttentionHelper.isStateNone(attention.getAttentionState()) ? -1 : 1));
                    }
                }

                @Override
                public void onResult(boolean isSuccess) {
                    // This callback carries no state, so it only redraws the row and posts no
                    // count change.
                    notifyItemChanged(position);
                }
            });
        } else {
            // Selection applies only when the host is AttentionFansListActivity, that activity's
            // own manageMode flag is on, and the row is a user; otherwise the tap navigates.
            if (activity instanceof AttentionFansListActivity && ((AttentionFansListActivity) activity).manageMode && attention instanceof AttentionFans) {
                AttentionFansListActivity attentionFansListActivity = (AttentionFansListActivity) activity;
                AttentionFans attentionFans = (AttentionFans) attention;
                if (attentionFans.getFansManageState() == 0) {
                    // At most 10 rows can be selected. With 10 already selected, tapping an 11th
                    // shows a toast and returns without changing anything. Deselecting one drops
                    // the count to 9, so another can be picked.
                    if (attentionFansListActivity.selectedUids.size() >= 10) {
                        ToastUtils.makeShortToast(activity, R.string.upperlimit_10_once);
                        return;
                    } else {
                        attentionFans.setFansManageState(1);
                        attentionFansListActivity.selectedUids.add(attentionFans.getBlog_uid());
                    }
                } else {
                    attentionFans.setFansManageState(0);
                    attentionFansListActivity.selectedUids.remove(attentionFans.getBlog_uid());
                }
                // The host's menu title shows the selection count, for example the delete label
                // followed by "(3)" when three uids are selected.
                String title = activity.getString(R.string.delete) + "(" + attentionFansListActivity.selectedUids.size() + ")";
                attentionFansListActivity.menuItem.setTitle(title);
                notifyItemChanged(position);
            } else {
                if (attention instanceof AttentionFans) {
                    // Users open their user center by attention option id; themes open their theme
                    // page from the item itself.
                    String attentionOption = attention.getAttentionOptionId();
                    ActivityNavigator.startUserCenter(view.getContext(), attentionOption);
                } else if (attention instanceof ThemeAttentionInfo) {
                    ActivityNavigator.startThemeFromSample(view.getContext(), (ThemeAttentionInfo) attention);
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View view, AttentionViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Theme lists use the theme row layout; fans lists use the fans layout, which also carries
        // the selection icon.
        return isThemeList ? R.layout.item_attention_theme_list : R.layout.item_attention_fans_list;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        AttentionViewHolder viewHolder = (AttentionViewHolder) holder;
        IThemeAttention item = getItem(position);
        if (item != null) {
            // Colors, themeMode, imgAlpha and the attention button resources are inherited fields
            // of the base adapter, reapplied on every bind so recycled rows follow the current
            // theme.
            viewHolder.itemLayout.setBackgroundColor(groundColor);
            viewHolder.divider.setBackgroundColor(dividerColor);
            viewHolder.userName.setTextColor(textColor1);
            viewHolder.userName.setText(item.getTitle());
            if (item instanceof AttentionFans) {
                AttentionFans bean = (AttentionFans) item;
                // An is_attention_by of 1 labels the followed button with the mutual text; any
                // other value uses the plain followed text.
                if (bean.getIs_attention_by() == 1) {
                    viewHolder.operationButton.setTextOff(activity.getString(R.string.attention_each_other));
                } else {
                    viewHolder.operationButton.setTextOff(activity.getString(R.string.allready_attention));
                }
                // A negative fansManageState hides the selection icon. A value of 0 shows the
                // unselected icon, and any positive value shows the selected one, with the night
                // variant whenever themeMode is not 0.
                if (bean.getFansManageState() >= 0) {
                    viewHolder.selectIcon.setVisibility(View.VISIBLE);
                    if (bean.getFansManageState() == 0) {
                        viewHolder.selectIcon.setImageResource(themeMode == 0 ? R.mipmap.icon_unselect :
                                R.mipmap.icon_unselect_night);
                    } else {
                        viewHolder.selectIcon.setImageResource(themeMode == 0 ? R.mipmap.icon_select :
                                R.mipmap.icon_select_night);
                    }
                } else {
                    viewHolder.selectIcon.setVisibility(View.GONE);
                }
            }
            final int attentionState = item.getAttentionState();
            // In the mutual state the button is hidden, so such a row cannot be toggled from the
            // list.
            if (AttentionHelper.isStateMutual(attentionState)) {
                viewHolder.operationButton.setVisibility(View.GONE);
            } else {
                // A state of exactly 110 is passed as the button's each-other flag; the followed
                // flag comes from AttentionHelper.isStateFollowed.
                boolean isEachOther = attentionState == 110;
                viewHolder.operationButton.updateUI(isEachOther, AttentionHelper.isStateFollowed(attentionState));
                viewHolder.operationButton.setVisibility(View.VISIBLE);
                viewHolder.operationButton.setmIconAdd(attentionAddIcon);
                viewHolder.operationButton.setTextOnColor(attentionTextColor);
                viewHolder.operationButton.setTextOffColor(R.color.c_666666);
                viewHolder.operationButton.setBackgroundResource(attentionResId);
            }
            // Layouts without a tv_content view leave this field null, so content is bound only
            // when the view exists; the text is rendered as HTML.
            if (viewHolder.contentText != null) {
                viewHolder.contentText.setTextColor(textColor2);
                viewHolder.contentText.setText(Html.fromHtml(item.getContent(viewHolder.contentText.getContext())));
            }
            viewHolder.userPic.setAlpha(imgAlpha);
            // The avatar loads with the list's shape transformation, using the day or night
            // default icon according to themeMode.
            DisplayUtil.loadAvatar(glideManager, imageTransformation, viewHolder.userPic, item.getAttentionOptionId(), item.getPic(),
                    themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small :
                            R.mipmap.default_icon_for_user_avatar_small_night);
        }
    }


    /**
     * Stores the flag in the adapter only; the click path reads the manageMode of
     * AttentionFansListActivity instead.
     */
    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
    }

    public void setSerialHome(boolean isSerialHome) {
        this.isSerialHome = isSerialHome;
    }

    public void setMeHome(boolean meHome) {
        isMeHome = meHome;
    }

    /**
     * Caches the row's child views once per holder; selectIcon and contentText may be absent
     * depending on the layout.
     */
    static class AttentionViewHolder extends BaseViewHolder {
        ProgressView operationButton;
        ImageView userPic;
        TextView userName;
        TextView contentText;
        View itemLayout;
        View divider;
        ImageView selectIcon;

        public AttentionViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            itemLayout = itemView.findViewById(R.id.item_layout);
            divider = itemView.findViewById(R.id.divider);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_selector);
            userPic = (ImageView) itemView.findViewById(R.id.user_pic);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            operationButton = (ProgressView) itemView.findViewById(R.id.attention_operation);
            // Only the follow button gets this holder as its listener here; its clicks arrive in
            // holderOnClickListener with the button as the view.
            operationButton.setOnClickListener(this);
        }
    }
}
