/*
 * Shows a blog user's profile header above a ViewPager whose first tab lists all articles and
 * whose other tabs each list one article class. onCreate picks the viewed uid and sets isSelf;
 * initOtherData wires the pager, the tabs and the header drag helper, then tries the cache;
 * refresh runs loadUserInfo, which binds the profile and then fetches the class list that rebuilds
 * the pages. Drags reported through the header helper slide the header and the pager together
 * while the title bar fades in. A new background goes from camera or album through optional cookie
 * renewal to an upload and then a profile edit.
 */
package com.sina.sinablog.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SelectPicDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableFragmentListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ViewPagerHeaderHelper;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.customview.vpheaderscroll.widget.TouchCallbackLayout;
import com.sina.sinablog.customview.vpheaderscroll.widget.TouchSwipeRefreshLayout;
import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.models.event.AttentionStateBlogEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataPicUpload;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserClassList;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ArticleClassListApi;
import com.sina.sinablog.network.FileUploader;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.network.cookie.SinaCookieManager;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.attentionfans.AttentionFansListActivity;
import com.sina.sinablog.ui.account.attentionfans.AttentionTabListActivity;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.ui.media.photo.PhotoAlbumActivity;
import com.sina.sinablog.ui.media.photo.SelectionManager;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.CameraHelper;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.util.statusbar.StatusBarUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import androidx.collection.SparseArrayCompat;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心fragment
 */
public class UserCenterFragment extends BaseRefreshListFragment<BaseRecyclerAdapter, DataUserInfo> implements TouchCallbackLayout.TouchEventListener
        , ScrollableFragmentListener, ShareDialog.ShareDialogListener, ViewPagerHeaderHelper.OnViewPagerTouchListener, SlidingTabLayout.TabClick {

    /**
     * Also used as the tag of every network task and upload callback created in this fragment, and
     * as the log tag.
     */
    private static final String TAG = UserCenterFragment.class.getSimpleName();

    //滚动动画的速率，数值越大，动画滚动越慢
    private static final float SCROLL_SPEED_FACTOR = 1.5f;
    //设置头部滑动的最大动画时间为300
    private static final long HEADER_ANIM_MAX_DURATION = 300;
    /**
     * These keys, like the literal "blog_uid" and "article_id", are read in onCreate from the
     * saved state or else from the launching intent's extras, and written back in
     * onSaveInstanceState, so launchers and restoration use the same names.
     */
    public static final String PUBLIC_ARTICLE_KEY = "public_article";
    public static final String HEADER_CLOSE_KEY = "is_header_close";
    private static final String ARTICLE_CLASS_KEY = "bundle_article_class";

    /**
     * Request code shared by the fans list and the attention list; onActivityResult handles both
     * in one branch, redrawing the attention count and reloading the profile after the first
     * return.
     */
    public static final int REQUEST_ATTENTION_LIST = 11;

    /**
     * Request code for the article class picker opened by headerMenuListener; its result extra
     * "param_selected_position" is a pager index.
     */
    public static final int REQUEST_SELECT_TAB = 12;

    private View decorView;
    /**
     * Receives the raw touch events of the whole layout and hands them to this fragment's
     * onLayoutInterceptTouchEvent and onLayoutTouchEvent, which pass them on to headerHelper.
     */
    private TouchCallbackLayout touchLayout;

    private ImageView bgPic, bgShape, userPic, userPicMask;
    private TextView nickView, resumeView, attentionCountView, fansCountView, serialCountView, themeCountView;
    private RelativeLayout resumeLayout;
    private ImageView resumeArrow, vipIcon;
    /**
     * The profile part of the header; its height minus the title area gives headerOffset, and it
     * is hidden when cached data is shown in public mode.
     */
    private View viewPagerHeader;

    private ProgressView attentionButton;
    private TextView sendMsgView;
    /**
     * Holds the profile part and the tab strip; this is the view that onMove and the expand and
     * collapse animations translate.
     */
    private View headerView;
    private View titleBar, menuButton, divider1, divider2, divider3;
    private ImageView backButton, shareButton, timeAxisButton;
    private TextView titleView;
    private View titleBgPlaceholder, dividerView;

    /**
     * Created once in initView; shown while a new background picture is being renewed or uploaded,
     * and dismissed through hideProgressDialog.
     */
    private Dialog progressDialog;

    /**
     * 按位置保存viewpager子fragment的滚动监听
     */
    private SparseArrayCompat<ScrollableListener> scrollableListeners = new SparseArrayCompat<>();

    /**
     * headerOffset is how far the header can slide up: the profile part's height minus the title
     * bar and status bar heights. The header's translationY stays between -headerOffset and 0 and
     * the pager's between 0 and headerOffset. touchSlop separates a deliberate drag from a small
     * move when a drag ends.
     */
    private int statusHeight, headerOffset, touchSlop;
    /**
     * Added to headerOffset to give the touch helper the combined height of the tab strip and the
     * sliding header part.
     */
    private int tabsHeight;

    /**
     * resume holds the full text shown when expanded, possibly with a prefix and a trailing
     * newline; resumeShort is the two-line cut ending in "...", and stays null while the text fits
     * in two lines, which disables the toggle.
     */
    private String resume;
    private String resumeShort;
    /**
     * Shared by expandHeader and collapseHeader so that both animations decelerate the same way.
     */
    private Interpolator scrollInterpolator = new DecelerateInterpolator();

    /**
     * When true, the header is collapsed right after the first layout; it comes from the intent or
     * the saved state and is saved again on save.
     */
    private boolean headerClosed = false;
    /**
     * Public-article mode: the header cannot be dragged, the menu button replaces the share and
     * time axis buttons, and the first tab title carries no count.
     */
    private boolean publicArticle = false;
    /**
     * Used only as an analytics parameter when a follow button click is logged; an empty or null
     * value skips that parameter's event.
     */
    private String articleId = "";

    /**
     * Light icons are used while the title bar is transparent and dark ones once it is more than
     * half opaque; applyTheme fills in the day or night variants before setHeaderAlpha reads them.
     */
    private int shareIconRes, backIconRes, shareIconDarkRes, backIconDarkRes;
    /**
     * True when the viewed uid equals the login uid ignoring case. It gates the cache, writes to
     * the class table, the edit button, background changes and reloads triggered by events.
     */
    private boolean isSelf = false;
    /**
     * Status bar color used once the title bar is fully or mostly opaque; set by applyTheme.
     */
    private int primaryColor;
    /**
     * currentUid is the logged-in user and blogUid the user whose page is shown; every profile and
     * class request sends both.
     */
    private String currentUid, blogUid;

    private ShareDialog shareDialog;
    private SelectPicDialog selectPicDialog;

    /**
     * Crops the avatar to a circle; built from Glide's bitmap pool in initOtherData and passed to
     * DisplayUtil on each bind.
     */
    private jp.wasabeef.glide.transformations.CropCircleTransformation avatarTransform;
    private RequestManager glideManager;
    /**
     * Last bound profile, from the cache or the server; null until the first bind, and many
     * handlers return early while it is null.
     */
    private UserInfo userInfo;

    //首次从关注/粉丝列表返回时不重新加载用户信息
    private boolean firstLoad = true;

    /**
     * Both request objects are created once in initOtherData and reused by every loadUserInfo
     * call.
     */
    private UserInfoApi userInfoRequest;
    private CommonDialog commonDialog;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tracks touch positions and whether the header is expanded. It is created in initOtherData,
     * so code that can run earlier checks it for null.
     */
    private ViewPagerHeaderHelper headerHelper;
    private TouchSwipeRefreshLayout refreshLayout;

    /**
     * Source of every tab after the first; the pager shows size + 1 pages, or none at all while
     * this is null.
     */
    protected ArrayList<ArticleClass> articleClasses;
    private ArticleClassListApi classListRequest;
    /**
     * Created on the first bind of another user's profile and then reused; updateAttentionButton
     * installs it and sets its flag.
     */
    private AttentionClickListener attentionClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center;
    }

    /**
     * 根据主题更新
     *
     * @param theme
     */
    @Override
    protected void applyTheme(int theme) {
        // Theme 1 is treated as the night scheme and every other value as day. The icon resource
        // fields and primaryColor set here are read later by setHeaderAlpha and setStatusBarAlpha,
        // and every view touched must already have been found by initView.
        super.applyTheme(theme);
        if (theme == 1) {
            tabLayout.setTabBackgroundColor(getResources().getColor(R.color.color_background_night));
            tabLayout.setTabLineColor(getResources().getColor(R.color.color_divider_night));
            tabLayout.setSelectedIndicatorColors(0xFFA34424);
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter3_night));
            decorView.setBackgroundColor(getResources().getColor(R.color.color_background_night2));
            titleBgPlaceholder.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
            titleView.setTextColor(getResources().getColor(R.color.c_333333_night));
            shareButton.setImageResource(R.drawable.common_share_white_night);
            shareIconRes = R.drawable.common_share_white_night;
            backIconRes = R.drawable.common_back_white_night;
            backIconDarkRes = R.drawable.common_back_dark_night;
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            attentionButton.setBackgroundResource(R.drawable.attention_selector_big_night);
            attentionButton.setTextColor(getResources().getColorStateList(R.color.attention_txt_selecter_night));
            attentionButton.setmIconAdd(R.mipmap.attention_add_big_night);
            divider1.setBackgroundColor(0xFF2E2E2E);
            divider2.setBackgroundColor(0xFF2E2E2E);
            divider3.setBackgroundColor(0xFF2E2E2E);
            userPicMask.setVisibility(View.VISIBLE);
            primaryColor = getResources().getColor(R.color.color_primary_night);
            bgShape.setImageResource(R.drawable.user_center_headbg_shape2_night);
            nickView.setTextColor(getResources().getColor(R.color.color_text1_night));
            userPic.setBackgroundResource(R.drawable.user_pic_border_night);
            sendMsgView.setBackgroundResource(R.drawable.attention_selector_big_night);
            sendMsgView.setTextColor(getResources().getColor(R.color.color_accent_night));
            resumeArrow.setImageResource(R.mipmap.serial_desc_exect_icon_night);
            backButton.setImageResource(R.drawable.common_back_dark_night);
            shareIconDarkRes = R.drawable.common_share_dark_night;
            timeAxisButton.setImageResource(R.drawable.common_file_night);
        } else {
            tabLayout.setTabBackgroundColor(getResources().getColor(R.color.color_primary));
            tabLayout.setTabLineColor(Color.WHITE);
            tabLayout.setSelectedIndicatorColors(0xFFFF7043);
            tabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter3));
            decorView.setBackgroundColor(getResources().getColor(R.color.c_f7f7f7));
            titleBgPlaceholder.setBackgroundColor(getResources().getColor(R.color.color_primary));
            titleView.setTextColor(getResources().getColor(R.color.c_333333));
            shareButton.setImageResource(R.drawable.common_share_white);
            shareIconRes = R.drawable.common_share_white;
            backIconRes = R.drawable.common_back_white;
            backIconDarkRes = R.drawable.common_back_dark;
            dividerView.setBackgroundColor(getResources().getColor(R.color.divider_line));
            attentionButton.setBackgroundResource(R.drawable.attention_selector_big);
            attentionButton.setTextColor(getResources().getColorStateList(R.color.attention_txt_selecter));
            attentionButton.setmIconAdd(R.mipmap.attention_add_big);
            divider1.setBackgroundColor(0xFFEEEEEE);
            divider2.setBackgroundColor(0xFFEEEEEE);
            divider3.setBackgroundColor(0xFFEEEEEE);
            primaryColor = getResources().getColor(R.color.color_primary);
            bgShape.setImageResource(R.drawable.user_center_headbg_shape2);
            nickView.setTextColor(getResources().getColor(R.color.c_333333));
            userPic.setBackgroundResource(R.drawable.user_pic_border);
            sendMsgView.setBackgroundResource(R.drawable.attention_selector_big);
            sendMsgView.setTextColor(getResources().getColor(R.color.color_accent));
            resumeArrow.setImageResource(R.mipmap.serial_desc_exect_icon_day);
            backButton.setImageResource(R.drawable.common_back_dark);
            shareIconDarkRes = R.drawable.common_share_dark;
            timeAxisButton.setImageResource(R.drawable.common_file);
        }
    }

    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem item) {
        // Every share text uses the profile, so nothing happens before one is bound.
        if (userInfo == null) {
            return;
        }

        Activity activity = getActivity();
        // The link is built from blogUid, the title from the nickname, and the body from the
        // article count and the fan count.
        String url = activity.getString(R.string.share_format_url_user, blogUid);
        String title = activity.getString(R.string.share_format_title_user, userInfo.getUser_nick());
        String content = activity.getString(R.string.share_format_content_user
                , userInfo.getArticle_count(), userInfo.getAttention_by_count());

        // Under this media constant the item's text resource picks the action: the app's own share
        // page, copying the link, or the system share sheet. Any other text resource under this
        // media does nothing.
        if (item.media == SHARE_MEDIA.SINA) {
            if (item.textResId == R.string.share_app_weibo) {
                ActivityNavigator.startSinaWeiboShare(activity, "",
                        activity.getString(R.string.share_format_title_user_weibo, userInfo.getUser_nick()), ""
                        , userInfo.getUser_pic_big(), url, 4);
            } else if (item.textResId == R.string.share_app_copy) {
                try {
                    // A failure while reaching or writing the clipboard shows an error toast
                    // instead of the copy toast.
                    ClipboardManager cbManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cbManager.setText(url);
                    ToastUtils.makeShortToast(activity, R.string.share_toast_copy);
                } catch (Exception e) {
                    ToastUtils.makeShortToast(activity, R.string.share_toast_copy_error);
                }
            } else if (item.textResId == R.string.share_app_more) {
                // A plain-text ACTION_SEND wrapped in a chooser, with the body as subject and the
                // title followed directly by the link as text; the NEW_TASK flag is added to the
                // chooser intent.
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_SUBJECT, content);
                textIntent.putExtra(Intent.EXTRA_TEXT, title + url);
                Intent foChooser = Intent.createChooser(textIntent, activity.getString(R.string.common_share));
                foChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Nothing starts if the activity is finishing, and an exception while starting
                    // is only printed.
                    if (!activity.isFinishing()) {
                        activity.startActivity(foChooser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Every other platform goes through the hosting UserCenterActivity's share helper,
            // which is prepared for the item first; under any other host the tap is ignored.
            if (activity instanceof UserCenterActivity) {
                UserCenterActivity userCenterActivity = (UserCenterActivity) activity;
                userCenterActivity.shareHelper.prepareForPlatform(userCenterActivity, item);
                userCenterActivity.shareHelper.shareLink(userCenterActivity, item.media, title, content, userInfo.getUser_pic_big(), url, false);
            }
        }
    }

    /**
     * Position 0 is a UserArticleFragment and position i a UserClassArticleFragment for
     * articleClasses[i - 1]. It remembers the primary page for the refresh layout, tab reselection
     * and the title click, and answers POSITION_NONE so that a data change rebuilds every page.
     */
    protected class UserCenterPagerAdapter extends FragmentPagerAdapter implements TouchSwipeRefreshLayout.IRefreshFragmentAdapter {
        //保存当前Fragment
        public BaseRefreshListFragment currentFragment;
        //当全部刷新时，为了刷新id，这里要添加偏移量，每次刷新都添加一次即可 （使原先的对应frag无效）
        private long idOffset = 0;

        public UserCenterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The first title needs a live activity for its resources. Outside public mode and
            // with a profile bound, it gets the article count appended, e.g. a count of 12 gives
            // the all-articles label followed by "(12)".
            if (position == 0) {//添加文章数
                if (publicArticle && getActivity() != null && !getActivity().isFinishing()) {
                    return getResources().getString(R.string.article_all);
                }
                if (getActivity() != null && !getActivity().isFinishing() && userInfo != null
                        && !TextUtils.isEmpty(String.valueOf(userInfo.getArticle_count()))) {
                    return getResources().getString(R.string.article_all) + "("
                            + String.valueOf(userInfo.getArticle_count()) + ")";
                } else if (getActivity() != null && !getActivity().isFinishing()) {
                    return getResources().getString(R.string.article_all);
                }
            }

            // Class names may contain HTML, so they are parsed; an empty name gives an empty
            // title.
            String title = articleClasses.get(position - 1).getClass_name();
            return TextUtils.isEmpty(title) ? "" : Html.fromHtml(title);
        }

        @Override
        public int getCount() {
            // Example: three classes give four pages, the all-articles page plus one per class;
            // while articleClasses is null the pager is empty.
            return articleClasses == null ? 0 : articleClasses.size() + 1;
        }

        @Override
        public RecyclerView getRecyclerView() {
            // Lets the refresh layout and onTopBarClick reach the visible page's list; null before
            // any page has become primary.
            return currentFragment == null ? null : currentFragment.getRecyclerView();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this when a page becomes primary; only BaseRefreshListFragment pages
            // are recorded, others leave the previous value.
            if (object instanceof BaseRefreshListFragment) {
                currentFragment = (BaseRefreshListFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds each page's fragment tag from this id, so shifting the
            // offset stops old fragments from being reused and new ones get created.
            return position + idOffset;
        }

        /**
         * 添加id偏移量，使之前对应的id的frag内容无效
         */
        public void addIdOffset(int count) {
            // The offset grows past every id now in use, so no new id equals an old one. Example:
            // offset 0 with 4 pages and count 1 gives offset 5, so positions 0 to 3 now map to ids
            // 5 to 8.
            idOffset += getCount() + count;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives this fragment, blogUid, the profile as bound at this moment and
            // the public flag; class pages also take the class id of articleClasses[position - 1].
            if (position == 0) {
                return UserArticleFragment.newInstance(position, UserCenterFragment.this, blogUid, userInfo, publicArticle);
            } else {
                return UserClassArticleFragment.newInstance(position, UserCenterFragment.this, blogUid,
                        articleClasses.get(position - 1).getClass_id(), userInfo, publicArticle);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Always POSITION_NONE, so a data set change drops every page and builds it again
            // instead of keeping stale ones.
            return POSITION_NONE;
        }
    }

    @Override
    protected void initView(View view) {
        // The progress dialog is built once and kept across view recreation.
        if (view != null && progressDialog == null) {
            progressDialog = SinaProgressDialog.create(getActivity(), "", true, null);
        }

        bgPic = (ImageView) view.findViewById(R.id.user_bg_pic);
        bgShape = (ImageView) view.findViewById(R.id.user_bg_shape);
        userPic = (ImageView) view.findViewById(R.id.user_pic);
        userPicMask = (ImageView) view.findViewById(R.id.user_pic_mask);
        nickView = (TextView) view.findViewById(R.id.user_nick);
        resumeView = (TextView) view.findViewById(R.id.user_resume);
        resumeLayout = (RelativeLayout) view.findViewById(R.id.layout_user_resume);
        resumeArrow = (ImageView) view.findViewById(R.id.iv_user_resume);
        attentionCountView = (TextView) view.findViewById(R.id.tv_num_attention);
        fansCountView = (TextView) view.findViewById(R.id.tv_num_fans);
        serialCountView = (TextView) view.findViewById(R.id.tv_num_serial);
        themeCountView = (TextView) view.findViewById(R.id.tv_num_theme);
        vipIcon = (ImageView) view.findViewById(R.id.user_vip_type);
        attentionButton = (ProgressView) view.findViewById(R.id.btn_user_operation);
        sendMsgView = (TextView) view.findViewById(R.id.tv_send_msg);

        titleBar = view.findViewById(R.id.titleBar);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        dividerView = titleBar.findViewById(R.id.divider);
        backButton = (ImageView) titleBar.findViewById(R.id.btn_back);
        menuButton = titleBar.findViewById(R.id.btn_menu);
        shareButton = (ImageView) titleBar.findViewById(R.id.btn_share);
        timeAxisButton = (ImageView) titleBar.findViewById(R.id.btn_time_axis);
        titleBgPlaceholder = titleBar.findViewById(R.id.title_background_placeholder);

        touchLayout = (TouchCallbackLayout) view.findViewById(R.id.layout);

        headerView = view.findViewById(R.id.header);
        viewPagerHeader = headerView.findViewById(R.id.viewpager_header);
        tabLayout = (SlidingTabLayout) headerView.findViewById(R.id.tabs);
        // Tabs are inflated from a custom item layout, with the given text view showing each page
        // title.
        tabLayout.setCustomTabView(R.layout.fragment_user_tab_item, R.id.tab_item_text);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        refreshLayout = (TouchSwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        decorView = view.findViewById(R.id.decor_view);

        divider1 = view.findViewById(R.id.vertical_divider1);
        divider2 = view.findViewById(R.id.vertical_divider2);
        divider3 = view.findViewById(R.id.vertical_divider3);

        //下面这个方法中使用了部分上面初始化好的view，所以放在后面调用
        super.initView(view);
    }

    /**
     * Opens the article class picker for REQUEST_SELECT_TAB; it is installed only in public mode
     * by setupTitleBarButtons.
     */
    private View.OnClickListener headerMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityNavigator.startArticleClassList(getActivity(), UserCenterFragment.this, 2, -1, REQUEST_SELECT_TAB);
        }
    };

    /**
     * 设置状态栏透明度
     */
    private void setStatusBarAlpha(float alpha) {
        // The host must be a UserCenterActivity. Only exact 0 and 1 change the real status bar
        // color, to transparent or to primaryColor; values in between only fade the placeholder
        // view.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((UserCenterActivity) getActivity()).statusBarPlaceHolder.setAlpha(alpha);
            if (alpha == 0) {
                StatusBarUtils.setStatusBarColor(getActivity(), 0);
            } else if (alpha == 1) {
                StatusBarUtils.setStatusBarColor(getActivity(), primaryColor);
            }
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        // Order matters: the adapter is set before the tab strip binds to the pager, and the cache
        // is read after both, because updateArticleClasses reads the pager's adapter and rebuilds
        // pages and tabs.
        FragmentActivity activity = getActivity();
        glideManager = Glide.with(activity);
        avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(activity).getBitmapPool());

        userInfoRequest = new UserInfoApi();
        classListRequest = new ArticleClassListApi();

        // Minimum finger travel, from the system configuration, that onMoveEnded treats as a
        // deliberate drag direction.
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Built on the child fragment manager, so the page fragments belong to this fragment.
        UserCenterPagerAdapter adapter = new UserCenterPagerAdapter(getChildFragmentManager());

        headerHelper = new ViewPagerHeaderHelper(activity, this);

        // The refresh layout is given the touch layout, the header helper and the adapter, through
        // which it reaches the visible page's list.
        if (refreshLayout != null) {
            refreshLayout.setShowPublic(publicArticle);
            refreshLayout.setTouchCallbackLayout(touchLayout);//设置需要事分发给父类的控件
            refreshLayout.setHeaderHelper(headerHelper);
            refreshLayout.setViewPagerAdapter(adapter);
        }

        // From here on, touch events of the layout arrive in onLayoutInterceptTouchEvent and
        // onLayoutTouchEvent.
        touchLayout.setTouchEventListener(this);

        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setTabClick(this);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager on the page the tab strip reports, unless the UI may no longer
                // be updated.
                if (!canUpdateUI()) {
                    return;
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //读取本地数据
        refreshFromCache();

        setupTitleBarButtons(publicArticle);

        // Public mode: the header is fixed. After a short delay, so the views have been laid out
        // and report their heights, the pager is pushed below the title bar and the header is
        // collapsed at once.
        if (publicArticle) { //公共文章
            ((UserCenterActivity) getActivity()).reLayout();
            titleView.setText(R.string.uc_public);
            backButton.setImageResource(themeMode == 0 ?
                    R.drawable.ab_common_toolbar_back_selector : R.mipmap.ab_common_toolbar_back_press);
            viewPagerHeader.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPagerHeader != null) {
                        adjustHeaderLayout(true);
                        collapseHeader(0);
                    }
                }
            }, 40);
        } else { //非公共文章
            // Stored for adjustHeaderLayout, which adds it to the title bar height; in public mode
            // it stays 0.
            statusHeight = updateStatusHeight(null, titleBar);

            titleView.setVisibility(View.VISIBLE);
            //点击标题，快速移动到顶部
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopBarClick();
                }
            });

            // The header starts expanded, so the status bar starts transparent; the delayed layout
            // then places the pager and may restore a closed header.
            layoutHeaderDelayed(true);
            setStatusBarAlpha(0f);
        }
    }

    /**
     * 初始化标题和右边按钮
     */
    private void setupTitleBarButtons(boolean isPublic) {
        // Public mode shows only the menu button. Otherwise share opens the share dialog, and the
        // time axis button logs an event and opens blogUid's time axis.
        if (isPublic) {
            menuButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            menuButton.setOnClickListener(headerMenuListener);
            timeAxisButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });

            timeAxisButton.setVisibility(View.VISIBLE);
            timeAxisButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogApplication.sinaLogger.logEvent("", "", "BS_USERHOMEPAGE_CONTENTS", null);
                    ActivityNavigator.startTimeAxis(getActivity(), blogUid);
                }
            });
        }
    }

    /**
     * This fragment keeps no list of its own, so the base class's list hooks here are stubs; the
     * article lists live in the pager pages.
     */
    @Override
    protected boolean needRecyclerView() {
        return false;
    }

    @Override
    protected boolean checkData(List listData) {
        return false;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected List getData(DataUserInfo data) {
        return null;
    }

    @Override
    protected void loadDataFail(boolean refresh, DataUserInfo data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentUid is read first because setBlogUid compares against it to decide isSelf.
        currentUid = BlogApplication.getInstance().getLoginUid();
        if (savedInstanceState != null) {
            blogUid = savedInstanceState.getString("blog_uid");
            articleId = savedInstanceState.getString("article_id");
            publicArticle = savedInstanceState.getBoolean(PUBLIC_ARTICLE_KEY);
            articleClasses = savedInstanceState.getParcelableArrayList(ARTICLE_CLASS_KEY);
            headerClosed = savedInstanceState.getBoolean(HEADER_CLOSE_KEY);
        } else {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                blogUid = bundle.getString("blog_uid");
                articleId = bundle.getString("article_id");
                publicArticle = bundle.getBoolean(PUBLIC_ARTICLE_KEY);
                articleClasses = bundle.getParcelableArrayList(ARTICLE_CLASS_KEY);
                headerClosed = bundle.getBoolean(HEADER_CLOSE_KEY);
            }
        }

        // Saved state wins over intent extras, and with neither the fields keep their defaults. An
        // empty uid means one's own page: with no blog_uid extra and login uid 123, blogUid
        // becomes 123 and isSelf turns true.
        if (TextUtils.isEmpty(blogUid)) {
            blogUid = currentUid;
        }
        setBlogUid(blogUid);
    }

    @Override
    protected BaseRecyclerAdapter obtainRecyclerAdapter() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFragmentAttached(ScrollableListener listener, int position) {
        // Pages register their scroll listener under their pager position so isViewBeingDragged
        // can ask the visible one.
        scrollableListeners.put(position, listener);
    }

    @Override
    public void onFragmentDetached(ScrollableListener listener, int position) {
        scrollableListeners.remove(position);
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        // False when the visible page has not registered, so only a registered page can report a
        // drag.
        int position = viewPager.getCurrentItem();
        ScrollableListener scrollable = scrollableListeners.get(position);
        return scrollable != null && scrollable.isViewBeingDragged(event);
    }

    @Override
    public void onDestroy() {
        // Listeners are cleared before super, and the dialog is dismissed here because
        // hideProgressDialog does nothing once the activity is gone.
        if (tabLayout != null) {
            tabLayout.setOnPageChangeListener(null);
        }

        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        if (titleView != null) {
            titleView.setOnClickListener(null);
        }
        if (menuButton != null) {
            menuButton.setOnClickListener(null);
        }

        hideProgressDialog();

        super.onDestroy();
    }

    /**
     * Delivered on the main thread by the event bus. Login events recompute the login uid and
     * isSelf, show cached data and reload if the page is now one's own; the other handled events
     * only reload or patch one's own page.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null) {
            return;
        }
        EventType eventType = event.eventType;
        switch (eventType) {
            case TYPE_LOGIN_BIND_PHONE:
            case TYPE_LOGIN:
                currentUid = BlogApplication.getInstance().getLoginUid();
                // A page opened for someone else keeps their uid; only an empty uid falls back to
                // the new login.
                if (TextUtils.isEmpty(blogUid)) {
                    blogUid = currentUid;
                }
                setBlogUid(blogUid);
                refreshFromCache();
                if (isSelf) {
                    refresh();
                }
                if (eventType == EventType.TYPE_LOGIN_BIND_PHONE) {
                    Object data = event.data;
                    // The data must equal the source tag this fragment passes to
                    // startLoginWithSource, so the security dialog follows only a login begun from
                    // here.
                    if (data != null && data.equals("FROM_USERCENTER_FRAGMENT")) {
                        AccountDialogs.showSecurityDialog(getActivity(), themeMode,
                                getActivity().getString(R.string.login_bind_phone_protocol));
                    }
                }
                break;
            case TYPE_CHANGE_PIC:
                if (isSelf) {
                    refresh();
                }
                break;
            case TYPE_CHANGE_USER_NICK:
                // The new nickname is patched into the profile and the view in place, without a
                // reload.
                if (isSelf && userInfo != null) {
                    userInfo.setUser_nick((String) event.data);
                    nickView.setText(userInfo.getUser_nick());
                }
                break;
            // Class changes reload one's own page so the tabs follow the new class list.
            case TYPE_CLASS_ADD:
            case TYPE_CLASS_EDIT:
            case TYPE_CLASS_DELETE:
                if (isSelf) {
                    refresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The captured file's path is read from CameraHelper.capturePath; the album reports its
        // paths through SelectionManager, of which only the first is uploaded. Both branches clear
        // the shared selection so it does not carry into the next pick.
        if (requestCode == CameraHelper.REQUEST_CODE_CAPTURE) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String filePath = CameraHelper.capturePath;
            uploadPicAfterLogin(filePath);
            SelectionManager.clearSelectedPaths();
        } else if (requestCode == CameraHelper.REQUEST_CODE_PICK) {
            if (resultCode == PhotoAlbumActivity.RESULT_CODE_PHOTO) {
                ArrayList<String> tempPaths = SelectionManager.selectedPaths;
                if (tempPaths.size() > 0) {
                    uploadPicAfterLogin(tempPaths.get(0));
                }
            }

            // Cleared whatever the result code, including a cancel.
            SelectionManager.clearSelectedPaths();
        } else if (requestCode == REQUEST_ATTENTION_LIST) {
            if (Activity.RESULT_OK == resultCode) {
                // 更新关注数
                updateAttentionCount();

                // 首次返回不重新加载用户信息
                if (!firstLoad) {
                    loadUserInfo();
                }

                if (firstLoad) {
                    firstLoad = false;
                }
            }
        } else if (requestCode == REQUEST_SELECT_TAB) {
            if (Activity.RESULT_OK == resultCode) {
                // A missing extra yields -1 and is ignored; otherwise the index must be within the
                // pages, e.g. 0 to 3 with four pages.
                int position = data.getIntExtra("param_selected_position", -1);
                if (position < 0) {
                    return;
                }

                if (viewPager.getAdapter() != null && position <= viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(position);
                }
            }
        }
    }

    @Override
    public void onMoveStarted(float y) {

    }

    @Override
    public void onMove(float y, float dy) {
        if (publicArticle) {//公共文章时头部不可展开
            return;
        }

        // dy is added to the current offset. Past either end the header snaps fully open or shut
        // through an instant expand or collapse; otherwise header and pager move together, so the
        // pager stays just below the header.
        float headerY = ViewCompat.getTranslationY(headerView) + dy;
        if (headerY >= 0) {
            expandHeader(0);
        } else if (headerY <= -headerOffset) {
            collapseHeader(0);
        } else {
            ViewCompat.animate(headerView).translationY(headerY).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(headerY + headerOffset).setDuration(0).start();
            // Title alpha equals how far the header is collapsed: with headerOffset 400 and
            // headerY -100, 1 - 300 / 400 gives 0.25, and at -400 it reaches 1.
            setHeaderAlpha(1f - (headerOffset + headerY) / (float) headerOffset);
        }
    }

    @Override
    public void onMoveEnded(boolean flingDetected, float currentVelocity) {
        if (publicArticle) { //公共文章时头部不可展开
            return;
        }

        float headerY = ViewCompat.getTranslationY(headerView);
        // Already at rest fully open or fully closed: nothing to animate.
        if (headerY == 0 || headerY == -headerOffset) {
            return;
        }

        // Initial minus last Y below -touchSlop means the finger moved down, so the header opens;
        // above touchSlop it moved up and the header closes.
        if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY() < -touchSlop) {
            //手指向下拖动
            expandHeader(computeScrollDuration(true, headerY, flingDetected, currentVelocity));
        } else if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY() > touchSlop) {
            //手指向上拖动
            collapseHeader(computeScrollDuration(false, headerY, flingDetected, currentVelocity));
        } else if (headerY > -headerOffset / 2f) {
            // A move shorter than touchSlop snaps to the nearer end: with headerOffset 400,
            // headerY -150 opens and -250 closes.
            expandHeader(computeScrollDuration(true, headerY, flingDetected, currentVelocity));
        } else {
            collapseHeader(computeScrollDuration(false, headerY, flingDetected, currentVelocity));
        }
    }

    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent ev) {
        // The helper gets the combined height of the tab strip and the sliding part of the header.
        return headerHelper.onLayoutInterceptTouchEvent(ev, tabsHeight + headerOffset);
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent ev) {
        return headerHelper.onLayoutTouchEvent(ev);
    }

    @Override
    public void tabClick(int position, boolean reselect) {
        // Only a tap on the already selected tab acts, calling scrollTop2Refresh on the visible
        // page; other taps are left to the tab strip and pager.
        if (reselect) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof UserCenterPagerAdapter) {
                UserCenterPagerAdapter pagerAdapter = (UserCenterPagerAdapter) adapter;
                if (pagerAdapter.currentFragment != null) {
                    pagerAdapter.currentFragment.scrollTop2Refresh();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // articleClasses is saved only when present; on restore a missing entry leaves it null and
        // the pager empty until the class list loads again.
        outState.putString("blog_uid", blogUid);
        outState.putString("article_id", articleId);
        outState.putBoolean(PUBLIC_ARTICLE_KEY, publicArticle);
        outState.putBoolean(HEADER_CLOSE_KEY, headerClosed);
        if (articleClasses != null) {
            outState.putParcelableArrayList(ARTICLE_CLASS_KEY, articleClasses);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * 当非联网状态时，更新当前页的空状态
     */
    @Override
    protected void updateUIWhenNotConnection() {
        super.updateUIWhenNotConnection();

        // The visible page shows its empty state for this fixed code, instead of this fragment's
        // own empty view.
        propagateErrorCode(String.valueOf(-21000));
    }

    /**
     * 专门刷新关注数
     */
    public void refreshAttentionCountIfLoaded() {
        // Public entry point: it runs only once a profile exists, since updateAttentionCount reads
        // it without a check.
        if (userInfo != null) {
            updateAttentionCount();
        }
    }

    /**
     * 刷新关注数
     */
    private void updateAttentionCount() {
        // The shown number adds followed users, themes and serials, so 5 + 2 + 1 is formatted from
        // 8.
        attentionCountView.setText(Html.fromHtml(getString(R.string.uc_attention, TimeFormatUtils.formatCount(
                userInfo.getAttention_count() + userInfo.getAttention_theme_count() + userInfo.getAttention_serial_count()))));
    }

    /**
     * 根据错误码，更新当前子页面的UI
     */
    private void propagateErrorCode(String code) {
        // Only the visible page is told, and only the two known page types; each exposes its own
        // method for the error state, and any other page type is left as is.
        if (!canUpdateUI()) {
            return;
        }

        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof UserCenterPagerAdapter) {
                BaseRefreshListFragment curFragment = ((UserCenterPagerAdapter) adapter).currentFragment;
                if (curFragment != null) {
                    if (curFragment instanceof UserArticleFragment) {
                        UserArticleFragment articleFragment = (UserArticleFragment) curFragment;
                        articleFragment.showEmptyState(code, null);
                    } else if (curFragment instanceof UserClassArticleFragment) {
                        UserClassArticleFragment classArticleFragment = (UserClassArticleFragment) curFragment;
                        classArticleFragment.updateEmptyUI(code, null);
                    }
                }
            }
        }
    }

    /**
     * 根据错误码更新空页面
     */
    private void updateEmptyView(String code, String msg) {
        // This code is dropped without touching the empty view.
        if ("S90001".equals(code)) {
            return;
        }
        // Known codes use the string resource of the same name; any other code shows the server
        // message as it came.
        if (getCommonEmptyView() != null) {
            getCommonEmptyView().setDefaultImgEmpty(R.mipmap.attention_empty);
            if ("S10008".equals(code)) {
                getCommonEmptyView().setDefaultTextEmpty(R.string.result_code_S10008);
            } else if ("A00165".equals(code)) {
                getCommonEmptyView().setDefaultTextEmpty(R.string.result_code_A00165);
            } else if ("A00133".equals(code)) {
                getCommonEmptyView().setDefaultTextEmpty(R.string.result_code_A00133);
            } else if ("A00197".equals(code)) {
                getCommonEmptyView().setDefaultTextEmpty(R.string.result_code_A00197);
            } else if ("B00020".equals(code)) {
                getCommonEmptyView().setDefaultTextEmpty(R.string.result_code_B00020);
            } else {
                getCommonEmptyView().setEmptyTextViewText(msg);
            }
        }
        Logger.debug(TAG, "updateEmptyUI : " + msg);
    }

    @Override
    protected void refresh(boolean refreshArticleList) {
        // The flag is ignored: a refresh always reloads the profile, whose success then reloads
        // the classes.
        loadUserInfo();
    }

    @Override
    protected boolean shouldShowEmptyView(DataUserInfo data, ResponseResult<DataUserInfo> responseResult) {
        // Once a profile is bound the header has content, so the empty view is never shown; with
        // no profile and nothing received it always is, and otherwise the base class decides.
        if (userInfo == null) {
            if (data != null || responseResult != null) {
                return super.shouldShowEmptyView(data, responseResult);
            }
            return true;
        }
        return false;
    }

    /**
     * 自己的个人中心先用缓存数据填充
     */
    private void refreshFromCache() {
        // Only one's own profile is cached. A cache hit makes an expanded header's title bar
        // transparent, and the cached profile and classes are bound only in public mode.
        if (isSelf) {
            //从缓存中读取数据
            UserInfo infoCache = UserInfoSP.getInstance().loadUserInfo();
            if (infoCache != null) {
                if (headerHelper != null && headerHelper.getHeaderExpand()) {
                    setHeaderAlpha(0);
                }
                if (publicArticle) {
                    bindUserInfo(infoCache, false);
                    updateArticleClasses(isSelf ? ArticleClassTable.getAll() : null, false);
                }
            }
        }
    }

    /**
     * 延迟重新计算头部布局并恢复头部状态
     */
    private void layoutHeaderDelayed(final boolean doLayout) {
        // Public mode has its own fixed layout in initOtherData.
        if (publicArticle) {
            return;
        }
        // doLayout true is the first layout: it waits briefly and adds the pager's top margin,
        // which adjustHeaderLayout adds with +=, so initOtherData must stay its only caller with
        // true. doLayout false runs at once and only recomputes headerOffset after the header
        // content changes.
        viewPagerHeader.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPagerHeader != null) {
                    adjustHeaderLayout(doLayout);

                    // Restores a header that was closed when the state was saved or the page
                    // launched.
                    if (doLayout && headerClosed) {
                        collapseHeader(0);
                    }

                    if (headerHelper != null) {
                        // A collapsed header stays collapsed, re-collapsed to the new offset when
                        // headerClosed asks for it, and the pager keeps its translation of 0.
                        if (!headerHelper.getHeaderExpand()) {
                            if (headerClosed && !doLayout) {
                                collapseHeader(0);
                            }
                            return;
                        }
                        // On the first layout the title bar stays opaque until a profile arrives;
                        // on later layouts an expanded header always means a transparent title
                        // bar.
                        setHeaderAlpha(doLayout ? userInfo != null ? 0 : 1 : 0);
                    }

                    // With the header expanded, the pager sits exactly headerOffset below its top
                    // margin.
                    ViewCompat.setTranslationY(viewPager, headerOffset);
                }
            }
        }, doLayout ? 40 : 0);
    }

    /**
     * 计算头部可滑动的距离，需要时把viewpager下移到标题栏之下
     */
    private void adjustHeaderLayout(boolean addTopMargin) {
        // Example: a profile part 600 px tall, a title bar of 120 and a status bar of 60 give
        // titleHeight 180 and headerOffset 420, and the pager's top margin grows by 180.
        int titleHeight = titleBar.getHeight() + statusHeight;
        headerOffset = viewPagerHeader.getHeight() - titleHeight;
        if (addTopMargin) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            layoutParams.topMargin += titleHeight;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据头部收起的程度更新标题栏
     */
    private void setHeaderAlpha(float alpha) {
        // Title, divider and title background fade together. At 0 the light icons return and
        // title, divider and time axis hide; above 0.5 the dark icons, the time axis and the solid
        // status bar appear; in public mode only the visibility changes.
        ViewCompat.animate(titleView).alpha(alpha).setDuration(0).start();
        ViewCompat.animate(dividerView).alpha(alpha).setDuration(0).start();
        ViewCompat.animate(titleBgPlaceholder).alpha(alpha).setDuration(0).start();

        if (alpha == 0) {
            if (!publicArticle) {
                backButton.setImageResource(backIconRes);
                shareButton.setImageResource(shareIconRes);
                setStatusBarAlpha(0f);
            }
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            timeAxisButton.setVisibility(View.GONE);
        } else {
            if (!publicArticle) {
                if (alpha > 0.5) {
                    backButton.setImageResource(backIconDarkRes);
                    shareButton.setImageResource(shareIconDarkRes);
                    timeAxisButton.setVisibility(View.VISIBLE);
                    // getHost guards the status bar calls and the activity cast while the fragment
                    // is detached.
                    if (getHost() != null) {
                        StatusBarUtils.setStatusBarColor(getActivity(), primaryColor);
                        ((UserCenterActivity) getActivity()).statusBarPlaceHolder.setBackgroundColor(primaryColor);
                    }
                } else {
                    backButton.setImageResource(backIconRes);
                    shareButton.setImageResource(shareIconRes);
                }
                setStatusBarAlpha(alpha);
            }
            titleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    //用户的文章数等数据
    private void loadUserInfo() {
        // Success with data caches one's own profile, binds it, then fetches the class list; a
        // failure code in the body updates the empty view instead. Either way the parsed response
        // is passed to the base class through mainThread.
        userInfoRequest.getUserInfo(new UserInfoApi.GetUserInfoTask(TAG) {

            @Override
            public void onRequestSucc(Object object) {
                if (!canUpdateUI()) {
                    return;
                }
                if (object instanceof DataUserInfo) {
                    DataUserInfo info = (DataUserInfo) object;
                    if (info.isSucc() && info.data != null) {
                        if (isSelf) {
                            UserInfoSP.getInstance().saveUserInfo(info.data.userinfo);
                        }
                        if (canUpdateUI()) {
                            bindUserInfo(info.data.userinfo, true);
                            //请求全部主题
                            classListRequest.getArticleClassList(new ArticleClassListApi.ArticleClassListTask(TAG) {
                                @Override
                                public void onRequestFail(ResponseResult<DataUserClassList> page) {

                                }

                                @Override
                                public void onRequestSucc(Object object) {
                                    if (object instanceof DataUserClassList) {
                                        DataUserClassList classList = (DataUserClassList) object;
                                        // Class list failures are ignored, and a result is applied
                                        // only while the activity is alive.
                                        if (classList.isSucc() && classList.data != null
                                                && getActivity() != null && !getActivity().isFinishing()) {
                                            updateArticleClasses(classList.data, true);
                                        }
                                    }
                                }
                            }, currentUid, blogUid);
                        }
                    } else {
                        updateEmptyView(info.getCode(), info.getMsg());
                    }

                    //UI先展示，再酌情处理toast
                    if (CommentErrorHandler.isSpecialCode(info.getCode()) && TextUtils.equals(currentUid, blogUid)) {
                        // Special result codes are handled only on one's own page.
                        CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, info.getCode());
                    }

                    mainThread(info);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataUserInfo> page) {
                // A transport failure also goes to the base class, and the visible page shows its
                // error state for the code.
                mainThread(page);
                //只需要更新当前fragment的空值状态
                propagateErrorCode(String.valueOf(page.getCode()));
            }
        }, currentUid, blogUid);
    }

    /**
     * 更新列表
     */
    private void updateArticleClasses(ArrayList<ArticleClass> classes, boolean serverResponse) {
        // Nothing happens before a profile is bound, so callers bind the profile first.
        if (userInfo == null) {
            return;
        }
        // Compares references, not contents: any new list object counts as a change.
        boolean changed = classes != articleClasses;
        articleClasses = classes;
        if (!publicArticle) {
            headerView.setVisibility(View.VISIBLE);
            if (userInfo != null) {
                titleView.setText(userInfo.getUser_nick());
            }
        }
        // Only one's own classes from the server replace the local class table.
        if (isSelf && serverResponse) {
            ArticleClassTable.replaceAll(classes);
        }
        if (changed && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // Example: five pages with index 4 selected and a class deleted leave four pages, so
            // the index drops to 3.
            int selectedIndex = viewPager.getCurrentItem();
            //当删除或添加分类时，保证界面不跳动
            if (viewPager.getAdapter().getCount() == selectedIndex) {
                selectedIndex--;
            }

            // Setting the same adapter again rebuilds every page, and the tab strip is bound again
            // at the kept index.
            viewPager.setAdapter(viewPager.getAdapter());
            viewPager.setCurrentItem(selectedIndex);
            tabLayout.setViewPager(this.viewPager, selectedIndex);
        }

        if (serverResponse) { //网络相应后，要重新布局
            layoutHeaderDelayed(false);
        } else {
            // Cached data only shows the header; public mode hides the profile part and keeps the
            // tabs.
            if (!publicArticle) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                viewPagerHeader.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setBlogUid(String uid) {
        // isSelf is recomputed only for a non-empty uid; an empty one keeps the previous value.
        blogUid = uid;
        if (!TextUtils.isEmpty(blogUid)) {
            isSelf = blogUid.equalsIgnoreCase(currentUid);
        }
    }

    /**
     * 激活用户数据
     */
    private void bindUserInfo(UserInfo info, boolean serverResponse) {
        // A null profile is stored but leaves the views untouched.
        userInfo = info;
        if (userInfo == null) {
            return;
        }
        // A missing nickname falls back to a fixed prefix followed by the uid.
        if (TextUtils.isEmpty(userInfo.getUser_nick())) {
            userInfo.setUser_nick("用户" + blogUid);
        }

        if (userInfo == null) {
            userPic.setImageResource(R.mipmap.default_icon_for_user_avatar_big);
            bgPic.setImageResource(R.mipmap.default_icon_user_header_bg);
            return;
        }

        // Follow actions for this profile target blogUid.
        userInfo.setAttentionBlogUid(blogUid);
        nickView.setText(userInfo.getUser_nick());
        // A certification resume wins and gets a prefix; otherwise the blog resume is used; with
        // neither the resume row hides.
        if (TextUtils.isEmpty((resume = userInfo.getResume()))) { //没有认证
            if (TextUtils.isEmpty(userInfo.getBlog_resume())) { //博客简介为空
                resumeLayout.setVisibility(View.GONE);
                userPic.setVisibility(View.VISIBLE);
            } else {
                resume = userInfo.getBlog_resume();
                resumeLayout.setVisibility(View.VISIBLE);
                resumeView.setText(userInfo.getBlog_resume());
                userPic.setVisibility(View.VISIBLE);
            }
        } else {
            resume = "官方认证：" + resume;
            resumeLayout.setVisibility(View.VISIBLE);
            resumeView.setText(resume);
            userPic.setVisibility(View.VISIBLE);
        }

        // Runs after layout, when the line count of the text is known.
        resumeView.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = resumeView.getLineCount();
                if (lineCount > 2) {
                    //最后一行与前两行字数相差不足3时，在末尾补一个换行
                    int lastLineWidth = resumeView.getLayout().getLineEnd(lineCount - 1) - resumeView.getLayout().getLineStart(lineCount - 1);
                    int secLineWidth = resumeView.getLayout().getLineEnd(1) - resumeView.getLayout().getLineStart(1);
                    int firLineWidth = resumeView.getLayout().getLineEnd(0) - resumeView.getLayout().getLineStart(0);
                    resume = Math.max(firLineWidth, secLineWidth) - lastLineWidth < 3 ? resume + "\n" : resume;
                    if (resumeView.getLayout().getLineEnd(1) > 2) {
                        resumeShort = resume.substring(0, resumeView.getLayout().getLineEnd(1) - 2) + "...";
                        resumeView.setText(resumeShort);
                    } else {
                        resumeShort = resume.substring(0, resumeView.getLayout().getLineEnd(1)) + "...";
                        resumeView.setText(resumeShort);
                    }

                    // The shortened text changes the header height, so headerOffset is recomputed.
                    layoutHeaderDelayed(false);
                } else {
                    // The text fits in two lines: the arrow hides but keeps its space.
                    resumeArrow.setVisibility(View.INVISIBLE);
                }
            }
        });

        updateAttentionCount();
        fansCountView.setText(Html.fromHtml(getString(R.string.uc_fans, TimeFormatUtils.formatCount(userInfo.getAttention_by_count()))));
        serialCountView.setText(Html.fromHtml(getString(R.string.uc_serials, TimeFormatUtils.formatCount(userInfo.getSerial_count()))));
        themeCountView.setText(Html.fromHtml(getString(R.string.uc_themes, TimeFormatUtils.formatCount(userInfo.getTheme_count()))));
        // A vip type other than 0, 1 or 2 leaves the icon as it was.
        if (userInfo.getVip_type() == 1) { //黄v
            if (themeMode == 0) {
                vipIcon.setImageResource(R.mipmap.vip_yellow_big_icon);
            } else {
                vipIcon.setImageResource(R.mipmap.vip_yellow_big_icon_night);
            }
            vipIcon.setVisibility(View.VISIBLE);
        } else if (userInfo.getVip_type() == 2) { //蓝v

            if (themeMode == 0) {
                vipIcon.setImageResource(R.mipmap.vip_blue_big_icon);
            } else {
                vipIcon.setImageResource(R.mipmap.vip_blue_big_icon_night);
            }
            vipIcon.setVisibility(View.VISIBLE);
        } else if (userInfo.getVip_type() == 0) { //非v
            vipIcon.setVisibility(View.GONE);
        }

        loadBgPic();

        // The avatar uses the circle crop and a placeholder chosen by theme.
        DisplayUtil.loadImage(glideManager, avatarTransform, userPic, isSelf, userInfo.getUser_pic_big(),
                themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_big : R.mipmap.default_icon_for_user_avatar_big_night);

        //点击打开图片浏览
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer gets a one-item list, tagged as one's own avatar or another user's.
                if (userInfo == null || userInfo.getUser_pic_big() == null) {
                    return;
                }
                ArrayList<String> tempPaths = new ArrayList<>();
                tempPaths.add(userInfo.getUser_pic_big());
                ActivityNavigator.startReaderPicture(getActivity(), isSelf ? "avatar_me"
                        : "avatar_other", 0, tempPaths);
            }
        });
        if (isSelf) { //自己的个人中心
            // One's own page: the button opens the profile editor, and tapping the background
            // offers a new picture.
            sendMsgView.setVisibility(View.GONE);
            attentionButton.setText(R.string.edit_user_info);
            attentionButton.setStatus(true, false);
            attentionButton.setSelected(false);
            attentionButton.setVisibility(View.VISIBLE);
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startEditUserInfo(v.getContext());
                }
            });

            bgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicSourceDialog();
                }
            });
        } else { //非自己的个人中心
            sendMsgView.setVisibility(View.VISIBLE);
            sendMsgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to login with this fragment's source tag instead of the
                    // message screen.
                    if (LoginManager.getInstance().isGuest()) {
                        ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_USERCENTER_FRAGMENT");
                    } else {
                        ActivityNavigator.startMessageSend(getActivity(), blogUid, userInfo.getUser_nick(), "", false);
                    }
                }
            });

            attentionButton.setVisibility(View.VISIBLE);
            // One listener instance is shared; updateAttentionButton installs it on the button and
            // sets its flag.
            if (attentionClickListener == null) {
                attentionClickListener = new AttentionClickListener();
            }
            updateAttentionButton();
        }

        fansCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Both lists are started from the activity with REQUEST_ATTENTION_LIST; the
                    // attention list also gets the three counts from the profile.
                    Intent intent = new Intent(activity, AttentionFansListActivity.class);
                    intent.putExtra("is_attention_list", false);
                    intent.putExtra("blog_uid", blogUid);
                    activity.startActivityForResult(intent, REQUEST_ATTENTION_LIST);

                    BlogApplication.sinaLogger.logEvent("", "", "BS_HOME_FANS", null);
                }
            }
        });

        attentionCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, AttentionTabListActivity.class);
                    intent.putExtra("is_attention_list", true);
                    intent.putExtra("blog_uid", blogUid);
                    if (userInfo != null) {
                        intent.putExtra("attention_user_count", userInfo.getAttention_count());
                        intent.putExtra("attention_theme_count", userInfo.getAttention_theme_count());
                        intent.putExtra("attention_serial_count", userInfo.getAttention_serial_count());
                    }
                    activity.startActivityForResult(intent, REQUEST_ATTENTION_LIST);

                    BlogApplication.sinaLogger.logEvent("", "", "BS_HOME_LIKES", null);
                }
            }
        });

        serialCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serial and theme lists open for blogUid, whether or not the page is one's
                // own.
                ActivityNavigator.startMySerialList(v.getContext(), blogUid, "", "");
            }
        });

        themeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startMyThemeList(v.getContext(), blogUid);
            }
        });

        resumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means the text fits in two lines, so there is nothing to toggle.
                if (resumeShort == null) {
                    return;
                }

                if (TextUtils.equals(resume, resumeView.getText().toString())) { //需要显示短文本
                    resumeView.setText(resumeShort);
                    resumeArrow.setRotation(0);
                } else {
                    // Rotation 180 marks the expanded state; after either switch the header is
                    // laid out again.
                    resumeView.setText(resume);
                    resumeArrow.setRotation(180);
                }
                layoutHeaderDelayed(false);
            }
        });
    }

    /**
     * 展开用户个人信息区域
     */
    private void expandHeader(long duration) {
        // A negative duration makes this a no-op. The pager moves to headerOffset so it stays
        // below the open header, and the title bar turns transparent.
        if (duration < 0) {
            return;
        }
        ViewCompat.animate(headerView).translationY(0f).setDuration(duration).setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(viewPager).translationY(headerOffset).setDuration(duration).setInterpolator(scrollInterpolator).start();
        setHeaderAlpha(0f);
        // The helper's flag is what refreshFromCache, layoutHeaderDelayed and onTopBarClick read
        // to know the header state.
        headerHelper.setHeaderExpand(true);

    }

    /**
     * 收起用户个人信息区域
     */
    private void collapseHeader(long duration) {
        // The header rises by headerOffset, the pager goes to 0 under the title bar, and the title
        // bar turns opaque; a duration of 0 is instant.
        ViewCompat.animate(headerView).translationY(-headerOffset).setDuration(duration).setInterpolator(scrollInterpolator).start();
        ViewCompat.animate(viewPager).translationY(0f).setDuration(duration).setInterpolator(scrollInterpolator).start();
        setHeaderAlpha(1f);
        headerHelper.setHeaderExpand(false);
    }

    private void onTopBarClick() {
        if (headerHelper == null) {
            return;
        }

        // With the header collapsed, a list that can still scroll up is first jumped to the top;
        // only a second tap, with the list at the top, opens the header.
        if (headerHelper.getHeaderExpand()) {
            collapseHeader(0);
        } else {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof UserCenterPagerAdapter) {
                UserCenterPagerAdapter ad = (UserCenterPagerAdapter) adapter;
                RecyclerView recyclerView = ad.getRecyclerView();
                if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
                    recyclerView.scrollToPosition(0);
                    return;
                }
            }
            expandHeader(0);
        }
    }

    /**
     * 计算向同个方向（展开和关闭）所需要的时间（原理：滑过的百分比和拉动速度快慢）
     */
    private long computeScrollDuration(boolean direction, float yValue, boolean flingDetected, float currentVelocity) {
        // The remaining distance is headerOffset - |y| when opening and |y| when closing, divided
        // by the speed in px per ms and scaled by 1.5, then capped at 300. Example: headerOffset
        // 400, y -100, closing at 2000 px/s: 100 / 2 = 50, times 1.5 is 75 ms; opening gives 225
        // ms; without a fling it stays 300.
        long duration = HEADER_ANIM_MAX_DURATION; //默认用300ms
        //如果有velocity就根据速度来生成时间，最长300
        if (flingDetected) {
            float percentage = direction ? (Math.abs(headerOffset) - Math.abs(yValue)) : Math.abs(yValue);
            float velocity = Math.abs(currentVelocity);
            float v = velocity / 1000f;
            float Movedtime = percentage / v;
            duration = (long) (Movedtime * SCROLL_SPEED_FACTOR);
        }
        return duration > HEADER_ANIM_MAX_DURATION ? HEADER_ANIM_MAX_DURATION : duration;
    }

    protected void showShareDialog() {
        // Created once with the theme current at first use; an open dialog is left alone, and the
        // listener and the More option are set again on every show.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity(), themeMode);
        }

        if (shareDialog.isShowing()) {
            return;
        }

        shareDialog.setShareListener(UserCenterFragment.this);
        shareDialog.setShowMore(true);
        shareDialog.show();
    }

    /**
     * Follow button handler for another user's page: guests go to login, others toggle the follow
     * state, and a click while not following also logs the article id when there is one.
     */
    private class AttentionClickListener implements View.OnClickListener {

        private boolean attentionFlag;

        public void setAttentionFlag(boolean flag) {
            attentionFlag = flag;
        }

        @Override
        public void onClick(View v) {
            if (LoginManager.getInstance().isGuest()) {
                ActivityNavigator.startLoginWithSource(getActivity(), false, "FROM_USERCENTER_FRAGMENT");
            } else {
                ProgressView attentionBtn = (ProgressView) v;
                if (attentionFlag) {
                    showAttentionAction();
                } else {
                    showAttentionAction();
                    if (articleId != null && !TextUtils.isEmpty(articleId)) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_ARTICLE_USER_ATTENTION_CLICK", new String[][]{{"articleid", articleId}, {"uid", blogUid}});
                    }
                }
            }
        }
    }

    /**
     * 更新关注状态按钮的UI
     */
    private void updateAttentionButton() {
        // Requires a bound profile. The followed-state label depends on is_attention_by; a mutual
        // state hides the button, otherwise add mode is shown only for state 110.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (userInfo.getIs_attention_by() == 1) { //设置互粉时的文字
            attentionButton.setTextOff(getActivity().getString(R.string.attention_each_other));
        } else {
            attentionButton.setTextOff(getActivity().getString(R.string.allready_attention));
        }

        attentionClickListener.setAttentionFlag(userInfo.isAttention());
        attentionButton.setOnClickListener(attentionClickListener);
        int state = userInfo.getAttentionState();
        if (AttentionHelper.isStateMutual(state)) {
            attentionButton.setVisibility(View.GONE);
        } else {
            boolean showAdd = state == 110;
            attentionButton.updateUI(showAdd, AttentionHelper.isStateFollowed(state));
            attentionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the event's login blog id is this page's uid, this user's follow count moves by one,
     * floored at 0. If its target is this page's uid and the state differs, the button is redrawn
     * and the fan count moves: +1 for state 1, -1 floored at 0 for state 0, unchanged for any
     * other state.
     */
    public void onEventMainThread(AttentionStateBlogEvent event) {
        if (!canUpdateUI() || userInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(event.getLoginBlogId()) && event.getLoginBlogId().equals(blogUid)) {
            int num = userInfo.getAttention_count() + (event.isAttention_1() ? 1 : -1);
            num = num >= 0 ? num : 0;
            userInfo.setAttention_count(num);
            refreshAttentionCountIfLoaded();
        } else if (!TextUtils.isEmpty(event.getAttentionBlogId()) && event.getAttentionBlogId().equals(blogUid)) {
            int state = event.getAttention();
            if (state != userInfo.getAttentionState()) {
                userInfo.setAttentionState(state);
                updateAttentionButton();
                if (state == 1) {
                    userInfo.setAttention_by_count(userInfo.getAttention_by_count() + 1);
                } else if (state == 0) {
                    userInfo.setAttention_by_count(userInfo.getAttention_by_count() - 1 >= 0
                            ? userInfo.getAttention_by_count() - 1 : 0);
                }
                if (canUpdateUI()) {
                    fansCountView.setText(Html.fromHtml(getString(R.string.uc_fans, TimeFormatUtils.formatCount(userInfo.getAttention_by_count()))));
                }
            }
        }
    }

    /**
     * 加载用户空间背景图
     */
    private void loadBgPic() {
        // Loads at high priority without a fade, with a default picture as placeholder while
        // loading.
        String bgPicUrl = userInfo.getUser_bgpic();
        if (bgPic != null) {
            glideManager.load(bgPicUrl).priority(Priority.HIGH)
                    .placeholder(R.mipmap.default_icon_user_header_bg).dontAnimate().into(bgPic);
        }
    }

    private void showAttentionAction() {
        // Which events are logged depends on whether the current state is none; the toggle itself
        // then runs in AttentionHelper.
        if (AttentionHelper.isStateNone(userInfo.getAttentionState())) {
            BlogApplication.sinaLogger.logEvent("", "", "BS_USERHOME_ATTENTION_CLICK", null);
            BlogApplication.sinaLogger.logEvent("bzx", "", "BS_USER_ATTENTION_ALL_CLICK", new String[][]{{"blog_uid", userInfo.getAttentionOptionId()}});
        } else {
            BlogApplication.sinaLogger.logEvent("bzx", "", "BS_ATT_USER_CNL_CLK", new String[][]{{"blog_uid", userInfo.getAttentionOptionId()}});
        }
        AttentionHelper.toggleAttentionWithCallback(userInfo, attentionButton, getActivity(), new AttentionHelper.AttentionCallback() {
            @Override
            public void onResult(boolean result) {
                updateAttentionButton();
            }

            @Override
            public void onResultWithState(boolean succ, int arg) {
                // Both results redraw the button; the state result also moves the fan count, +1 on
                // success and otherwise -1 floored at 0.
                updateAttentionButton();
                if (succ) {
                    userInfo.setAttention_by_count(userInfo.getAttention_by_count() + 1);
                } else {
                    userInfo.setAttention_by_count(userInfo.getAttention_by_count() - 1 >= 0 ? userInfo.getAttention_by_count() - 1 : 0);
                }
                if (canUpdateUI()) {
                    fansCountView.setText(Html.fromHtml(getString(R.string.uc_fans, TimeFormatUtils.formatCount(userInfo.getAttention_by_count()))));
                }
            }
        });
    }

    private void showProgressDialog() {
        // Needs the dialog built in initView; a call while it already shows does nothing.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    final void hideProgressDialog() {
        // Package-private so LoginRetryTask can call it; a no-op once detached from the activity.
        if (getActivity() != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * 选择背景图来源
     */
    private void showPicSourceDialog() {
        // The dialog is reused, but its callbacks are replaced on each call.
        if (selectPicDialog == null) {
            selectPicDialog = new SelectPicDialog(getActivity(), themeMode);
        }

        selectPicDialog.setClickCallbackListener(new SelectPicDialog.SelectPicClickListener() {
            @Override
            public void fromCamera(SelectPicDialog dialog) {
                CameraHelper.openCamera(null, UserCenterFragment.this, true);
                dialog.dismiss();
            }

            @Override
            public void fromPic(SelectPicDialog dialog) {
                // REQUEST_CODE_PICK matches the album branch of onActivityResult.
                ActivityNavigator.startPhotoAlbumFromFragment(UserCenterFragment.this
                        , CameraHelper.REQUEST_CODE_PICK, 98);
                dialog.dismiss();
            }
        });

        if (!selectPicDialog.isShowing()) {
            selectPicDialog.show();
        }
    }

    /**
     * 通过照相机或相册获取图片后，上传
     */
    private void uploadPicAfterLogin(final String filePath) {
        // The dialog shows before any network work. If cookies need renewing, CookieCheckCallback
        // continues on the UI thread: success retries through UploadRetryTask, failure goes to
        // LoginRetryTask.
        showProgressDialog();
        if (SinaCookieManager.getInstance().shouldRenewCookies(null)) {
            SinaCookieManager.getInstance().renewSessionWithCallback(new CookieCheckCallback(this, filePath));
        } else {
            uploadBgPicture(filePath);
        }
    }

    /**
     * 上传个人中心背景图片
     */
    final void uploadBgPicture(final String filePath) {
        // Two steps: upload the file, named tmp.jpg, to get a URL, then save that URL through the
        // profile edit call. Success posts the new picture on the event bus and reloads the
        // background, and each failure callback shows a toast and hides the dialog.
        try {
            File f = new File(filePath);
            FileUploader.uploadPic(new FileUploader.PicUploadCallback(TAG, TAG) {
                @Override
                public void onRequestSucc(Object object) {
                    // An empty URL counts as a failed upload.
                    final String picUrl = (String) object;
                    if (TextUtils.isEmpty(picUrl)) {
                        showUploadFailedToast();
                        hideProgressDialog();
                        return;
                    }
                    UserInfoApi infoApi = new UserInfoApi();
                    infoApi.editUserInfo(new UserInfoApi.EditUserInfoTask(TAG) {
                        @Override
                        public void onRequestSucc(Object object) {
                            // The event carries the new URL as its data under
                            // TYPE_CHANGE_USER_BG_PIC.
                            de.greenrobot.event.EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CHANGE_USER_BG_PIC, picUrl));
                            try {
                                // The profile is updated even when the UI can no longer be, and
                                // the background is reloaded only when it can.
                                if (userInfo != null) {
                                    userInfo.setUser_bgpic(picUrl);
                                    if (canUpdateUI()) {
                                        loadBgPic();
                                    }
                                }
                                hideProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFail(ResponseResult<DataString> page) {
                            showUploadFailedToast();
                            hideProgressDialog();
                        }
                    }, "", picUrl, null);
                }

                @Override
                public void onRequestFail(ResponseResult<DataPicUpload> page) {
                    showUploadFailedToast();
                    hideProgressDialog();
                }
            }, f, "", "tmp.jpg");
        } catch (Exception e) {
            // Exceptions thrown while starting the upload are only printed.
            e.printStackTrace();
        }
    }

    private void showUploadFailedToast() {
        // runOnUiThread lets the upload callbacks call this from any thread; nothing shows once
        // the UI can no longer be updated.
        if (!canUpdateUI()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeShortToast(getActivity(), R.string.toast_upload_img_failed);
            }
        });
    }
}
