/*
 * Runs the app's main screen: a pager of tab pages that cannot be swiped, a bottom tab bar, a
 * write button and a slide-up panel. Tab taps, page changes, new intents and event-bus events all
 * end in selectTab, which keeps the selected tab view, the pager position and currentTab in step.
 * onCreate checks permissions, then starts push registration and an OAID request. initData builds
 * the pager adapter and picks the starting tab. onResume may show an update dialog, and startup or
 * a new intent may offer to reopen a stored draft.
 */
package com.sina.sinablog.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.sdk.plus.EnhProvider;
import com.sdk.plus.WusManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.MainViewPanel;
import com.sina.sinablog.customview.WPViewPager;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.AttentionTabRedPoint;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.FeedRefreshIconEvent;
import com.sina.sinablog.models.event.FinishNoPublishEvent;
import com.sina.sinablog.models.event.MeTabRedPoint;
import com.sina.sinablog.models.event.ShowWrittingEvent;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.push.HuaWeiPushReceiver;
import com.sina.sinablog.push.PushConfig;
import com.sina.sinablog.push.getui.InvokeActivity;
import com.sina.sinablog.push.getui.MyWakedService;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.setting.ApkUpdateDialogHelper;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.ui.find.AttentionFragment;
import com.sina.sinablog.ui.home.channel.HomeChannelFragment;
import com.sina.sinablog.ui.home.channel.ProgramFragment;
import com.sina.sinablog.ui.quality.QualityFragment;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.serial.SerialHomeFragment;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.DeviceUtils;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.OaidHelper;
import com.sina.sinablog.util.statusbar.StatusBarUtils;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;

/**
 * Also receives Huawei push callbacks through onReceive. It is registered for them in onCreate on
 * EMUI devices and unregistered in onDestroy.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        HuaWeiPushReceiver.IPushCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int PAGE_LIMIT = 10;

    /**
     * Indexed by child position in tabLayout, not by page index. Entry 2 is the placeholder slot
     * in the middle of the bar, so the bar must have exactly these five children for
     * updateTabTheme's loop to stay in bounds.
     */
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_page_attention,
            R.string.tab_page_find,
            R.string.tab_page_empty,
            R.string.tab_page_circle,
            R.string.tab_page_me};

    /**
     * The resource at index 2 is only a transparent filler for the middle slot. updateTabTheme
     * also stores each id as the icon's tag.
     */
    private static final int[] TAB_ICONS = new int[]{
            R.drawable.selectable_tab_icon_attention,
            R.drawable.selectable_tab_icon_find,
            android.R.color.transparent,
            R.drawable.selectable_tab_icon_circle,
            R.drawable.selectable_tab_icon_me};

    /**
     * Night counterparts of TAB_ICONS, taken when applyTheme gets mode 1. Index 2 again fills the
     * middle slot, here with black.
     */
    private static final int[] TAB_ICONS_NIGHT = new int[]{
            R.drawable.selectable_tab_icon_attention_night,
            R.drawable.selectable_tab_icon_find_night,
            android.R.color.black,
            R.drawable.selectable_tab_icon_circle_night,
            R.drawable.selectable_tab_icon_me_night};

    /**
     * Page index at and above which getTabView skips the middle child. For example, page 2 maps to
     * child 3 and page 3 maps to child 4.
     */
    private static final int TAB_CIRCLE = 2;

    /**
     * Maximum gap between two back presses that still exits; see onBackPressed.
     */
    private static final long EXIT_INTERVAL_MS = 2000L;
    /**
     * The two request codes tell onRequestPermissionsResult whether a grant should start push or
     * show the update dialog.
     */
    private static final int REQUEST_INIT_PERMISSIONS = 0;
    private static final int REQUEST_UPDATE_PERMISSIONS = 1;

    private WPViewPager viewPager = null;
    private MainPagerAdapter pagerAdapter;
    private ViewGroup tabLayout;
    private TextView draftCountView;
    private View bottomLayout;
    private View bottomShade;
    /**
     * Page index now shown in the pager. It is saved as tab_index and starts at 1 on a fresh
     * launch.
     */
    private int currentTab;
    /**
     * The tab view that currently has the selected state, so setSelectedTab can clear it before
     * selecting another.
     */
    private View selectedTab;
    private RelativeLayout feedTab;//发现tab
    public ShareManager shareManager;
    private boolean hasStoragePermission;
    private boolean hasPhonePermission;
    /**
     * Set after the first permission request, so this activity instance asks the system at most
     * once.
     */
    private boolean storagePermissionRequested;
    private MainViewPanel mainPanel;
    /**
     * When set, a login event opens the main panel. onResume clears it on every resume.
     */
    private boolean panelPending;

    /**
     * These two icon ids are whatever applyTheme last assigned, and updateFeedRefreshIcon reads
     * them. They stay 0 until a theme has been applied.
     */
    private int findRefreshIcon;
    private int findIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Mode 1 is treated as night and any other value as day. This method uses mainPanel, viewPager
     * and the other bound views, so it relies on findViewById having run first.
     */
    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        // Passes the mode to the panel and rebuilds the tab icons, labels and click listeners
        // before refreshing the red dot, so the dot gets the drawable that matches the mode.
        mainPanel.applyTheme(mode);
        updateTabTheme(mode);
        refreshAttentionRedPoint();
        if (mode == 1) {
            viewPager.setBackgroundColor(getResources().getColor(R.color.white_night));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            bottomShade.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            postBlogButton.setImageResource(R.mipmap.tab_write_normal_night);

            findRefreshIcon = R.mipmap.tab_find_refresh_night;
            findIcon = R.drawable.selectable_tab_icon_find_night;
        } else {
            viewPager.setBackgroundColor(getResources().getColor(R.color.white));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
            bottomShade.setBackgroundColor(getResources().getColor(R.color.divider_line));
            postBlogButton.setImageResource(R.mipmap.tab_write_normal);

            findRefreshIcon = R.mipmap.tab_find_refresh;
            findIcon = R.drawable.selectable_tab_icon_find;
        }
    }

    @Override
    protected void findViewById() {
        viewPager = (WPViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive, so getCachedFragment can
        // still return pages that are not on screen.
        viewPager.setOffscreenPageLimit(3);
        // With swiping off, pages change only through setCurrentItem in selectTab.
        viewPager.setPagingEnabled(false);
        postBlogLayout = findViewById(R.id.post_blog_layout);
        postBlogButton = (ImageView) findViewById(R.id.post_blog_btn);
        tabLayout = (ViewGroup) findViewById(R.id.tab_layout);
        draftCountView = (TextView) findViewById(R.id.draft_count);
        bottomLayout = findViewById(R.id.main_bottom_layout);
        feedTab = (RelativeLayout) findViewById(R.id.tab_feed);
        bottomShade = findViewById(R.id.main_bottom_shade);
        mainPanel = (MainViewPanel) findViewById(R.id.main_panel);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Android版本过低，直接退出程序。
            finish();
        }
        // Marks the main screen as present. onDestroy sets the flag back to true.
        BlogApplication.getInstance().noMainScreen = false;

        // A push payload in the launch intent can open another screen on top of this one right
        // away.
        Intent jumpIntent = ActivityNavigator.buildPushJumpIntent(this, getIntent());
        if (jumpIntent != null) startActivity(jumpIntent);

        // Puts the logged-in uid on the launch intent as blog_uid.
        getIntent().putExtra("blog_uid", BlogApplication.getInstance().getLoginUid());
        updateDraftCount();

        if (savedInstanceState != null) {
            // A missing push key reads as false and a missing discover_child_index reads as 0, so
            // a restore without them tracks nothing and opens the first Discover child.
            if (savedInstanceState.getBoolean("push")) {
                if (PushConfig.JUMP_MESSAGE.equals(savedInstanceState.getString("jump"))) {
                    // The message and comment jump types are tracked with fixed type and pushid
                    // codes. Any other jump value is tracked as type 0 with an empty pushid.
                    BlogApplication.eventTracker.trackEvent("", "", "BS_PUSH_OPENAPP", new String[][]{{"type", "1012"}, {"pushid", "m"}});
                } else if (PushConfig.JUMP_COMMENT.equals(savedInstanceState.getString("jump"))) {
                    BlogApplication.eventTracker.trackEvent("", "", "BS_PUSH_OPENAPP", new String[][]{{"type", "1001"}, {"pushid", "c"}});
                } else {
                    BlogApplication.eventTracker.trackEvent("", "", "BS_PUSH_OPENAPP", new String[][]{{"type", "0"}, {"pushid", ""}});
                }
            }
            // Restores the tab that onSaveInstanceState stored, falling back to page 1 when the
            // key is absent.
            currentTab = savedInstanceState.getInt("tab_index", 1);
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), savedInstanceState.getInt("discover_child_index"));
        } else {
            currentTab = 1;
            // A link to a Discover child page (startMainDiscover) that starts the activity opens it.
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getIntent().getIntExtra("discover_child_index", 0));
        }

        // The page-change listener is attached after the adapter, and it routes any later
        // setCurrentItem back through selectTab.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        postBlogButton.setOnClickListener(this);

        // Selects the starting tab directly, because setCurrentItem on the page already showing
        // does not fire onPageSelected.
        selectTab(getTabView(currentTab), currentTab);
        refreshAttentionRedPoint();
        showSavedDraft();
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        hideToolBarLayout(true);
    }

    /**
     * Queries the local draft count and writes it into the badge, but then always hides the badge.
     * Calls before findViewById has bound the view do nothing.
     */
    public void updateDraftCount() {
        if (null != draftCountView) {
            int count = ArticleTable.countDraftArticles();
            draftCountView.setText(String.valueOf(count));
            // The text stays up to date even though the badge is hidden.
            draftCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Offers to resume a draft stored as JSON, for example after an abnormal exit.
     */
    private void showSavedDraft() {
        String json = DataConfig2.getExceptionDraft2();
        // Both an empty value and the literal text null, which is what Gson writes for a null
        // object, count as no draft.
        if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "null")) {
            Gson gson = new Gson();
            Article article = gson.fromJson(json, Article.class);
            showEditDraftDialog(article);
        }
    }

    /**
     * Guests never see the dot on page 0.
     */
    private void refreshAttentionRedPoint() {
        if (LoginManager.getInstance().isGuest()) {
            setRedPointVisible(0, false, themeMode);
            return;
        }
        // Because | binds tighter than ||, this reads as !read0 || (!read1 | !read2 | !read3). It
        // is true when any of the four flags reports unread.
        boolean show = !DataConfig2.isAttentionTabRead0()
                || !DataConfig2.isAttentionTabRead1() | !DataConfig2.isAttentionTabRead2()
                | !DataConfig2.isAttentionTabRead3();
        setRedPointVisible(0, show, themeMode);
    }

    /**
     * Turns a page index into its bar child by skipping the middle placeholder. For example, index
     * 1 gives child 1 and index 3 gives child 4.
     */
    private View getTabView(int index) {
        return tabLayout.getChildAt(index >= TAB_CIRCLE ? index + 1 : index);
    }

    /**
     * Each child is tagged with its child index, not its page index, and gets this activity as its
     * click listener. That is why every tab tap reaches onClick.
     */
    private void updateTabTheme(int mode) {
        int childCount = tabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup tab = (ViewGroup) tabLayout.getChildAt(i);
            ImageView icon = (ImageView) tab.findViewById(R.id.layout_tabhost_icon);
            TextView textView = (TextView) tab.findViewById(R.id.layout_tabhost_label);
            // Labels are set again on every theme change, along with the icons.
            textView.setText(getResources().getString(TAB_TITLES[i]));
            if (mode == 1) {
                icon.setTag(TAB_ICONS_NIGHT[i]);
                icon.setImageResource(TAB_ICONS_NIGHT[i]);
                textView.setTextColor(getResources().getColorStateList(R.color.tab_txt_selecter_night));
            } else {
                icon.setTag(TAB_ICONS[i]);
                icon.setImageResource(TAB_ICONS[i]);
                textView.setTextColor(getResources().getColorStateList(R.color.tab_txt_selecter));
            }
            tab.setOnClickListener(this);
            tab.setTag(i);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(getTabView(position), position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Moves the selected state, which drives the selector drawables and text colors, from the
     * previously selected tab to this one.
     */
    private void setSelectedTab(View tab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        tab.setSelected(true);
        selectedTab = tab;
    }

    /**
     * index is a page index and tab its bar child. The pager, the highlight and currentTab are all
     * updated here so they never disagree.
     */
    private void selectTab(View tab, int index) {
        setSelectedTab(tab);
        viewPager.setCurrentItem(index);
        currentTab = index;

        // Page 3 gets status-bar color 0 and a hidden placeholder, so it draws under the status
        // bar. Every other page uses the themed color with the placeholder shown.
        if (index != 3) {
            StatusBarUtils.setStatusBarColor(this, statusBarColor);
            setStatusBarPlaceHolderVisibility(View.VISIBLE);
        } else {
            StatusBarUtils.setStatusBarColor(this, 0);
            setStatusBarPlaceHolderVisibility(View.GONE);
        }
    }

    /**
     * The result goes to the Umeng SSO handler registered for this request code, then to
     * ShareManager, then to super, and last to page 3's fragment if it is cached. shareManager
     * must already exist, which initData ensures.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareManager.getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        shareManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = pagerAdapter.getCachedFragment(3);
        if (fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The starting value of -1 makes the first press always at least EXIT_INTERVAL_MS after it, so
     * the first press only shows the toast.
     */
    private long lastBackPressTime = -1L;

    /**
     * Back is handled in order: close an open panel, then dismiss the Discover sort popup, then
     * apply the double-press exit.
     */
    @Override
    public void onBackPressed() {
        if (mainPanel != null && mainPanel.getVisibility() == View.VISIBLE) {
            mainPanel.closePanelView();
        } else {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getCachedFragment(currentTab);
                if (fragment != null && fragment instanceof HomeChannelFragment) {
                    HomeChannelFragment channelFragment = (HomeChannelFragment) fragment;
                    PopupWindow sortPopup = channelFragment.getSortPopup();
                    if (sortPopup != null && sortPopup.isShowing()) {
                        channelFragment.dismissSortPopup();
                        return;
                    }
                }
            }
            // Example: a press at 10000 ms shows the toast and records 10000. A press at 11500 ms
            // is 1500 ms later, under 2000, so the activity finishes. A press at 12500 ms would
            // show the toast again.
            long currTime = SystemClock.elapsedRealtime();
            if (currTime - lastBackPressTime >= EXIT_INTERVAL_MS) {
                lastBackPressTime = currTime;
                ToastUtils.makeShortToast(this, R.string.toast_exit_app_str);
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        // Cleared for guest redirects and for the write button, so those taps do not move the tab
        // highlight.
        boolean select = true;
        switch (v.getId()) {
            case R.id.tab_feed:
                Fragment feedFragment = pagerAdapter.getCachedFragment(1);
                if (feedFragment instanceof HomeChannelFragment) {
                    fragment = ((HomeChannelFragment) feedFragment).getCurrentFragment();
                }

                // Tapping the tab that is already showing asks the current Discover child to
                // scroll to the top and refresh instead of switching pages.
                if (currentTab == 1) {
                    if (fragment != null) {
                        if (fragment instanceof ProgramFragment) {
                            ((ProgramFragment) fragment).scrollTop2Refresh();
                        } else if (fragment instanceof SerialHomeFragment) {
                            ((SerialHomeFragment) fragment).scrollTop2Refresh();
                        } else if (fragment instanceof QualityFragment) {
                            ((QualityFragment) fragment).scrollTop2Refresh();
                        }
                    }
                } else {
                    selectTab(v, 1);
                    // The refresh icon is kept only when the current child is a ProgramFragment
                    // whose channel id equals "11" and feedRefreshing is already set. Otherwise
                    // the plain icon is shown.
                    updateFeedRefreshIcon(fragment != null && fragment instanceof ProgramFragment &&
                            TextUtils.equals("11", ((ProgramFragment) fragment).getChannelId()) && feedRefreshing, false);
                }
                break;
            case R.id.tab_find:
                // Guests are sent to login with the FROM_HOME_ATTENTION source. The BlogEvent
                // handler then moves to page 0 once login completes.
                if (LoginManager.getInstance() != null && LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(this, false, "FROM_HOME_ATTENTION");
                    select = false;
                } else if (currentTab == 0) {
                    fragment = pagerAdapter.getCachedFragment(0);
                    if (fragment != null && fragment instanceof AttentionFragment) {
                        ((AttentionFragment) fragment).scrollTop2Refresh();
                    }
                } else {
                    BlogApplication.eventTracker.trackEvent("", "", "BS_TAB_ATTENTION_CLICK", null);
                    selectTab(v, 0);
                    updateFeedRefreshIcon(false, false);
                }
                break;
            // Guests are sent to login, and others open the editor. In both cases the button never
            // takes the selected state.
            case R.id.post_blog_btn:
                if (LoginManager.getInstance() != null && LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(this, false, "FROM_HOME_ATTENTION");
                    select = false;
                }else {
                    startActivity(new Intent(this, EditorActivity.class));
                    BlogApplication.eventTracker.trackEvent("app", "", "Bjq", null);
                    select = false;
                }
                break;
            case R.id.tab_circle:
                if (LoginManager.getInstance() != null && LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(this, false, "FROM_HOME_ATTENTION");
                    select = false;
                } else {
                    selectTab(v, 2);
                    updateFeedRefreshIcon(false, false);
                }
                // This event is tracked whether or not the user is a guest.
                BlogApplication.eventTracker.trackEvent("app", "", "Qz", null);
                break;
            case R.id.tab_me:
                // Assumes page 3's fragment is a BaseRefreshListFragment; any other type throws
                // ClassCastException.
                if (currentTab == 3) {
                    if (LoginManager.getInstance().isGuest()) {
                        select = false;
                    } else {
                        ((BaseRefreshListFragment)pagerAdapter.getCachedFragment(3)).refresh();
                    }
                } else {
                    selectTab(v, 3);
                    updateFeedRefreshIcon(false, false);
                    // Opening page 3 clears its red dot through the event bus, which reaches the
                    // MeTabRedPoint handler below.
                    de.greenrobot.event.EventBus.getDefault().post(new MeTabRedPoint(false));
                }
                break;
            default:
                break;
        }

        // selectTab has already selected v when the page changed, so this call only matters for
        // the re-tap branches that keep select true.
        if (select) setSelectedTab(v);
    }

    /**
     * Permissions are read from PackageManager once here. The two flags are not updated after a
     * later grant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager pm = getPackageManager();
        hasStoragePermission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        hasPhonePermission = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Storage is required only on API 23 and above, but the phone-state permission is required
        // on every version. Push starts now only when nothing is missing; otherwise it waits for
        // onRequestPermissionsResult.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission) ||
                !hasPhonePermission) {
            requestPermissions(REQUEST_INIT_PERMISSIONS);
        } else {
            initPush();
        }

        // The OAID request runs whatever the permission result.
        initOaid();

        // Register onreceive.
        if (DeviceUtils.isEmui()) {
            // On EMUI and on devices where MiPush is available, the app's push-running flag is set
            // to false. Only EMUI also registers this activity for Huawei callbacks and asks HMS
            // for a token, whose result code is just logged.
            BlogApplication.getInstance().setPushRunning(false);
            HuaWeiPushReceiver.registerPushCallback(this);
            HMSAgent.Push.getToken(new com.huawei.android.hms.agent.push.handler.GetTokenHandler() {
                @Override
                public void onResult(int i) {
                    Logger.debug(TAG, "***HMSAgent getToken: token code=" + i);
                }
            });
        } else if (DeviceUtils.isMiPushAvailable()) {
            BlogApplication.getInstance().setPushRunning(false);
        }
    }

    /**
     * Guards initOaid so each activity instance asks for the OAID at most once.
     */
    private boolean oaidRequested = false;

    /**
     * The OAID arrives through the callback and is tracked along with brand, model, OS release and
     * network type.
     */
    private void initOaid(){
        if (!oaidRequested) {
            Log.d("devuser1", "initOaid: --");
            OaidHelper.requestOaid(this, new OaidHelper.OaidCallback() {
                @Override
                public void onOaid(String oaid) {
                    Log.d("devuser1", "onGetOAID = " + oaid);
                    BlogApplication.eventTracker.trackEvent("", "", "OAID",
                            new String[][]{
                                    {"oaid", oaid},
                                    {"brand", Build.BRAND},//品牌
                                    {"model", Build.MODEL},//型号
                                    {"version", Build.VERSION.RELEASE},//系统版本
                                    {"network", NetworkUtils.getNetworkType(MainActivity.this)},//网络
                            });
                }
            });
            oaidRequested = true;
        }
    }

    /**
     * The activity, service and provider are registered with WusManager before init. An exception
     * from init is printed and swallowed, so startup continues without it.
     */
    private void initPush() {
        WusManager.getInstance().registerUserActivity(InvokeActivity.class);
        WusManager.getInstance().registerUserService(MyWakedService.class);
        WusManager.getInstance().registerProvider(EnhProvider.class);
        try {
            WusManager.getInstance().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the no-main-screen flag, detaches the page listener, clears the share platforms and
     * drops the ShareManager. onActivityResult must not run after this, because it uses
     * shareManager without a null check.
     */
    @Override
    protected void onDestroy() {
        BlogApplication.getInstance().noMainScreen = true;
        viewPager.removeOnPageChangeListener(pageChangeListener);
        shareManager.getSocialService().getConfig().getPlatforms().clear();
        shareManager = null;
        super.onDestroy();
        if (DeviceUtils.isEmui()) {
            HuaWeiPushReceiver.unRegisterPushCallback(this);
        }
    }

    public MainPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * A showRefresh request shows the refresh icon only while feedRefreshing is true. Otherwise
     * the plain Discover icon is shown. feedRefreshing is not changed here.
     */
    public void onEventMainThread(FeedRefreshIconEvent event) {
        updateFeedRefreshIcon(event.showRefresh ? feedRefreshing : false, false);
    }

    /**
     * Child 1 is page 1's tab. Only calls with scrollup true change feedRefreshing, and every call
     * inside this class passes false, so those calls only swap the icon.
     */
    public void updateFeedRefreshIcon(boolean refresh, boolean scrollup) {
        View tab = tabLayout.getChildAt(1);
        ImageView i = (ImageView) tab.findViewById(R.id.layout_tabhost_icon);
        if (refresh) {
            i.setImageResource(findRefreshIcon);
            if (scrollup) {
                // Spins the icon one full turn, from -360 back to 0, over 500 ms around a pivot at
                // 48.6% of its width. For example, a 100 px icon turns about x = 48.6.
                i.setRotation(-360);
                i.setPivotX(i.getWidth() * 0.486f);
                ViewPropertyAnimator animator = i.animate();
                animator.rotation(0).setDuration(500).start();
                feedRefreshing = true;
            }
        } else {
            i.setImageResource(findIcon);
            if (scrollup)
                feedRefreshing = false;
        }
    }

    /**
     * A Discover deep link runs only when page 1's fragment is cached. It taps child 1 through
     * onClick and then opens the requested child. Without that fragment the intent is treated as a
     * push jump and the index is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The cast below assumes page 1 holds a HomeChannelFragment.
        if (intent.hasExtra("discover_child_index") && pagerAdapter.getCachedFragment(1) != null) {
            onClick(tabLayout.getChildAt(1));
            HomeChannelFragment fragment = (HomeChannelFragment) pagerAdapter.getCachedFragment(1);
            fragment.selectPage(intent.getIntExtra("discover_child_index", 0));
        } else {
            Intent jumpIntent = ActivityNavigator.buildPushJumpIntent(this, intent);
            if (jumpIntent != null) startActivity(jumpIntent);
        }
        // A stored draft is offered again on every new intent until the dialog's cancel button
        // clears it.
        showSavedDraft();
    }

    /**
     * Only tab_index is read back in initData. Other restored keys fall back to their defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("blog_uid", BlogApplication.getInstance().getLoginUid());
        outState.putInt("tab_index", currentTab);
        super.onSaveInstanceState(outState);
    }

    private ImageView postBlogButton;
    private View postBlogLayout;
    /**
     * True while the Discover refresh icon is in its refreshing state. It is set and cleared only
     * through updateFeedRefreshIcon calls made with scrollup true.
     */
    private boolean feedRefreshing;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Both permissions are always requested together, whatever the code. After the first call this
     * becomes a no-op, so once onCreate's request has gone out, onResume's update request asks
     * nothing and the update dialog is not shown in that instance.
     */
    private void requestPermissions(int requestCode) {
        if (!storagePermissionRequested) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE}, requestCode);
            storagePermissionRequested = true;
        }
    }

    /**
     * Acts only when exactly two results come back and both are granted. A denial, or an empty
     * array from a cancelled request, leaves push uninitialised or the update dialog unshown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_INIT_PERMISSIONS) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initPush();
            }
        } else if (requestCode == REQUEST_UPDATE_PERMISSIONS) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showUpdateDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Clears panelPending on every resume. The update check is skipped entirely while an update
     * dialog is already showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        clearPanelPending();
        if (ApkUpdateDialogHelper.isUpdateDialogShowing()) {
            return;
        }
        // A stored time of 0 counts as never checked. 604800000 is 7 × 24 × 60 × 60 × 1000
        // milliseconds.
        long lastCheckTime = DataConfig2.getApkCheckUpdateTime();
        // check for updates at most once every 7 days
        boolean needUpdate = lastCheckTime == 0 ||
                (System.currentTimeMillis() - lastCheckTime) > 604800000L;
        // upgradeFlag must also be set. showUpdateDialog clears it, which prevents a second dialog
        // while the flag stays false.
        if (needUpdate && BlogApplication.getInstance().upgradeFlag) {
            // Uses the same permission test as onCreate. A missing permission sends the request
            // instead of the dialog.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission) ||
                    !hasPhonePermission) {
                requestPermissions(REQUEST_UPDATE_PERMISSIONS);
            } else {
                showUpdateDialog();
            }
        }
    }

    /**
     * Huawei push callback that only logs. A null intent or one with no extras is ignored, and any
     * action other than the two shown is dropped.
     */
    @Override
    public void onReceive(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Bundle bundles = intent.getExtras();
        if (bundles == null) {
            return;
        }
        if ("action.updateUI".equals(action)) {
            String log = bundles.getString("log");
            Logger.debug(TAG, "***HMSAgent onReceive log = " + log);
        } else if ("action.updateToken".equals(action)) {
            String token = bundles.getString("action.updateToken");
            Logger.debug(TAG, "***HMSAgent onReceive token = " + token);
        }
    }

    /**
     * A null launch config does nothing and leaves upgradeFlag set, so a later resume can try
     * again.
     */
    private void showUpdateDialog() {
        final UpdateConfig updateConfig = (UpdateConfig) DataConfig2.getAppLaunchConfig();
        if (updateConfig != null) {
            // Posted 500 ms later through the pager. The flag is cleared even if the activity is
            // finishing by then, but the dialog is shown only when it is not.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BlogApplication.getInstance().upgradeFlag = false;
                    if (!isFinishing()) {
                        ApkUpdateDialogHelper.showUpdateDialog(MainActivity.this, updateConfig);
                    }
                }
            }, 500);
        }
    }

    /**
     * The right button opens the editor and the left button discards the saved exception draft,
     * with a toast saying the content is still in the drafts box.
     */
    private void showEditDraftDialog(final Article article) {
        final CommonDialog commonDialog = new CommonDialog(this, themeMode);
        commonDialog.setMessage(R.string.dialog_edit_draft);
        commonDialog.setLeftButtonText("下次再说");
        commonDialog.setRightButtonText("继续编辑");
        commonDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromSure(CommonDialog dialog) {
                Intent intent = new Intent(MainActivity.this, EditorActivity.class);
                // A server article id wins when present. Otherwise the local edit id is passed.
                // This path does not clear the stored draft.
                if (!TextUtils.isEmpty(article.getArticle_id())) {
                    intent.putExtra("article_id", article.getArticle_id());
                } else {
                    intent.putExtra("edit_id", article.getEditId());
                }
                startActivity(intent);
                commonDialog.dismiss();
            }

            @Override
            public void fromCancel(CommonDialog dialog) {
                // Emptying the stored JSON makes showSavedDraft skip it from then on.
                DataConfig2.setExceptionDraft2("");
                ToastUtils.makeShortToast(MainActivity.this, "内容在草稿箱，可随时编辑");
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Only edits and deletions change the draft count. Other article event types are ignored.
     */
    @Override
    public void onEventMainThread(ArticleEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case TYPE_ARTICLE_EDIT:
                case TYPE_ARTICLE_LOCAL_DEL:
                case TYPE_ARTICLE_DEL_SUCC:
                    updateDraftCount();
                    break;
            }
        }
    }

    public void onEventMainThread(ShowWrittingEvent event) {
        if (event != null && mainPanel != null) {
            mainPanel.openPanelView();
        }
    }

    /**
     * Login and phone-binding events refresh the tab state. The login source decides whether to
     * jump to page 0 or open a pending panel.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case TYPE_LOGIN:
                case TYPE_LOGIN_BIND_PHONE:
                    // A login started from a guest tab lands on page 0, the Following tab (child 0).
                    if (event.data != null && event.data.equals("FROM_HOME_ATTENTION")) {
                        selectTab(getTabView(0), 0);
                    } else if (panelPending) {
                        mainPanel.openPanelView();
                    }
                    // A phone-binding login that came from this activity also shows the security
                    // dialog with the binding protocol text.
                    if (event.eventType == EventType.TYPE_LOGIN_BIND_PHONE) {
                        if (event.data != null && event.data.equals("FROM_MAIN_ACTIVITY")) {
                            AccountDialogs.showSecurityDialog(this, themeMode, getString(R.string.login_bind_phone_protocol));
                        }
                    }
                // The login cases have no break, so they also run this logout branch's draft-count
                // and red-dot refresh.
                case TYPE_LOGOUT:
                    updateDraftCount();
                    refreshAttentionRedPoint();
                    break;
            }
        }
    }

    /**
     * TAB_CIRCLE + 1 is page 3, which getTabView maps to child 4.
     */
    public void onEventMainThread(FinishNoPublishEvent event) {
        selectTab(getTabView(TAB_CIRCLE + 1), TAB_CIRCLE + 1);
    }

    private void clearPanelPending() {
        panelPending = false;
    }

    /**
     * index is a page index. It quietly returns when the child or its red-point view is missing.
     * Mode 0 uses the day drawable and every other mode uses the night one.
     */
    private void setRedPointVisible(int index, boolean visible, int mode) {
        View tab = getTabView(index);
        if (tab == null) {
            return;
        }
        View redPoint = tab.findViewById(R.id.iv_red_point);
        if (redPoint == null) {
            return;
        }
        if (mode == 0) {
            redPoint.setBackgroundResource(R.drawable.red_point_bg);
        } else {
            redPoint.setBackgroundResource(R.drawable.red_point_bg_night);
        }
        redPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(AttentionTabRedPoint event) {
        refreshAttentionRedPoint();
    }

    /**
     * The dot on page 3 shows only when that page is not the current one. Opening page 3 also
     * posts false to clear it.
     */
    public void onEventMainThread(MeTabRedPoint event) {
        setRedPointVisible(3, currentTab != 3 && event.show, themeMode);
    }
}
