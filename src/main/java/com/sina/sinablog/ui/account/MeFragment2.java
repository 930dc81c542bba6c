/*
 * Shows a blog owner's profile as a collapsible header (avatar, background, nickname, resume,
 * follow, fan and favourite counts) above a tabbed ViewPager of article lists: one tab for all
 * articles plus one per article class. Touches reach TouchCallbackLayout, which passes them
 * through ViewPagerHeaderHelper into onMove and onMoveEnded; these slide the header and pager
 * together and fade in a top bar as the header leaves. Profile data comes from requestUserInfo,
 * which falls back to caches on error, and is drawn by bindUserInfo, which rebuilds both pager
 * adapters when the class list changes. The isSelf flag switches between owner controls (settings,
 * favourites, avatar change) and follow buttons, and EventBus events patch login state and counts.
 * initView must run before initData, because initData wires up the views that initView finds.
 */
package com.sina.sinablog.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.AppConfig;
import com.sina.sinablog.customview.AttentionView;
import com.sina.sinablog.customview.LinePageIndicator;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SelectPicDialog;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableFragmentListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ViewPagerHeaderHelper;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.customview.vpheaderscroll.widget.TouchCallbackLayout;
import com.sina.sinablog.customview.vpheaderscroll.widget.TouchSwipeRefreshLayout;
import com.sina.sinablog.data.cache.ArticleClassCache;
import com.sina.sinablog.models.event.AttentionNumData;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.jsondata.BaseData;
import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.AttentionApi;
import com.sina.sinablog.network.AvatarUploadApi;
import com.sina.sinablog.network.BaseOldListener;
import com.sina.sinablog.network.Code;
import com.sina.sinablog.network.RequestListener;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.ActivityLauncher;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.fragment.BaseRecyclerFragment;
import com.sina.sinablog.ui.photo.PhotoSelector;
import com.sina.sinablog.util.CameraUtils;
import com.sina.sinablog.util.LogUtils;
import com.sina.sinablog.util.NumberUtils;
import com.sina.sinablog.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeFragment2 extends BaseRecyclerFragment implements
        ScrollableFragmentListener, ViewPagerHeaderHelper.OnViewPagerTouchListener,
        SlidingTabLayout.TabClick, TouchCallbackLayout.TouchEventListener {
    /**
     * Used as the request tag for the user-info request and the avatar upload listener.
     */
    static final String TAG = MeFragment2.class.getSimpleName();
    /**
     * Request code for the settings and collection screens; a RESULT_OK coming back with it
     * refreshes the counts in onActivityResult.
     */
    public static final int REQUEST_REFRESH = 11;

    // Upper bound of the header animation and the factor applied to fling durations
    private static final long ANIMATION_DURATION = 300L;
    private static final float SPEED_FACTOR = 1.5f;

    private TouchSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Measured height of viewPagerHeader, set by scheduleHeaderLayout. The header's translationY
     * ranges from 0 (expanded) to -headerHeight (collapsed), and the pager sits headerHeight below
     * the header's translation. It stays 0 until the delayed measurement runs.
     */
    int headerHeight;
    /**
     * Net finger travel in pixels that onMoveEnded needs before it treats a gesture as a
     * deliberate drag up or down instead of settling by position.
     */
    private int touchSlop;

    /**
     * Uid of the blog shown. onCreate fills it from saved state, then from the "blog_uid" intent
     * extra, and finally from the login uid.
     */
    String blogUid;
    private String loginUid;
    UserInfo userInfo;
    private RequestManager glideManager;
    /**
     * Crops the avatar into a circle; it is applied only to userPic in bindUserInfo.
     */
    private jp.wasabeef.glide.transformations.CropCircleTransformation blurTransform;
    CommonDialog commonDialog;
    private SelectPicDialog selectPicDialog;
    private ProgressDialog progressDialog;
    private UserInfoApi userInfoRequest;
    private View topBar;
    private SlidingTabLayout tabLayout;
    /**
     * Pixel height of the tab strip. It is added to headerHeight to give the helper the touch
     * region it may intercept.
     */
    private int tabsHeight;
    /**
     * Second pager in the top bar that follows the main pager's position, so the collapsed bar
     * shows the current tab's title.
     */
    ViewPager titleViewPager;
    private LinePageIndicator titleIndicator;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private AttentionView titleAttentionButton;
    private ImageView titleBgPic;
    private RelativeLayout guestLayout;
    private TextView emptyText;
    private TextView emptyButton;
    /**
     * Drives the page count of both pager adapters, and null means no pages. bindUserInfo compares
     * it by reference to decide whether to rebuild the pagers.
     */
    protected List<ArticleClass> articleClasses;
    ImageView settingButton;
    ImageView userBgPic;
    ImageView userPic;
    ImageView addVIcon;
    TextView userNick;
    TextView userResume;
    View attentionLayout;
    View fansLayout;
    TextView attentionNum;
    TextView fansNum;
    AttentionView attentionButton;
    /**
     * Created lazily in bindUserInfo only when another user's profile is shown, and shared by both
     * follow buttons.
     */
    AttentionClickListener attentionClickListener;
    View collectionDivider;
    View collectionLayout;
    TextView collectionNum;
    ViewPager viewPager;
    private View header;
    View viewPagerHeader;
    private ViewPagerHeaderHelper headerHelper;
    private TouchCallbackLayout touchCallbackLayout;

    /**
     * Scroll handlers of the child pages, keyed by page position. Child fragments add and remove
     * themselves through onFragmentAttached and onFragmentDetached.
     */
    private SparseArrayCompat<ScrollableListener> scrollableListeners = new SparseArrayCompat<>();
    private Interpolator interpolator = new DecelerateInterpolator();
    /**
     * True when blogUid equals loginUid ignoring case, or when a guest has no blogUid. Decides
     * owner controls versus follow buttons.
     */
    boolean isSelf = false;
    /**
     * Set while a follow request is in flight and passed to both follow buttons so they can show
     * progress.
     */
    boolean isAttentionLoading = false;
    /**
     * Cleared only by the first RESULT_OK for REQUEST_REFRESH, so that first return skips the
     * user-info reload.
     */
    private boolean isFirstResume = true;
    private boolean isGuest = false;

    @Override
    protected List getData(BaseJsonData data) {
        // No RecyclerView list is used here. The user data is drawn by bindUserInfo, and
        // convertData returns null.
        return convertData((DataUserInfo) data);
    }

    @Override
    protected void loadDataFail(boolean isFrist, BaseJsonData data) {
        handleDataFailure(isFrist, (DataUserInfo) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loginUid must be read before blogUid falls back to it, and isGuest must be set before
        // setBlogUid, which reads isGuest when blogUid is empty.
        super.onCreate(savedInstanceState);
        loginUid = BlogApplication.getInstance().getLoginUid();
        if (savedInstanceState != null) {
            blogUid = savedInstanceState.getString("blog_uid");
        } else {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getExtras() != null) {
                blogUid = getActivity().getIntent().getExtras().getString("blog_uid");
            }
        }
        // Example: a signed-in user opening their own tab with no extra gets blogUid = loginUid,
        // so setBlogUid makes isSelf true.
        if (TextUtils.isEmpty(blogUid)) {
            blogUid = loginUid;
        }
        isGuest = AccountManager.getInstance().isGuest();
        setBlogUid(blogUid);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes the onEventMainThread handlers below; the subscription is removed in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("blog_uid", blogUid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Removes the pager, tab and indicator listeners before unsubscribing from EventBus, since
        // those listeners point back into this fragment.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (tabLayout != null) {
            tabLayout.setOnPageChangeListener(null);
        }
        if (titleIndicator != null) {
            titleIndicator.removeListener();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me2;
    }

    @Override
    protected void initView(View root) {
        if (root != null) {
            progressDialog = new ProgressDialog(root.getContext());
            guestLayout = (RelativeLayout) root.findViewById(R.id.user_center_guest);
            emptyText = (TextView) root.findViewById(R.id.common_empty_text);
            emptyButton = (TextView) root.findViewById(R.id.common_empty_btn);
            // Guest empty state: a login prompt whose button opens the login screen.
            emptyText.setText(R.string.home_please_log_in_first);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.home_attention_login, 0, 0);
            emptyButton.setText(R.string.login_ok);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.startLogin(getActivity(), false);

                }
            });
        }

        settingButton = (ImageView) root.findViewById(R.id.btn_setting);
        userBgPic = (ImageView) root.findViewById(R.id.user_bg_pic);
        userPic = (ImageView) root.findViewById(R.id.user_pic);
        userNick = (TextView) root.findViewById(R.id.user_nick);
        userResume = (TextView) root.findViewById(R.id.user_resume);
        fansNum = (TextView) root.findViewById(R.id.fans_num);
        attentionNum = (TextView) root.findViewById(R.id.attention_num);
        addVIcon = (ImageView) root.findViewById(R.id.add_v);
        attentionButton = (AttentionView) root.findViewById(R.id.btn_user_operation);
        attentionLayout = root.findViewById(R.id.attention_layout);
        fansLayout = root.findViewById(R.id.fans_layout);
        attentionButton.setAddIcon(R.mipmap.icon_white_add);
        attentionButton.setTextColorStatueList(R.color.attention_txt_selecter2);
        attentionButton.setTextSize(12);
        collectionDivider = root.findViewById(R.id.collection_divider);
        collectionLayout = root.findViewById(R.id.collection_layout);
        collectionNum = (TextView) collectionLayout.findViewById(R.id.collection_num);

        topBar = root.findViewById(R.id.top_bar);
        // The header starts expanded, so the top bar starts transparent, and setTopBarAlpha(0)
        // also sets it to GONE.
        setTopBarAlpha(0f);
        titleViewPager = (ViewPager) topBar.findViewById(R.id.title_viewPager);
        titleIndicator = (LinePageIndicator) topBar.findViewById(R.id.indicator);
        titleAttentionButton = (AttentionView) topBar.findViewById(R.id.title_btn_user_operation);
        titleAttentionButton.setAddIcon(R.mipmap.icon_white_add);
        titleAttentionButton.setTextColorStatueList(R.color.attention_txt_selecter2);
        titleAttentionButton.setTextSize(12);
        titleBgPic = (ImageView) topBar.findViewById(R.id.title_user_bg_pic);
        View backButton = topBar.findViewById(R.id.btn_back);
        // Inside MainActivity the back button is hidden; in any other host it finishes that
        // activity.
        if (getActivity() instanceof MainActivity) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        touchCallbackLayout = (TouchCallbackLayout) root.findViewById(R.id.layout);
        header = root.findViewById(R.id.header);
        viewPagerHeader = header.findViewById(R.id.viewpager_header);
        tabLayout = (SlidingTabLayout) root.findViewById(R.id.tabs);
        tabLayout.setCustomTabView(R.layout.fragment_me2_tab_item, R.id.tab_item_text);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);

        swipeRefreshLayout = (TouchSwipeRefreshLayout) root.findViewById(R.id.ptr_layout);
        if (swipeRefreshLayout != null) {
            // Lets the refresh layout consult the touch layout, so pull-to-refresh and header
            // dragging share one gesture stream.
            swipeRefreshLayout.setTouchCallbackLayout(touchCallbackLayout);
        }
        super.initView(root);
    }

    @Override
    protected boolean needInitData() {
        // Returns false only for a guest viewing their own profile (isGuest and isSelf both true);
        // every other combination loads data.
        if (!isGuest || !isSelf)
            return true;
        return false;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    protected BaseRecyclerAdapter obtainRecyclerAdapter() {
        return null;
    }

    @Override
    protected void refresh(boolean refreshMore) {
        // Every refresh reloads the whole profile, whatever the value of refreshMore.
        requestUserInfo();
    }

    protected List convertData(DataUserInfo data) {
        return null;
    }

    @Override
    protected boolean checkData(List list) {
        return false;
    }

    protected void handleDataFailure(boolean isFirst, DataUserInfo data) {
    }

    /**
     * Tells the base class no RecyclerView is used, which is why initRecyclerView is empty and
     * obtainRecyclerAdapter returns null.
     */
    @Override
    protected boolean needRecyclerView() {
        return false;
    }

    /**
     * Fills the screen before the network answers, and only for the owner's own profile. A guest
     * gets the login prompt; a signed-in owner gets the cached user info and cached class list,
     * bound with fromNet false so nothing is saved back.
     */
    private void loadInitialData() {
        if (isSelf) {
            if (isGuest) {
                setGuestMode(true);
            } else {
                UserInfo userInfo1 = UserInfoCache.getInstance().getUserInfo();
                if (userInfo1 != null) {
                    bindUserInfo(userInfo1, isSelf ? ArticleClassCache.load() : null, false);
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Glide, the circle transform, the request object, the touch slop and the tab height must
        // all exist before any drag or bind happens.
        final FragmentActivity activity = getActivity();
        glideManager = Glide.with(activity);
        BitmapPool bitmapPool = Glide.get(activity).getBitmapPool();
        blurTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(bitmapPool);
        userInfoRequest = new UserInfoApi();
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);
        // Two adapters share the child FragmentManager: this one builds the article-list pages,
        // and titlePageAdapter builds title-only pages for the top bar.
        MeFragmentPagerAdapter pagerAdapter = new MeFragmentPagerAdapter(getChildFragmentManager(), false);
        headerHelper = new ViewPagerHeaderHelper(activity, this);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setHeaderHelper(headerHelper);
            swipeRefreshLayout.setViewPagerAdapter(pagerAdapter);
        }
        // 标题的ViewPager
        MeFragmentPagerAdapter titlePageAdapter = new MeFragmentPagerAdapter(getChildFragmentManager(), true);
        // 标题的ViewPager的adapter
        titleViewPager.setAdapter(titlePageAdapter);
        // On every scroll of the main pager, the title pager jumps to the reported position, which
        // is the left page while a swipe is in progress.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                titleViewPager.setCurrentItem(position);
            }

        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        touchCallbackLayout.setTouchEventListener(this);
        // ViewPager的adapter
        viewPager.setAdapter(pagerAdapter);
        // 下面的标题
        titleIndicator.setViewPager(viewPager);
        // The tab strip and the title indicator follow the main pager. Picking a tab also moves
        // the indicator, through the listener below.
        tabLayout.setViewPager(viewPager);
        tabLayout.setTabClick(this);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                titleIndicator.setCurrentItem(position);
            }
        });
        // Cached data is bound before the header is measured, so the measured height includes the
        // cached text.
        loadInitialData();

        scheduleHeaderLayout();
    }

    // Re-measures the header shortly after layout so the scroll range matches its height
    private void scheduleHeaderLayout() {
        // The 40 ms delay lets a layout pass finish so the measured height is real. Passing back
        // the same LayoutParams makes the view request a new layout.
        viewPagerHeader.postDelayed(new Runnable() {
            @Override
            public void run() {
                headerHeight = viewPagerHeader.getMeasuredHeight();
                ViewGroup.LayoutParams params = viewPagerHeader.getLayoutParams();
                viewPagerHeader.setLayoutParams(params);
            }
        }, 40L);
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        // Asks the current page's registered handler whether its content is being dragged. If that
        // page has not registered yet, it answers false and the header is left alone.
        final int position = viewPager.getCurrentItem();
        final ScrollableListener scrollListener = scrollableListeners.get(position);
        if (scrollListener == null) {
            return false;
        }
        return scrollListener.isViewBeingDragged(event);
    }

    @Override
    public void onMoveStarted(float y) {

    }

    @Override
    public void onMove(float initialY, float distance) {
        // distance is added to the current translation and the result is clamped. At 0 or above
        // the header snaps open, at -headerHeight or below it snaps shut, and anything between
        // moves it instantly.
        final float currentTranslationY = ViewCompat.getTranslationY(header);
        final float destTranslationY = currentTranslationY + distance;
        if (destTranslationY >= 0) {
            expandHeader(0L);
        } else if (destTranslationY <= -headerHeight) {
            collapseHeader(0L);
        } else {
            // Example: headerHeight 400, current -100, distance -100 gives dest -200, alpha
            // (400-200)/400 = 0.5, the pager at 200, and top bar alpha 0.5. The pager is always
            // placed at dest + headerHeight so it stays directly under the header.
            final float alpha = (headerHeight + destTranslationY) / headerHeight;
            ViewCompat.animate(header).translationY(destTranslationY).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(destTranslationY + headerHeight).setDuration(0).start();
            setTopBarAlpha(1 - alpha);
        }
    }

    @Override
    public void onMoveEnded(boolean isFling, float v) {
        // Settles a header that was left partly open. A fully open or fully shut header (0 or
        // -headerHeight) is left untouched.
        final float currentY = ViewCompat.getTranslationY(header);
        if (currentY != 0 && currentY != -headerHeight) {
            final long duration;

            // initial minus last below -touchSlop means the finger ended lower than it started, so
            // the header opens. Above touchSlop means it moved up, so the header closes.
            if ((headerHelper.getInitialMotionY() - headerHelper.getLastMotionY()) < -touchSlop) {
                duration = computeScrollDuration(true, currentY, isFling, v);
                expandHeader(duration);
            } else if ((headerHelper.getInitialMotionY() - headerHelper.getLastMotionY()) > touchSlop) {
                duration = computeScrollDuration(false, currentY, isFling, v);
                collapseHeader(duration);
            } else {
                // Within the slop, the nearer end wins. Example: headerHeight 400 and currentY
                // -150 gives -150 > -200, so it expands.
                if (currentY > -headerHeight / 2F) {
                    duration = computeScrollDuration(true, currentY, isFling, v);
                    expandHeader(duration);
                } else {
                    duration = computeScrollDuration(false, currentY, isFling, v);
                    collapseHeader(duration);
                }
            }
        }
    }

    /**
     * A fling's duration is the remaining distance divided by the speed in pixels per millisecond,
     * times SPEED_FACTOR, capped at ANIMATION_DURATION. A drag without a fling always uses the
     * cap.
     */
    private long computeScrollDuration(boolean isExpand, float currentY, boolean isFling, float v) {
        final long duration;
        if (isFling) {
            final float remainHeight;
            if (isExpand) {
                // Example: expanding with headerHeight 400 and currentY -100 leaves 300 px. At v =
                // 3000 px/s that is 3 px/ms, so 100 ms, times 1.5 gives 150 ms. A zero velocity
                // gives an infinite time, which casts to Long.MAX_VALUE and is then capped at 300.
                remainHeight = Math.abs(headerHeight) - Math.abs(currentY);
            } else {
                remainHeight = Math.abs(currentY);
            }
            final float time = remainHeight / (Math.abs(v) / 1000);
            duration = (long) (time * SPEED_FACTOR);
            if (duration > ANIMATION_DURATION) {
                return ANIMATION_DURATION;
            }
        } else {
            duration = ANIMATION_DURATION;
        }
        return duration;
    }

    /**
     * The argument is used as the animation duration. The header moves fully up, the pager moves
     * to the top, the bar becomes opaque, and the helper is told the header is closed so later
     * touches are read correctly.
     */
    private void collapseHeader(long delay) {
        ViewCompat.animate(header).translationY(-headerHeight).setDuration(delay).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(0).setDuration(delay).setInterpolator(interpolator).start();
        setTopBarAlpha(1f);
        headerHelper.setHeaderExpand(false);
    }

    private void expandHeader(long delay) {
        // Mirror of collapseHeader: the header returns to 0 and the pager returns to headerHeight
        // below it.
        ViewCompat.animate(header).translationY(0f).setDuration(delay).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(headerHeight).setDuration(delay).setInterpolator(interpolator).start();
        setTopBarAlpha(0f);
        headerHelper.setHeaderExpand(true);
    }

    private void setTopBarAlpha(float alpha) {
        // The alpha change is applied at once. An alpha of exactly 0 also sets GONE, so the hidden
        // bar takes no touches and no layout space.
        ViewCompat.animate(topBar).alpha(alpha).setDuration(0).start();
        if (alpha == 0) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFragmentAttached(ScrollableListener listener, int position) {
        // Child pages register by position, so isViewBeingDragged can find the current page's
        // handler.
        scrollableListeners.put(position, listener);
    }

    @Override
    public void onFragmentDetached(ScrollableListener listener, int position) {
        scrollableListeners.remove(position);
    }

    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent event) {
        // Only touches inside the combined tab and header height may be taken over for header
        // dragging.
        return headerHelper.onLayoutInterceptTouchEvent(event, tabsHeight + headerHeight);
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent event) {
        return headerHelper.onLayoutTouchEvent(event);
    }

    @Override
    public void tabClick(int position, boolean isTabSeleted) {
        // Only a tap on the tab that is already selected acts: it scrolls the visible page to the
        // top and refreshes it. primaryFragment is tracked by setPrimaryItem.
        if (isTabSeleted) {
            final PagerAdapter apter = viewPager.getAdapter();
            if (apter instanceof MeFragmentPagerAdapter) {
                final MeFragmentPagerAdapter pagerAdapter = (MeFragmentPagerAdapter) apter;
                if (pagerAdapter.primaryFragment != null) {
                    pagerAdapter.primaryFragment.smoothScrollToTop();
                    pagerAdapter.primaryFragment.refresh();
                }
            }
        }
    }

    /**
     * Click handler for both follow buttons. A guest is sent to login. An already-followed user
     * gets the unfollow confirmation. Otherwise a follow request goes out, and every outcome
     * clears the loading flag, redraws the buttons and hides progress.
     */
    class AttentionClickListener implements View.OnClickListener {
        private boolean isAttentioned;

        private AttentionClickListener() {
        }

        public void setAttentionState(boolean attentioned) {
            // Kept in step with userInfo by updateAttentionButtons.
            isAttentioned = attentioned;
        }

        @Override
        public void onClick(View v) {
            if (AccountManager.getInstance().isGuest()) {
                ActivityLauncher.startLogin(getActivity(), false);
            } else {
                AttentionView attentionView = (AttentionView) v;
                if (isAttentioned) {
                    showCancelAttentionDialog(userInfo);
                } else {
                    attentionView.showProgress(true);
                    MeFragment2.this.isAttentionLoading = true;
                    // The listener tag includes blogUid. The request passes 1 here, while the
                    // unfollow dialog passes 0.
                    new AttentionApi().request(new BaseOldListener("Attention" + MeFragment2.this.blogUid) {

                        @Override
                        public void onResponse(BaseData response) {
                            MeFragment2.this.isAttentionLoading = false;
                            if (response != null) {
                                if (response.getCode() == Code.A00000) {
                                    // Only a success code marks the user as followed. Any other
                                    // code shows the server message, and the buttons are redrawn
                                    // either way.
                                    userInfo.setAttention(true);
                                } else {
                                    ToastUtils.showShort(BlogApplication.getInstance(), response.getMessage());
                                }
                            }
                            updateAttentionButtons();
                            refreshOnUiThread();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            MeFragment2.this.isAttentionLoading = false;
                            updateAttentionButtons();
                            refreshOnUiThread();
                        }
                    }, MeFragment2.this.blogUid, 1);
                }
            }

        }

    }

    /**
     * Pager adapter for both pagers. In titleMode each page is a TitlePageFragment with the tab's
     * title. Otherwise page 0 is the all-articles list and page i is the class at index i-1, so 3
     * classes give 4 pages and page 2 shows class index 1.
     */
    public class MeFragmentPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private boolean titleMode;
        public BaseRecyclerFragment primaryFragment;

        public MeFragmentPagerAdapter(FragmentManager fm, boolean titleMode) {
            super(fm);
            this.titleMode = titleMode;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object instanceof BaseRecyclerFragment) {
                // Remembers the page currently on screen, so tabClick can scroll and refresh it.
                primaryFragment = (BaseRecyclerFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int i) {
            if (titleMode) {
                return TitlePageFragment.newInstance(getPageTitle(i));
            } else if (i == 0) {
                return AllArticleListFragment.newInstance(i, MeFragment2.this, blogUid, userInfo);
            } else {
                return ClassArticleListFragment.newInstance(i, MeFragment2.this, blogUid,
                        articleClasses.get(i - 1).getClass_id(), userInfo);
            }
        }

        @Override
        public int getCount() {
            // The extra page is the all-articles tab. A null class list yields no pages at all,
            // not even that tab.
            return articleClasses == null ? 0 : articleClasses.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            if (position == 0) {
                title = getResources().getString(R.string.article_all);
            } else {
                String className = articleClasses.get(position - 1).getClass_name();
                // Class names are shown as HTML, and an empty name becomes an empty title.
                title = TextUtils.isEmpty(className) ? "" : Html.fromHtml(className);
            }
            return title;
        }

    }

    /**
     * Main drawing path, used with cached data and with network results. changed compares list
     * references, so any newly parsed list rebuilds the pagers even when its contents match.
     */
    final void bindUserInfo(UserInfo userInfo, List<ArticleClass> articleClasses, boolean fromNet) {
        this.userInfo = userInfo;
        boolean changed = articleClasses != this.articleClasses;
        this.articleClasses = articleClasses;
        // Only the owner's class list from the network is written to the cache.
        if (isSelf && fromNet) {
            ArticleClassCache.save(articleClasses);
        }
        if (changed) {
            int position = viewPager.getCurrentItem();
            // getCount already reflects the new list. If the old page index now equals the count,
            // it steps back one: on index 3 with classes cut to 2, the count is 3, so index 2.
            if (titleViewPager.getAdapter().getCount() == position) {
                position--;
            }
            titleViewPager.getAdapter().notifyDataSetChanged();
            // Setting the same adapter again recreates the pages. The tab strip is re-bound, and
            // the old page is restored after 40 ms, once the new pages exist.
            viewPager.setAdapter(viewPager.getAdapter());
            tabLayout.setViewPager(viewPager);
            final int selIndex = position;
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(selIndex, false);
                }
            }, 40L);
            titleIndicator.notifyDataSetChanged();
        }
        final FragmentActivity mActivity = getActivity();
        // Owner-only controls: the settings button and the favourites entry. Both screens return
        // with REQUEST_REFRESH.
        if (isSelf) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SettingsActivity.class);
                    startActivityForResult(intent, REQUEST_REFRESH);
                }
            });
            collectionDivider.setVisibility(View.VISIBLE);
            collectionLayout.setVisibility(View.VISIBLE);
        }
        if (this.userInfo != null) {
            loadBackgroundImages();
            // The stored avatar timestamp is used as a Glide signature, so a new timestamp makes
            // Glide treat the avatar as a new cache entry and fetch it again.
            long time = AppConfig.getAvatarTimestamp();
            glideManager.load(this.userInfo.getUser_pic_big())
                    .placeholder(R.mipmap.icon_user_pic_default)
                    .signature(new MediaStoreSignature("image/*", time, 0))
                    .bitmapTransform(blurTransform)
                    .dontAnimate()
                    .into(userPic);
            userNick.setText(this.userInfo.getUser_nick());
            String resume = this.userInfo.getResume();
            if (TextUtils.isEmpty(resume)) {
                userResume.setVisibility(View.GONE);
            } else {
                userResume.setText(resume);
                userResume.setVisibility(View.VISIBLE);
            }

            // 关注数和粉丝数
            updateAttentionCount();
            fansNum.setText(NumberUtils.formatCount(this.userInfo.getAttention_by_count()));

            // 会员
            if (this.userInfo.getVip_type() == 1) {
                addVIcon.setImageResource(R.mipmap.vip_yellow_icon);
            } else if (this.userInfo.getVip_type() == 2) {
                addVIcon.setImageResource(R.mipmap.vip_blue_icon);
            }

            userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalInfoActivity.start(getActivity(), isSelf, MeFragment2.this.userInfo);
                }
            });

            // 自己或其他人的信息界面不同
            if (isSelf) {
                collectionNum.setText(NumberUtils.formatCount(this.userInfo.getFav_count()));
                collectionLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = CollectionActivity.newIntent(mActivity);
                        startActivityForResult(intent, REQUEST_REFRESH);
                    }
                });
                attentionButton.setVisibility(View.GONE);
                titleAttentionButton.setVisibility(View.GONE);
                userBgPic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSelectPicDialog();
                    }
                });
            } else {
                attentionButton.setVisibility(View.VISIBLE);
                titleAttentionButton.setVisibility(View.VISIBLE);
                // The listener is created once and reused, and it must exist before
                // updateAttentionButtons reads it.
                if (attentionClickListener == null) {
                    attentionClickListener = new AttentionClickListener();
                }
                updateAttentionButtons();
            }

            attentionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityLauncher.startAttentionList(mActivity, isSelf, blogUid);
                }
            });

            fansLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityLauncher.startFansList(mActivity, isSelf, blogUid);
                }
            });
            // Text and visibility may have changed the header's size, so it is measured again.
            scheduleHeaderLayout();
        } else {
            // Without user info, only the images are reset to defaults, and the text views keep
            // whatever they showed before.
            userPic.setImageResource(R.mipmap.icon_user_pic_default);
            userBgPic.setImageResource(R.mipmap.user_center_header_bg);
            titleBgPic.setImageResource(R.mipmap.user_center_header_bg);
        }
    }

    private void requestUserInfo() {
        // On a network error, the cached user info is shown, along with the cached classes when
        // viewing one's own profile.
        userInfoRequest.request(new RequestListener<DataUserInfo>(TAG) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // 读取缓存
                final List<ArticleClass> classes = isSelf ? ArticleClassCache.load() : null;
                bindUserInfo(UserInfoCache.getInstance().getUserInfo(), classes, false);
            }

            @Override
            public void onResponse(DataUserInfo data) {
                // onPairChanged has an empty body.
                onPairChanged("user_info", data.toString());
                if (data.getCode() == Code.A00000) {
                    // Only the logged-in user's own data is written to the user cache and the
                    // account manager; another user's profile is only displayed.
                    if (BlogApplication.getInstance().getLoginUid().equals(data.getData().getBlog_uid())) {
                        UserInfoCache.getInstance().saveUserInfo(data.getData());
                        AccountManager.getInstance().updateUserInfo(data);
                    }
                    bindUserInfo(data.getData(), data.getClassList(), true);
                } else {
                    // A failure with no message goes down the error path, which binds cached data.
                    // A failure with a message only shows it and returns before refreshOnUiThread.
                    if (TextUtils.isEmpty(data.getMessage())) {
                        onErrorResponse(null);
                    } else {
                        ToastUtils.showShort(getActivity(), data.getMessage());
                    }
                    return;
                }
                refreshOnUiThread();
            }
        }, loginUid, blogUid);
    }

    private void onPairChanged(String key, String value) {
    }

    private void showCancelAttentionDialog(final UserInfo userInfo) {
        // The dialog is built once, and its message with the nickname is set only at that point.
        // The click listener is replaced on every call, so it uses the current userInfo.
        if (commonDialog == null) {
            commonDialog = new CommonDialog(getActivity());
            commonDialog.setMessage(getResources().getString(R.string.dialog_cancel_attention_title, userInfo.getUser_nick()));
        }
        commonDialog.setClickCallbackListener(new CommonDialog.CommonDialogClickListener() {

            @Override
            public void onRightButtonClicked(View v) {
                commonDialog.dismiss();
                // Unfollow request (0, where following passes 1). Success marks the user as
                // unfollowed and redraws the buttons. A failure with no message is sent to the
                // listener's own onErrorResponse.
                new AttentionApi().request(new BaseOldListener("cancel" + MeFragment2.this.blogUid) {
                    @Override
                    public void onResponse(BaseData response) {
                        if (response != null) {
                            if (response.getCode() == Code.A00000) {
                                userInfo.setAttention(false);
                                updateAttentionButtons();
                            } else if (TextUtils.isEmpty(response.getMessage())) {
                                onErrorResponse(null);
                            } else {
                                ToastUtils.showShort(getActivity(), response.getMessage());
                            }
                        }
                    }

                }, blogUid, 0);
            }

            @Override
            public void onLeftButtonClicked(View v) {
                commonDialog.dismiss();
            }
        });
        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    final void updateAttentionButtons() {
        // Copies userInfo's follow state into the shared listener and both buttons, so the header
        // and top-bar buttons always agree. Needs userInfo and attentionClickListener to be set.
        attentionClickListener.setAttentionState(userInfo.isAttention());
        attentionButton.setOnClickListener(attentionClickListener);
        attentionButton.setAttention(userInfo.isAttention(), isAttentionLoading);
        attentionButton.setSelected(userInfo.isAttention());
        titleAttentionButton.setOnClickListener(attentionClickListener);
        titleAttentionButton.setAttention(userInfo.isAttention(), isAttentionLoading);
        titleAttentionButton.setSelected(userInfo.isAttention());
        LogUtils.debug(TAG, "setAttention = " + userInfo.isAttention());
    }

    final void showSelectPicDialog() {
        if (selectPicDialog == null) {
            selectPicDialog = new SelectPicDialog(getActivity());
        }

        selectPicDialog.setClickCallbackListener(new SelectPicDialog.ClickCallbackListener() {

            @Override
            public void onRightButtonClicked(View v) {
                // Request codes 100 (camera) and 101 (photo picker) are the ones onActivityResult
                // checks.
                CameraUtils.takePhoto(getActivity(), 100);
                selectPicDialog.dismiss();
            }

            @Override
            public void onLeftButtonClicked(View v) {
                PhotoSelector.start(getActivity(), 101);
                selectPicDialog.dismiss();
            }
        });
        if (!selectPicDialog.isShowing()) {
            selectPicDialog.show();
        }

    }

    private void updateAttentionCount() {
        attentionNum.setText(NumberUtils.formatCount(userInfo.getAttention_count()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 with RESULT_OK uploads the captured file. 101 expects the picker to answer with
        // result code 101 and uploads the first chosen photo. The selection is cleared after a 101
        // request whatever the result.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                uploadAvatar(CameraUtils.IMAGE_FILE_ABSOLUTELY_PATH);
                PhotoSelector.clear();
            }
        } else if (requestCode == 101) {
            if (resultCode == 101) {
                ArrayList<String> mResultList = PhotoSelector.selectedPhotos;
                if (mResultList.size() > 0) {
                    uploadAvatar(mResultList.get(0));
                }
            }
            PhotoSelector.clear();
        } else if (requestCode == REQUEST_REFRESH) {
            // A return from settings or favourites updates the follow count at once. The first
            // such return skips the reload and later returns reload the profile.
            if (Activity.RESULT_OK == resultCode) {
                updateAttentionCount();
                if (!isFirstResume) {
                    requestUserInfo();
                }
                if (isFirstResume) {
                    isFirstResume = false;
                }
            }
        }
    }

    /**
     * Shows the progress dialog and uploads the file as "tmp.jpg". A success records the upload
     * time under the user's blog uid; a null response is sent to the error path. Both callbacks
     * end in refreshOnUiThread, which hides progress.
     */
    private void uploadAvatar(String path) {
        showProgress();
        try {
            AvatarUploadApi.upload(new BaseOldListener(TAG) {

                @Override
                public void onResponse(BaseData response) {
                    if (response == null) {
                        onErrorResponse(null);
                    } else {
                        if (response.getCode() == Code.A00000) {
                            UserInfoCache.getInstance().setAvatarUpdateTime(userInfo.getBlog_uid(), System.currentTimeMillis());
                        } else {
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                ToastUtils.showShort(getActivity(), response.getMessage());
                            }
                        }
                    }
                    refreshOnUiThread();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    refreshOnUiThread();
                }
            }, new File(path), "", "tmp.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network callbacks may not run on the main thread. The dialog is hidden on the UI thread, and
     * only while the fragment can update its UI and is still attached.
     */
    final void refreshOnUiThread() {
        if (canUpdateUI() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The same background URL fills both the header and the top-bar image, so the collapsed bar
     * matches the header.
     */
    final void loadBackgroundImages() {
        String backgroundUrl = userInfo.getUser_bgpic();
        glideManager.load(backgroundUrl)
                .placeholder(R.mipmap.user_center_header_bg)
                .dontAnimate()
                .into(userBgPic);
        glideManager.load(backgroundUrl)
                .placeholder(R.mipmap.user_center_header_bg)
                .dontAnimate()
                .into(titleBgPic);
    }

    /**
     * EventBus calls this on the main thread because of its method name. Login switches off guest
     * mode, recomputes isSelf and reloads. An avatar change reloads. A nickname change patches the
     * owner's local copy. A follow-count change adjusts the owner's count by one.
     */
    public void onEventMainThread(final BlogEvent event) {
        if (event != null) {
            switch (event.eventType) {
                case TYPE_LOGIN:
                    isGuest = false;
                    loginUid = BlogApplication.getInstance().getLoginUid();

                    // A blogUid already set for another user's profile is kept; only an empty one
                    // is replaced by the new login uid.
                    if (TextUtils.isEmpty(blogUid)) {
                        blogUid = loginUid;
                    }
                    setBlogUid(blogUid);
                    setGuestMode(isGuest);
                    loadInitialData();
                    refresh();
                    break;
                case TYPE_CHANGE_USER_AVATAR:
                    refresh();
                    break;
                case TYPE_CHANGE_USER_NICK:
                    if (isSelf && userInfo != null) {
                        userInfo.setUser_nick((String) event.data);
                        userNick.setText(userInfo.getUser_nick());
                    }
                    break;
                case TYPE_ATTENTION_NUM_CHANGE:
                    if (canUpdateUI() && isSelf && event.data instanceof AttentionNumData) {
                        AttentionNumData data = (AttentionNumData) event.data;
                        changeAttentionCount(data.isIncrease());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Matching ignores case. An empty uid makes isSelf true only for a guest; otherwise isSelf
     * keeps its previous value.
     */
    private void setBlogUid(String blogUid) {
        this.blogUid = blogUid;
        if (!TextUtils.isEmpty(this.blogUid)) {
            isSelf = this.blogUid.equalsIgnoreCase(loginUid);
        } else if (isGuest) {
            isSelf = true;
        }
    }

    private void setGuestMode(boolean isGuestMode) {
        // Guest mode shows the login prompt and turns off pull-to-refresh; leaving it reverses
        // both.
        guestLayout.setVisibility(isGuestMode ? View.VISIBLE : View.GONE);
        mSwipeToRefreshHelper.setRefreshEnabled(!isGuestMode);
    }

    public void changeAttentionCount(boolean isIncrease) {
        if (userInfo != null) {
            // Adds or removes one follow (10 becomes 11 or 9), writes the result to the user
            // cache, and redraws the count.
            int value = isIncrease ? 1 : -1;
            int count = userInfo.getAttention_count() + value;
            userInfo.setAttention_count(count);
            UserInfoCache.getInstance().saveUserInfo(userInfo);
            updateAttentionCount();
        }
    }

    /**
     * update favourite count
     */
    public void onEventMainThread(FavouriteChange event) {
        if (canUpdateUI() && isSelf) {
            updateFavouriteCount(event);
        }
    }

    /**
     * With isAllCountUpdate, favouriteIncrement holds the new total, and an unchanged total
     * returns without saving. Otherwise it is a delta: 5 plus -1 gives 4. The count is shown as
     * plain digits, not through NumberUtils.formatCount.
     */
    private void updateFavouriteCount(FavouriteChange event) {
        if (userInfo != null) {
            if (event.isAllCountUpdate) {
                if (event.favouriteIncrement == userInfo.getFav_count()) {
                    // return if data not changed
                    return;
                } else {
                    userInfo.setFav_count(event.favouriteIncrement);
                }
            } else {
                int favCount = userInfo.getFav_count() + event.favouriteIncrement;
                userInfo.setFav_count(favCount);
            }
            collectionNum.setText(String.valueOf(userInfo.getFav_count()));
            UserInfoCache.getInstance().saveUserInfo(userInfo);
        }
    }

}
