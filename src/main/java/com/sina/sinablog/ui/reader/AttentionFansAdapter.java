/*
 * Binds a list of users (AttentionFans items) to rows showing avatar, nickname, follower count and
 * a follow button, coloured from the inherited theme fields. Clicks reach holderOnClickListener
 * through the view holder. The follow button toggles the follow state through AttentionHelper and
 * then rebinds the row; any other click opens that user's centre. The Activity passed in supplies
 * the strings, the Glide manager and the circle-crop transformation, all created once and reused
 * for every row.
 */
package com.sina.sinablog.ui.reader;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.TimeFormatUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AttentionFansAdapter extends
        BaseRecyclerAdapter<BaseViewHolder, AttentionFans> implements BaseViewHolder.ViewHolderClickListener{

    /**
     * Bound to the activity through Glide.with(activity) and shared by all rows.
     */
    private RequestManager glideManager;
    private Activity activity;
    /**
     * Circle crop backed by Glide's shared bitmap pool, built once in the constructor and applied
     * to every avatar.
     */
    private Transformation glideTransformation;

    public AttentionFansAdapter(Activity activity, int themeMode) {
        super(activity, themeMode);
        this.activity = activity;
        this.glideManager = Glide.with(activity);
        this.glideTransformation = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, final int position) {
        // A null item leaves the recycled row as it was.
        final AttentionFans item = getItem(position);
        if(null != item){
            AttentionViewHolder attentionViewHolder = (AttentionViewHolder) holder;
            attentionViewHolder.itemLayout.setBackgroundColor(groundColor);
            attentionViewHolder.divider.setBackgroundColor(dividerColor);
            attentionViewHolder.userName.setTextColor(textColor1);
            attentionViewHolder.userName.setText(item.getUser_nick());
            attentionViewHolder.contentText.setText(TimeFormatUtils.formatFollowerCount(item.getAttention_count()));
            BlogApplication blogApplication = BlogApplication.getInstance();
            // The follow button is hidden on the row for the logged-in user themself.
            if (item.getBlog_uid().equals(blogApplication.getLoginUid())) {
                attentionViewHolder.attentionButton.setVisibility(View.GONE);
            } else {
                attentionViewHolder.attentionButton.setVisibility(View.VISIBLE);
                // The followed-state label depends on getIs_attention_by(): 1 selects the
                // mutual-follow text, and any other value selects the plain followed text.
                if (item.getIs_attention_by() == 1) {
                    attentionViewHolder.attentionButton.setTextOff(activity.getString(R.string.attention_each_other));
                } else {
                    attentionViewHolder.attentionButton.setTextOff(activity.getString(R.string.allready_attention));
                }

                // Both updateUI arguments come from the same item state: the first compares it
                // with 110, the second asks AttentionHelper whether it counts as followed.
                int state = item.getAttentionState();
                attentionViewHolder.attentionButton.updateUI(state == 110, AttentionHelper.isStateFollowed(state));
                attentionViewHolder.attentionButton.setVisibility(View.VISIBLE);
                attentionViewHolder.attentionButton.setmIconAdd(attentionAddIcon);
                attentionViewHolder.attentionButton.setTextOnColor(attentionTextColor);
                attentionViewHolder.attentionButton.setTextOffColor(R.color.c_666666);
                attentionViewHolder.attentionButton.setBackgroundResource(attentionResId);
            }
            // imgAlpha, like the colours above, is not declared in this class and is applied to
            // every avatar.
            attentionViewHolder.userPic.setAlpha(imgAlpha);

            // The avatar loads from getAttentionOptionId() and getPic(). The day placeholder is
            // used when themeMode is 0, and the night placeholder for any other mode.
            DisplayUtil.loadAvatar(glideManager,
                    glideTransformation,
                    attentionViewHolder.userPic,
                    item.getAttentionOptionId(),
                    item.getPic(),
                    themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small : R.mipmap.default_icon_for_user_avatar_small_night);
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        return new AttentionFansAdapter.AttentionViewHolder(itemView, this);
    }

    @Override
    public int getItemLayoutId(int itemViewType) {
        return R.layout.item_attention_theme_list;
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, final int position) {
        final AttentionFans item = getItem(position);
        // Checks both the holder type and a null item before anything is read.
        if(holder instanceof AttentionViewHolder && null != item){
            switch (v.getId()) {
                case R.id.attention_operation:
                    // A guest is sent to login, and nothing is toggled or logged.
                    if (LoginManager.getInstance().isGuest()) {
                        ActivityNavigator.startLoginWithSource(activity, false, "FROM_READER_LIKELIST_ADAPTER");
                        return;
                    }
                    BlogApplication.sinaLogger.logEvent("", "", "BS_LIKEPAGE_ATTENTION", null);
                    // The logged event records the intended direction: a state of no follow logs a
                    // follow click, any other state logs a cancel click. Both carry the target's
                    // id.
                    if (AttentionHelper.isStateNone(item.getAttentionState())) {
                        BlogApplication.sinaLogger.logEvent("wzx_xh", "", "BS_USER_ATTENTION_ALL_CLICK",
                                new String[][]{{"blog_uid", item.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("wzx_xh", "", "BS_ATT_USER_CNL_CLK",
                                new String[][]{{"blog_uid", item.getAttentionOptionId()}});
                    }
                    // onResultWithState also stores the returned state into is_attention_by, which
                    // selects the button label on the next bind; onResult only rebinds. Both
                    // refresh only the row at the position captured when the click happened.
                    AttentionHelper.toggleAttentionWithCallback(item, v, activity, new AttentionHelper.AttentionCallback() {
                        @Override
                        public void onResultWithState(boolean success, int state) {
                            item.setIs_attention_by(state);
                            notifyItemChanged(position);
                        }

                        @Override
                        public void onResult(boolean success) {
                            notifyItemChanged(position);
                        }
                    });
                    break;
                default:
                    // Any other clicked view opens the user centre for the item's blog uid.
                    ActivityNavigator.startUserCenter(activity, item.getBlog_uid());
                    break;
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    /**
     * Caches the row's child views once per inflated row. The follow button registers the holder
     * as its click listener, and holderOnClickListener tells it apart from other views by
     * R.id.attention_operation.
     */
    static class AttentionViewHolder extends BaseViewHolder {
        View itemLayout;
        View divider;
        ImageView selectorIcon;
        ImageView userPic;
        TextView userName;
        TextView contentText;
        ProgressView attentionButton;

        public AttentionViewHolder(View itemView, ViewHolderClickListener holderClickListener) {
            super(itemView, holderClickListener);
            this.itemLayout = itemView.findViewById(R.id.item_layout);
            this.divider = itemView.findViewById(R.id.divider);
            this.selectorIcon = (ImageView) itemView.findViewById(R.id.iv_selector);
            this.userPic = (ImageView) itemView.findViewById(R.id.user_pic);
            this.userName = (TextView) itemView.findViewById(R.id.user_name);
            this.contentText = (TextView) itemView.findViewById(R.id.tv_content);
            this.attentionButton = (ProgressView) itemView.findViewById(R.id.attention_operation);
            this.attentionButton.setOnClickListener(this);
        }
    }
}
