/*
 * A RecyclerView adapter that lists topics in one of two row styles: follow buttons, or contribute
 * buttons that show each topic's inclusion status. A non-empty theme id passed to setThemeId
 * switches on contribute mode. getItemViewType turns AdminThemeInfo items that carry a title
 * resource into header rows. getItemLayoutId and obtainViewHolder then pick the layout and holder
 * from that type and the mode, and handlerViewHolder binds data and theme colors. Every holder
 * reports clicks back to this adapter, so holderOnClickListener is where follow toggles,
 * contribute requests, the status popup menu and detail screens start.
 */
package com.sina.sinablog.ui.account.topic;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.jsonui.topic.AdminThemeInfo;
import com.sina.sinablog.models.jsonui.topic.IAttentionOption;
import com.sina.sinablog.models.jsonui.topic.IContributeOption;
import com.sina.sinablog.models.jsonui.topic.IRecommend;
import com.sina.sinablog.models.jsonui.topic.RecommendTheme;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.article.contribute.ThemeContributeUtils;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.ui.search.HighlightHelper;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyThemeAdapter extends BaseRecyclerAdapter<BaseViewHolder, IRecommend> implements BaseViewHolder.ViewHolderClickListener {

    private static final String TAG = "a";
    private RequestManager requestManager;
    private Activity activity;
    private boolean isContributeMode;
    private String themeId;
    private String keyword = "";


    /**
     * View type for section header rows; every other row takes whatever type the base class
     * returns.
     */
    private static final int TYPE_TITLE = 2;

    /**
     * setThemeId runs after the base constructor has received the theme mode, and it decides the
     * mode before any holder is built. The transformation rounds every corner of the avatar
     * bitmaps with radius 20 and margin 0, reusing Glide's bitmap pool.
     */
    public MyThemeAdapter(Activity activity, String themeId,String keyword, int themeModel) {
        super(activity, themeModel);
        this.activity = activity;
        setThemeId(themeId);
        this.keyword = keyword;
        requestManager = Glide.with(activity);
        cornerTransform = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), 20, 0, RoundedCornersTransformation.CornerType.ALL);
    }

    /**
     * Mode 0 highlights the keyword inside the name with the day accent color; any other mode uses
     * the night accent color.
     */
    private void highlightText(TextView keywordText, String keyword, String name,int themeMode) {
       if (themeMode == 0){
           HighlightHelper.highlightKeyword(keywordText, activity.getResources().getColor(R.color.color_accent), keyword, name, true);
       }else {
           HighlightHelper.highlightKeyword(keywordText, activity.getResources().getColor(R.color.color_accent_night), keyword, name, true);
       }
    }

    /**
     * Only the "see more" label gets this adapter as its click listener; holderOnClickListener
     * acts on that id for title rows.
     */
    static class TitleViewHolder extends BaseViewHolder {
        private TextView titleText;
        private TextView seeMoreText;
        private View themeLayout;

        private TitleViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            themeLayout = itemView.findViewById(R.id.my_theme_layout);
            titleText = (TextView) itemView.findViewById(R.id.theme_fix_title);
            seeMoreText = (TextView) itemView.findViewById(R.id.item_see_more);
            seeMoreText.setOnClickListener(this);
        }
    }

    /**
     * 关注模式
     */
    static class AttentionViewHolder extends BaseViewHolder {
        private ImageView avatar;
        private TextView titleText;
        private TextView contentText;
        private TextView statusText;
        private ProgressView attentionButton;
        private View dividerLine;
        private View themeLayout;

        /**
         * Looks up the views of the follow layout; only the follow button is registered for clicks
         * here.
         */
        private AttentionViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            themeLayout = itemView.findViewById(R.id.my_theme_layout);
            dividerLine = itemView.findViewById(R.id.divider_line);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            attentionButton = (ProgressView) itemView.findViewById(R.id.attention_operation);
            attentionButton.setOnClickListener(this);
        }
    }

    /**
     * 投稿模式
     */
    static class ContributeViewHolder extends BaseViewHolder {
        private ImageView avatar;
        private TextView titleText;
        private TextView contentText;
        private TextView statusText;
        private ProgressView contributeButton;
        private View dividerLine;
        private View themeLayout;
        private View statusLayout;
        private ImageView statusIcon;

        /**
         * Both the contribute button and the status area are registered. Clicks on the status area
         * open the popup menu only while the status icon is visible.
         */
        private ContributeViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            themeLayout = itemView.findViewById(R.id.my_theme_layout);
            dividerLine = itemView.findViewById(R.id.divider_line);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
            statusLayout = itemView.findViewById(R.id.layout_status);
            contributeButton = (ProgressView) itemView.findViewById(R.id.tv_contribute_go);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            contributeButton.setOnClickListener(this);
            statusLayout.setOnClickListener(this);
        }
    }


    /**
     * Holds the most recently shown status menu, so that the menu's own click handler can dismiss
     * it; each new menu replaces the reference.
     */
    private PopupWindow popupWindow;
    private RoundedCornersTransformation cornerTransform;

    /**
     * Builds the popup's single delete entry. Mode 1 gets night background and text color, and any
     * other value gets the day ones. On click with a non-null option, the button is relabelled as
     * included and ThemeContributeUtils.showEditProgress receives the theme id, status area,
     * button, adapter and position. The popup is dismissed whether or not an option was present.
     */
    private View createContributeMenu(ContributeViewHolder contributeViewHolder, IContributeOption attId, final int position, int themeMode) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_reader_contribute_more, null);
        TextView deleteTextView = (TextView) view.findViewById(R.id.delete_theme_article);
        if (themeMode == 1){
            deleteTextView.setBackgroundResource(R.mipmap.ab_common_menu_item_night);
            deleteTextView.setTextColor(activity.getResources().getColor(R.color.c_333333_night));
        }else {
            deleteTextView.setBackgroundResource(R.mipmap.ab_common_menu_item);
            deleteTextView.setTextColor(activity.getResources().getColor(R.color.c_333333));
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attId != null) {
                    contributeViewHolder.contributeButton.setText(R.string.contribute_included);
                    ThemeContributeUtils.showEditProgress(8, themeId, attId, contributeViewHolder.statusLayout, contributeViewHolder.contributeButton, activity, MyThemeAdapter.this, position);

                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };

        view.findViewById(R.id.delete_theme_article).setOnClickListener(clickListener);

        return view;
    }


    /**
     * Shows the menu as a focusable popup with a transparent background. It is placed relative to
     * the status area's position in the window, shifted 200 px left and 80 px up; a status area at
     * (900, 600) puts the popup at (700, 520).
     */
    private void showContributeMenu(ContributeViewHolder contributeViewHolder, IContributeOption attId, int position, int themeMode) {
        View view = contributeViewHolder.statusLayout;
        View statusMenu = createContributeMenu(contributeViewHolder, attId, position, themeMode);
        popupWindow = new PopupWindow(statusMenu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        int x = xy[0];
        int y = xy[1];
        int xOffSet = -200;
        int yOffSet = -80;
        x += xOffSet;
        y += yOffSet;
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Must pick the same layout family as obtainViewHolder picks holders, because each holder
     * constructor looks up view ids that exist only in its own layout.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_TITLE) {
            return R.layout.item_my_theme_title;
        } else {
            return isContributeMode ? R.layout.item_my_theme_contribute : R.layout.item_my_theme;
        }
    }

    /**
     * Only an AdminThemeInfo with a title resource id above 0 becomes a header. An AdminThemeInfo
     * with id 0, and every other item type, keeps the base type.
     */
    @Override
    public int getItemViewType(int position) {
        IRecommend recommend = getItem(position);
        if (recommend instanceof AdminThemeInfo) {
            AdminThemeInfo adminThemeInfo = (AdminThemeInfo) recommend;
            if (adminThemeInfo.getTitleResId() > 0) {
                return TYPE_TITLE;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * An empty or null id leaves both fields unchanged. Once contribute mode is on, nothing in
     * this class turns it off again.
     */
    public void setThemeId(String themeId) {
        if (!TextUtils.isEmpty(themeId)) {
            isContributeMode = true;
            this.themeId = themeId;
        }
    }

    /**
     * Title rows always get TitleViewHolder. Other rows get the holder that matches the current
     * mode, in step with getItemLayoutId.
     */
    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(view, this);
        } else {
            return isContributeMode ? new ContributeViewHolder(view, this) : new AttentionViewHolder(view, this);
        }
    }

    /**
     * A null item returns before binding, so the recycled holder keeps whatever it last showed.
     */
    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        IRecommend iRecommend = getItem(position);
        if (iRecommend == null) {
            return;
        }

        // The casts below hold because only AdminThemeInfo items are given TYPE_TITLE.
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.titleText.setText(((AdminThemeInfo) iRecommend).getTitleResId());

            titleViewHolder.titleText.setTextColor(textColor2);
            titleViewHolder.themeLayout.setBackgroundColor(groundColor);

            AdminThemeInfo adminThemeInfo = (AdminThemeInfo) iRecommend;
            if (!adminThemeInfo.getNeedMore()) {
                titleViewHolder.seeMoreText.setVisibility(View.GONE);
            } else {
                titleViewHolder.seeMoreText.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof AttentionViewHolder) {
            AttentionViewHolder attentionViewHolder = (AttentionViewHolder) holder;

            attentionViewHolder.themeLayout.setBackgroundColor(groundColor);
            attentionViewHolder.dividerLine.setBackgroundColor(dividerColor);
            // Only AdminThemeInfo items can be pending review here. A pending item shows the
            // status text and hides the follow button.
            boolean isPendingReview = false;
            if (iRecommend instanceof AdminThemeInfo) {
                isPendingReview = ((AdminThemeInfo) iRecommend).isPendingReview();
            }
            if (isPendingReview) {
                attentionViewHolder.statusText.setText(R.string.theme_status_2);
                attentionViewHolder.statusText.setTextColor(textColor2);
                attentionViewHolder.attentionButton.setVisibility(View.GONE);
            } else {
                // The status text is cleared because holders are recycled and may still show the
                // pending text from an earlier row.
                attentionViewHolder.statusText.setText("");
                attentionViewHolder.attentionButton.setVisibility(View.VISIBLE);

                int attention = iRecommend.getAttentionState();

                // The first flag is true only for state 110, and the second comes from
                // AttentionHelper.isStateFollowed. ProgressView.updateUI draws the button from
                // both flags.
                boolean isAttentioned = (attention == 110);
                boolean isFollowed = AttentionHelper.isStateFollowed(attention);

                attentionViewHolder.attentionButton.updateUI(isAttentioned, isFollowed);
                attentionViewHolder.attentionButton.setmIconAdd(attentionAddIcon);
                attentionViewHolder.attentionButton.setTextOnColor(attentionTextColor);
                attentionViewHolder.attentionButton.setTextOffColor(R.color.c_666666);
                attentionViewHolder.attentionButton.setBackgroundResource(attentionResId);
            }
            attentionViewHolder.titleText.setText(iRecommend.getTitle());
            attentionViewHolder.titleText.setTextColor(textColor1);
            // The content string is parsed as HTML before display.
            attentionViewHolder.contentText.setText(Html.fromHtml(iRecommend.getContent(activity)));
            attentionViewHolder.contentText.setTextColor(textColor2);
            attentionViewHolder.avatar.setAlpha(imgAlpha);

            // dontAnimate keeps recycled rows from fading between images; the placeholder follows
            // mode 0 for day and any other mode for night.
            requestManager
                    .load(iRecommend.getPic())
                    .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_theme_avatar_small : R.mipmap.default_icon_for_theme_avatar_small_night)
                    .bitmapTransform(cornerTransform)
                    .dontAnimate()
                    .into(attentionViewHolder.avatar);

        } else if (holder instanceof ContributeViewHolder) {
            ContributeViewHolder cViewHolder = (ContributeViewHolder) holder;
            cViewHolder.themeLayout.setBackgroundColor(groundColor);
            cViewHolder.dividerLine.setBackgroundColor(dividerColor);

            boolean isPendingReview = false;
            boolean isReviewing = false;


            cViewHolder.titleText.setTextColor(textColor1);
            // A null or empty keyword shows the plain title; otherwise the keyword is highlighted
            // within the title.
            if (TextUtils.isEmpty(keyword)){
                cViewHolder.titleText.setText(iRecommend.getTitle());
            }else {
                highlightText(cViewHolder.titleText, keyword, iRecommend.getTitle(),themeMode);

            }

            cViewHolder.contentText.setText(Html.fromHtml(iRecommend.getContent(activity)));
            cViewHolder.contentText.setTextColor(textColor2);
            // The default label, kept when no status branch below overrides it.
            int textResId = R.string.contribute_delivery;

            // Resets the icon image for each bind, because a recycled holder may come from a row
            // of the other theme mode.
            cViewHolder.statusIcon.setImageResource(themeMode == 0?R.mipmap.reader_more_default:R.mipmap.reader_more_default_night);
            // AdminThemeInfo reads its status from getIs_focus_include, while the other two types
            // read getIs_include. All three then share one priority order: the
            // none-or-added-elsewhere check comes first, then added, then rejected, and anything
            // else hides the icon. isReviewing is computed separately from that chain.
            if (iRecommend instanceof AdminThemeInfo) {
                AdminThemeInfo adminInfo = (AdminThemeInfo) iRecommend;
                int type = adminInfo.getIs_focus_include();
                boolean hasBeenAdded = ThemeContributeUtils.isStatusNone(type) || ThemeContributeUtils.isStatusAddedToOther(type);
                isReviewing = ThemeContributeUtils.isStatusReviewing(type);
                //状态文字
                if (hasBeenAdded) {
                    //已经被添加
                    cViewHolder.statusIcon.setVisibility(View.GONE);
                    textResId = R.string.contribute_included;
                    isPendingReview = false;
                } else if (ThemeContributeUtils.isStatusAdded(type)) {
                    // The added and rejected branches make the status area and icon visible, which
                    // is what later allows the popup menu to open.
                    cViewHolder.statusLayout.setVisibility(View.VISIBLE);
                    cViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    textResId = R.string.contribute_add_1;
                    isPendingReview = true;
                } else if (ThemeContributeUtils.isStatusRejected(type)) {
                    cViewHolder.statusLayout.setVisibility(View.VISIBLE);
                    cViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    textResId = R.string.contribute_add_5;
                    isPendingReview = true;
                } else {
                    cViewHolder.statusIcon.setVisibility(View.GONE);
                }
            } else if (iRecommend instanceof ThemeAttentionInfo) {
                ThemeAttentionInfo attentionInfo = (ThemeAttentionInfo) iRecommend;
                int type = attentionInfo.getIs_include();
                boolean hasBeenAdded = ThemeContributeUtils.isStatusNone(type) || ThemeContributeUtils.isStatusAddedToOther(type);
                isReviewing = ThemeContributeUtils.isStatusReviewing(type);

                //状态文字
                if (hasBeenAdded) {
                    //已经被添加
                    if (BlogApplication.getInstance().getLoginUid().equals(attentionInfo.getChannel_uid())) {
                        // The included label appears only when the logged-in user owns the
                        // channel; otherwise the label stays contribute_delivery.
                        textResId = R.string.contribute_included;
                    }
                    isPendingReview = false;
                } else if (ThemeContributeUtils.isStatusAdded(type)) {
                    textResId = R.string.contribute_add_1;
                    isPendingReview = true;
                } else if (ThemeContributeUtils.isStatusRejected(type)) {
                    cViewHolder.statusLayout.setVisibility(View.VISIBLE);
                    cViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    textResId = R.string.contribute_add_5;
                    isPendingReview = true;
                } else {
                    cViewHolder.statusIcon.setVisibility(View.GONE);
                }

            } else if (iRecommend instanceof RecommendTheme) {
                RecommendTheme recommendTheme = (RecommendTheme) iRecommend;
                // Marks the bound item itself, so the flag is set again on every bind of this row.
                recommendTheme.setLocalIncludePage(true);

                int type = recommendTheme.getIs_include();

                boolean hasBeenAdded = ThemeContributeUtils.isStatusNone(type) || ThemeContributeUtils.isStatusAddedToOther(type);
                isReviewing = ThemeContributeUtils.isStatusReviewing(type);

                //状态文字
                if (hasBeenAdded) {
                    //已经被添加
                    if (BlogApplication.getInstance().getLoginUid().equals(recommendTheme.getCreate_uid())) {
                        // As with channels, the included label appears only when the logged-in
                        // user created the topic.
                        textResId = R.string.contribute_included;
                    }
                    isPendingReview = false;
                } else if (ThemeContributeUtils.isStatusAdded(type)) {
                    textResId = R.string.contribute_add_1;
                    isPendingReview = true;
                } else if (ThemeContributeUtils.isStatusRejected(type)) {
                    cViewHolder.statusLayout.setVisibility(View.VISIBLE);
                    cViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    textResId = R.string.contribute_add_5;
                    isPendingReview = true;
                } else {
                    cViewHolder.statusIcon.setVisibility(View.GONE);
                }
            }


            cViewHolder.statusText.setTextColor(textColor2);

            // Pending review wins over reviewing. For example, an added AdminThemeInfo sets
            // contribute_add_1 and pending to true, so the button hides and that text becomes the
            // status. An included one leaves pending false and, if it is not reviewing, shows the
            // button labelled contribute_included.
            if (isPendingReview) {
                //待审核
                cViewHolder.contributeButton.setVisibility(View.GONE);
                cViewHolder.statusText.setText(textResId);
            } else if (isReviewing) {
                cViewHolder.contributeButton.setVisibility(View.GONE);
                cViewHolder.statusText.setText(R.string.contribute_add_2);
            } else {
                cViewHolder.statusText.setText("");
                cViewHolder.contributeButton.setVisibility(View.VISIBLE);
                // The icon is hidden whenever the button shows, so a tap on the status area then
                // opens no menu.
                cViewHolder.statusIcon.setVisibility(View.GONE);


                // ThemeAttentionInfo drives the button from its contribute state instead of its
                // follow state. The same check against 110 and the isStateFollowed test then
                // apply.
                int attention = iRecommend.getAttentionState();
                if (iRecommend instanceof ThemeAttentionInfo) {
                    ThemeAttentionInfo attentionInfo = (ThemeAttentionInfo) iRecommend;
                    attention = attentionInfo.getContributeState();
                }

                boolean isAttentioned = (attention == 110);
                boolean isFollowed = AttentionHelper.isStateFollowed(attention);


                cViewHolder.contributeButton.updateUI(isAttentioned, isFollowed);
                cViewHolder.contributeButton.setText(textResId);
                cViewHolder.contributeButton.setTextOnColor(attentionTextColor);
                cViewHolder.contributeButton.setBackgroundResource(attentionResId);
            }

            cViewHolder.avatar.setAlpha(imgAlpha);
            requestManager
                    .load(iRecommend.getPic())
                    .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_theme_avatar_small : R.mipmap.default_icon_for_theme_avatar_small_night)
                    .bitmapTransform(cornerTransform)
                    .dontAnimate()
                    .into(cViewHolder.avatar);
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
        if (holder instanceof AttentionViewHolder) {
            if (view.getId() == R.id.attention_operation) {
                // Events are logged before the toggle, so they record the state as it was at the
                // moment of the tap.
                IAttentionOption option = getItem(position);
                String state;
                String posit;
                // A tap while not following logs an extra user-home event and then the follow
                // event; otherwise only the cancel event is logged. Both use the same position
                // tag, which depends on whether the logged-in uid equals the host
                // MyThemeListActivity's blogUid, so the activity cast must hold.
                if (AttentionHelper.isStateNone(option.getAttentionState())) {
                    BlogApplication.sinaLogger.logEvent("", "", "BS_USERHOME_TOPIC_ATTENTION_CLICK", null);
                    state = "BS_TOPIC_ATTENTION_ALL_CLICK";
                    posit = TextUtils.equals(BlogApplication.getInstance().getLoginUid(), ((MyThemeListActivity) activity).blogUid) ? "gr_zt" : "bz_zty";
                    BlogApplication.sinaLogger.logEvent(posit, "", state, new String[][]{{"channel_id ", option.getAttentionOptionId()}});
                } else {
                    state = "BS_ATT_TOPIC_CNL_CLK";
                    posit = TextUtils.equals(BlogApplication.getInstance().getLoginUid(), ((MyThemeListActivity) activity).blogUid) ? "gr_zt" : "bz_zty";
                    BlogApplication.sinaLogger.logEvent(posit, "", state, new String[][]{{"channel_id ", option.getAttentionOptionId()}});
                }
                // AttentionHelper.toggleAttention receives the option, the tapped view, this
                // adapter and the position.
                AttentionHelper.toggleAttention(option, view, activity, this, position);
            } else {
                openItemDetail(view, position);
            }
        } else if (holder instanceof TitleViewHolder) {
            if (view.getId() == R.id.item_see_more) {
                // In follow mode themeId was never set, so this receives null.
                ActivityNavigator.startContributeAttentionTheme(activity, themeId);
            }
        } else if (holder instanceof ContributeViewHolder) {
            switch (view.getId()) {
                case R.id.layout_status:
                    ContributeViewHolder contributeViewHolder = (ContributeViewHolder) holder;
                    // The icon is visible only after the added or rejected branches of the bind,
                    // which are the rows whose button is hidden.
                    if (contributeViewHolder.statusIcon.getVisibility() == View.VISIBLE) {
                        showContributeMenu(contributeViewHolder, (IContributeOption) getItem(position), position, themeMode);
                    }

                    break;
                case R.id.tv_contribute_go:
                    IAttentionOption option = getItem(position);
                    // Items that are not IContributeOption ignore the tap.
                    if (option instanceof IContributeOption) {
                        ThemeContributeUtils.addContribute(themeId, (IContributeOption) option, view, activity, MyThemeAdapter.this, position);
                    }
                    break;
                default:
                    // Any other view id in a contribute row opens the item's detail screen.
                    openItemDetail(view, position);
            }
        }
    }

    /**
     * Long clicks are accepted but do nothing.
     */
    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    /**
     * Header AdminThemeInfo rows, those with a title resource, open nothing. RecommendTheme passes
     * its theme id, name and creator uid, while ThemeAttentionInfo passes the matching channel
     * fields. Items of any other type are ignored.
     */
    private void openItemDetail(View view, int position) {
        IRecommend attentionInfo = getItem(position);
        if (attentionInfo instanceof AdminThemeInfo) {
            AdminThemeInfo adminThemeInfo = (AdminThemeInfo) attentionInfo;
            if (adminThemeInfo.getTitleResId() <= 0) {
                //跳转到主题详情
                ActivityNavigator.startThemeFromSample(activity, adminThemeInfo);
            }
        } else if (attentionInfo instanceof RecommendTheme) {
            RecommendTheme recommendTheme = (RecommendTheme) attentionInfo;
            //跳转到主题详情
            ActivityNavigator.startThemeInfo(view.getContext(), recommendTheme.getTheme_id(), recommendTheme.getTheme_name(), recommendTheme.getCreate_uid());
        } else if (attentionInfo instanceof ThemeAttentionInfo) {
            ThemeAttentionInfo attentionInfo1 = (ThemeAttentionInfo) attentionInfo;
            //跳转到主题详情
            ActivityNavigator.startThemeInfo(view.getContext(), attentionInfo1.getChannel_id(), attentionInfo1.getChannel_name(), attentionInfo1.getChannel_uid());
        }
    }

    /**
     * Stores the mode, passes it to the base initThemeMode, and redraws every row so that the mode
     * checks in handlerViewHolder run again.
     */
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        initThemeMode(activity, themeMode);
        notifyDataSetChanged();
    }
}
