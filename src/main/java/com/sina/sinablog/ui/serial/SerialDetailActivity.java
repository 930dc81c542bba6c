/*
 * Shows one serial: it loads the serial's detail, binds it into a list header, then pages its
 * article list into the same ListView by cursor, and lets the reader follow, share, sort, resume
 * reading or, for the author, write and edit. loadDetail runs first; its success binds the header,
 * settles sequencePositive and calls requestIndex, whose responses advance endMark and sortOrder.
 * Scrolling drives the next page request and the fade of the toolbar, status bar and pinned index
 * bar. EventBus events about reading progress, order and refresh change shared fields, and some of
 * their effects wait for onResume; onPause saves a changed order.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.MainViewPanel;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.database.SerialArticleReadDb;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionStateSerialEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.SerialAttentionEvent;
import com.sina.sinablog.models.event.SerialDetailRefreshEvent;
import com.sina.sinablog.models.event.SerialReadEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialDetail;
import com.sina.sinablog.models.jsondata.serial.DataSerialFollow;
import com.sina.sinablog.models.jsondata.serial.DataSerialIndex;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.serial.SerialDetail;
import com.sina.sinablog.models.jsonui.serial.SerialIndex;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialArticleListRequest;
import com.sina.sinablog.network.serial.SerialDetailRequest;
import com.sina.sinablog.network.serial.SerialFollowRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.attentionfans.AttentionFansListActivity;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.BitmapBlur;
import com.sina.sinablog.util.statusbar.StatusBarUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Serves as the click listener for the header and bottom controls registered in findViewById, and
 * as the share dialog listener that receives the chosen share target.
 */
public class SerialDetailActivity extends BaseActivity implements View.OnClickListener, ShareDialog.ShareDialogListener {

    /**
     * Intent keys; initData reads all three from the bundle it receives, and the author uid and
     * serial id then scope every request, database read and event filter on this screen.
     */
    public static final String EXTRA_AUTHOR_UID = "serial_author_uid";
    public static final String EXTRA_SERIAL_ID = "serial_id";
    public static final String EXTRA_FROM_WHERE = "from_where";

    public static final int DEFAULT_SORT_FLAG = 0;

    private static final String TAG = SerialDetailActivity.class.getSimpleName();
    /**
     * Number of articles asked for per index request; the scroll listener asks for the next page
     * once the last visible row comes within five rows of the adapter's end.
     */
    private static final int PAGE_SIZE = 15;

    private TextView titleCenterView;
    private SwipeRefreshLayout refreshLayout;
    private ListView indexList;
    /**
     * Real index adapter; it is null until the first page arrives after each reload, and the
     * scroll listener, item clicks and refreshIndex all check for that before using it.
     */
    private SerialIndexAdapter indexAdapter;

    private View bottomDivider;
    private TextView blankTipView;
    private TextView classificationView, updateContentView;
    private TextView indexCountView, indexTopView, indexCountTopView;
    private TextView readCountView, followerCountView;
    private TextView titleView, authorView, descView;
    private TextView updateTimeView;
    private TextView sortView, sortTopView;
    private ProgressBar indexLoading;
    private TextView updateStateView, underReviewView;

    private ProgressView followButton, writeButton;

    /**
     * Latest page response only; it is replaced on every successful index request, so it never
     * holds the whole list.
     */
    private SerialIndex serialIndex;
    private SerialDetail serialDetail;
    /**
     * Local reading progress loaded in loadDetail; when present it fills the resume bar and gives
     * a new adapter its read article ids, and when absent the first article of a page is offered
     * instead.
     */
    private SerialArticleReadDb.ReadProgress readRecord;
    /**
     * Request objects are created on first use and then reused for every later call.
     */
    private SerialArticleListRequest indexRequest;
    private SerialDetailRequest detailRequest;
    private SerialFollowRequest followRequest;

    /**
     * True while an index page is in flight; it stops the scroll listener from sending a second
     * request and, in refreshIndex, tells a restart that a page may still arrive.
     */
    private boolean indexRequesting;
    /**
     * Set after each page when the adapter holds as many articles as the server's article count;
     * once true, a reorder is done in memory instead of by reloading.
     */
    private boolean allIndexLoaded;
    /**
     * Set by refreshIndex when a restart must replace rows already shown; the next successful page
     * clears the adapter first, adds its rows, scrolls the index title under the pinned bar, then
     * resets the flag.
     */
    private boolean scrollToTopPending;

    private View blankLayout, serialBottom;
    private ImageView detailCover;
    private TextView blankTextView;
    private ImageView blankImage;
    private View blurMask;
    private View roundCornerFrame;

    private TextView readButton;
    private View contentLayout;
    private View indexIndicator;
    private MainViewPanel mainPanel;
    private View indexTitleLayout, indexTitleLayoutTop;
    private View indexTitleLayoutTopView, dividerTop;
    private View indexIndicatorTop;

    private String serialId, authorUid;
    private String fromWhere;
    private ShareDialog shareDialog;
    /**
     * True from the start of a detail request until its callback; it keeps the scroll listener
     * from paging while the header is being rebuilt.
     */
    private boolean detailLoading;
    private LinearLayout mainLayout;
    private TextView latestReadTipView, latestReadArticleView;
    /**
     * Theme id from applyTheme; 0 selects day resources, and any other value picks the night
     * variants wherever a drawable is chosen by theme == 0.
     */
    private int theme;
    /**
     * Set only when the user flips the order with a sort button; onPause then saves
     * sequencePositive for this serial and clears the flag.
     */
    private boolean orderChanged = false;
    /**
     * Set when a SerialReadEvent reports a different order; onResume then clears it and reorders
     * or reloads the index.
     */
    private boolean sequenceChanged = false;
    /**
     * Set by a matching SerialDetailRefreshEvent; onResume then reloads the detail and rebuilds
     * the index from its first page.
     */
    private boolean needRefresh;

    private View detailCoverFrame;
    private View divider1, divider2;
    /**
     * Chosen in applyTheme and drawn left of the title when the serial is recommended, so the
     * theme must be applied before bindSerialDetail runs.
     */
    private int recommendIcon;
    /**
     * Null until known: it comes from the saved preference in initData, else from the serial's own
     * sort in the detail response. requestIndex sends 1 for true and 2 for false, and the sort
     * buttons ignore clicks while it is null.
     */
    private Boolean sequencePositive; // positive 顺序

    /**
     * fullDesc is the trimmed description, perhaps with a newline appended; shortDesc stays null
     * unless the description needs more than two lines, and the description click toggles between
     * the two.
     */
    private String shortDesc, fullDesc;
    /**
     * Cursor for the index request: 0 asks for the first page, and each successful page stores the
     * server's end mark for the next call. A 0 value also tells the success callback that an empty
     * page means an empty serial.
     */
    private long endMark = 0;
    /**
     * Sent with endMark; it is "up" for a first page and becomes "down" after any page succeeds,
     * and every restart sets it back to "up".
     */
    private String sortOrder = "up";
    private ImageView coverBlur, descExpandIcon;

    /**
     * Created in initData if absent; it handles every share except the Weibo one and receives
     * share activity results.
     */
    public ShareManager shareHelper;
    private View contentContainer;
    /**
     * Follower count shown on followerCountView; set from the detail and moved by one after each
     * successful follow or unfollow.
     */
    private int attentionCount;
    private TextView serialIndexLabel;
    private MenuItem menuRootItem;
    private MenuItem shareItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_serial_detail;
    }

    @Override
    protected void findViewById() {
        // The pull-to-refresh indicator stops 68dp below the toolbar and system status bar; e.g.
        // at density 3 with a 168px toolbar and a 72px status bar, that is 204 + 168 + 72 = 444px.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setProgressViewEndTarget(true, dpToPx(this,68) +
                this.getResources().getDimensionPixelOffset(R.dimen.toolbar_height) +
                this.getResources().getDimensionPixelSize(
                                this.getResources().getIdentifier(
                                        "status_bar_height",
                                        "dimen",
                                        "android"
                                )
                )
                );
        // Faded in to full alpha by bindSerialDetail or by a failed detail request.
        contentContainer = findViewById(R.id.content_container);

        indexList = (ListView) findViewById(R.id.index_list);
        indexTitleLayoutTopView = findViewById(R.id.detail_index_title_layout_top);
        indexTitleLayoutTop = findViewById(R.id.detail_index_title_layout_top);
        indexTitleLayoutTop.setOnClickListener(this);
        indexCountTopView = (TextView) findViewById(R.id.serial_index_count_top);
        indexTopView = (TextView) findViewById(R.id.serial_index_top);
        indexIndicatorTop = findViewById(R.id.index_indicator_top);
        dividerTop = findViewById(R.id.divider_top);
        // The pinned copy of the index title starts hidden; the scroll listener shows it once the
        // header's own index title scrolls under the toolbar.
        indexTitleLayoutTop.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indexTitleLayoutTop.getLayoutParams();
        // Pins the bar just below the toolbar, adding the system status bar height only when
        // statusBarPHAccessible is set; the scroll listener and both scroll-to-index paths
        // subtract this same margin, so they stay in step with it.
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + (statusBarPHAccessible ? getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android")) : 0);

        latestReadTipView = (TextView)findViewById(R.id.detail_latest_read_tip);
        latestReadArticleView = (TextView)findViewById(R.id.detail_latest_read_article);
        bottomDivider = findViewById(R.id.bottom_divider);
        readButton = (TextView) findViewById(R.id.detail_read);
        readButton.setOnClickListener(this);
        serialBottom = findViewById(R.id.serial_bottom);
        // The header holds the cover, title, counts, description, latest update and index title;
        // it scrolls as list position 0, so item positions run one ahead of adapter positions.
        View headerView = View.inflate(this, R.layout.activity_serial_detail_header, null);
        coverBlur = (ImageView) headerView.findViewById(R.id.cover_blur);
        blurMask = headerView.findViewById(R.id.blur_mask);
        detailCover = (ImageView) headerView.findViewById(R.id.detail_cover);
        roundCornerFrame =  headerView.findViewById(R.id.round_corner_frame);
        detailCoverFrame = headerView.findViewById(R.id.detail_cover_frame);
        mainLayout = (LinearLayout) headerView.findViewById(R.id.detail_main_layout);
        titleView = (TextView) headerView.findViewById(R.id.detail_title);
        underReviewView = (TextView) headerView.findViewById(R.id.under_review);
        authorView = (TextView) headerView.findViewById(R.id.detail_author);
        authorView.setOnClickListener(this);
        descView = (TextView) headerView.findViewById(R.id.detail_desc);
        updateTimeView = (TextView) headerView.findViewById(R.id.detail_update_time);

        updateContentView = (TextView) headerView.findViewById(R.id.detail_update_content);
        updateStateView = (TextView) headerView.findViewById(R.id.detail_update_state);
        readCountView = (TextView) headerView.findViewById(R.id.detail_read_count);

        followerCountView = (TextView) headerView.findViewById(R.id.detail_follower_count);
        followerCountView.setOnClickListener(this);

        classificationView = (TextView) headerView.findViewById(R.id.detail_classification);
        classificationView.setOnClickListener(this);

        indexTitleLayout = headerView.findViewById(R.id.detail_index_title_layout);
        indexCountView = (TextView) headerView.findViewById(R.id.serial_index_count);
        sortView = (TextView) headerView.findViewById(R.id.serial_index_sort);
        sortTopView = (TextView) findViewById(R.id.serial_index_sort_top);
        descExpandIcon = (ImageView) headerView.findViewById(R.id.detail_desc_exect);
        followButton = (ProgressView) headerView.findViewById(R.id.detail_follow);
        writeButton = (ProgressView) headerView.findViewById(R.id.detail_write);
        divider1 = headerView.findViewById(R.id.divider1);
        divider2 = headerView.findViewById(R.id.divider2);
        blankTipView = (TextView) headerView.findViewById(R.id.content_blank_tip);
        indexLoading = (ProgressBar) headerView.findViewById(R.id.index_loading);
        contentLayout = headerView.findViewById(R.id.serial_content_layout);
        serialIndexLabel = (TextView) headerView.findViewById(R.id.serial_index);
        indexIndicator = headerView.findViewById(R.id.index_indicator);
        // 给各部件增加点击事件
        headerView.findViewById(R.id.detail_update_layout).setOnClickListener(this);
        sortView.setOnClickListener(this);
        sortTopView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        headerView.findViewById(R.id.detail_desc_layout).setOnClickListener(this);

        // Added here, before loadDetail or requestIndex sets any adapter on the list.
        indexList.addHeaderView(headerView);
        indexList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last visible list position, header row included, recorded by onScroll for use when
            // scrolling stops.
            int lastVisibleIndex ;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A page is requested only when idle, with no request in flight, a real adapter,
                // articles still missing and no detail reload running. With 15 rows in the adapter
                // the test is lastVisibleIndex > 9, so it fires once position 10 or later is
                // visible; the header row shifts positions by one.
                if (!indexRequesting
                        && indexAdapter != null && !allIndexLoaded && !detailLoading) {
                    if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex > indexAdapter.getCount() - 1 - 5) {
                        requestIndex(authorUid, serialId);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                if ((indexTitleLayout != null) & (view.getChildAt(0) != null)) {
                    // While the header is the first row, its negative top is the scroll distance,
                    // and the pinned bar appears once that distance passes the header index
                    // title's offset minus the pinned margin. Any later first row means the header
                    // is gone, so the bar stays visible.
                    if (firstVisibleItem <= 0) {
                        int scrollY = -view.getChildAt(0).getTop();
                        // The header index title's offset is its own top plus contentLayout's top
                        // plus 180dp; refreshIndex and the page callback use the same sum to
                        // scroll the index into place.
                        int totalHeight = indexTitleLayout.getTop() + contentLayout.getTop() + dpToPx(SerialDetailActivity.this, 180);
                        if (scrollY <= totalHeight - ((RelativeLayout.LayoutParams)indexTitleLayoutTop.getLayoutParams()).topMargin) {
                            indexTitleLayoutTop.setVisibility(View.INVISIBLE);
                        } else {
                            indexTitleLayoutTop.setVisibility(View.VISIBLE);
                        }
                    } else {
                        indexTitleLayoutTop.setVisibility(View.VISIBLE);
                    }

                    // Fade fraction: scroll distance over mainLayout's top, capped at 1, and fixed
                    // at 1 once the header is off screen. E.g. child top -150 with mainLayout top
                    // 300 gives 0.5, so alpha (int)(255 * 0.5) = 127.
                    float percent = 1.0f;
                    if (firstVisibleItem == 0) {
                        percent = - (float) view.getChildAt(0).getTop() / (float)mainLayout.getTop() ;
                        percent = percent > 1.0f ? 1.0f : percent;
                    }
                    // Status bar placeholder and toolbar keep their own colors' RGB and take only
                    // the computed alpha, so both fade in together as the cover scrolls away.
                    SerialDetailActivity.this.statusBarPlaceHolder.setBackgroundColor(Color.argb((int)(255 * percent),
                            Color.red(SerialDetailActivity.this.statusBarColor),
                            Color.green(SerialDetailActivity.this.statusBarColor),
                            Color.blue(SerialDetailActivity.this.statusBarColor)));

                    SerialDetailActivity.this.mToolbar.setBackgroundColor(Color.argb((int)(255 * percent),
                            Color.red(SerialDetailActivity.this.toolbarColor),
                            Color.green(SerialDetailActivity.this.toolbarColor),
                            Color.blue(SerialDetailActivity.this.toolbarColor)));

                    SerialDetailActivity.this.extendDivider.setAlpha(percent);
                    titleCenterView.setAlpha(percent);
                    // Below half the fade the real status bar gets color 0 and white icons are
                    // used over the cover; at 0.5 and above the theme color and dark icons return.
                    // In the example above, 0.5 is not below 0.5, so dark icons are chosen.
                    if (percent < 0.5f) {
                        StatusBarUtils.setStatusBarColor(SerialDetailActivity.this, 0);
                    } else {
                        StatusBarUtils.setStatusBarColor(SerialDetailActivity.this, SerialDetailActivity.this.statusBarColor);
                    }

                    if (menuRootItem != null) {
                        menuRootItem.setIcon(percent < 0.5f ? getResources().getDrawable(theme == 0 ? R.drawable.common_more_white : R.drawable.common_more_white_night) : getResources().getDrawable(theme == 0 ? R.drawable.common_more_dark : R.drawable.common_more_dark_night));
                    }
                    if (shareItem != null) {
                        shareItem.setIcon(percent < 0.5f ? getResources().getDrawable(theme == 0 ? R.drawable.common_share_white : R.drawable.common_share_white_night) : getResources().getDrawable(theme == 0 ? R.drawable.common_share_dark : R.drawable.common_share_dark_night));
                    }
                    // The back arrow follows the same threshold and theme choice as the menu
                    // icons.
                    actionBar.setHomeAsUpIndicator(percent < 0.5f ? getResources().getDrawable(theme == 0 ? R.drawable.common_back_white : R.drawable.common_back_white_night) : getResources().getDrawable(theme == 0 ? R.drawable.common_back_dark : R.drawable.common_back_dark_night));
                }
            }
        });
        indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so it is ignored and the adapter row is position - 1;
                // the reader opens at progress 0 and is told whether the serial's sort is 1.
                if (position > 0 && indexAdapter != null) {
                    SerialIndex.ArticleListBean article = indexAdapter.getItem(position - 1);
                    ActivityNavigator.startReaderPageWithProgress(SerialDetailActivity.this,
                            article.getArticle_id(), authorUid, 0, serialDetail.getSerial_sort() == 1);
                    // Concatenation turns a null source into text, so the switch never sees null;
                    // only the attention-tab source has an event id, and only a non-empty id is
                    // logged.
                    String fromWhere = "" + SerialDetailActivity.this.fromWhere;
                    String event_id = "";
                    switch (fromWhere) {
                        case "from_tab_attention":
                            event_id = "BS_ATTENTIONAL_SERIAL_ARTICLE_CLICK";
                            break;
                    }
                    if (!TextUtils.isEmpty(event_id)) {
                        BlogApplication.sinaLogger.logEvent(
                                "",
                                "",
                                event_id,
                                null);
                    }
                }
            }
        });
        mainPanel = (MainViewPanel) findViewById(R.id.main_panel);
        blankLayout = findViewById(R.id.content_blank_layout);
        blankImage = (ImageView) findViewById(R.id.content_blank);
        blankTextView = (TextView) findViewById(R.id.content_black_text);


    }

    @Override
    protected void initCenterTitle(TextView initTextView) {
        // Keeps the centered title view passed in here; bindSerialDetail fills it and the scroll
        // listener fades it.
        titleCenterView = initTextView;
    }

    @Override
    protected void initToolbar(Toolbar mToolbar) {
        // Blank toolbar title; the serial title is shown in titleCenterView instead.
        mToolbar.setTitle("");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created only if absent, so a repeated call keeps the existing manager.
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        this.authorUid = savedInstanceState.getString(SerialDetailActivity.EXTRA_AUTHOR_UID);
        this.serialId = savedInstanceState.getString(SerialDetailActivity.EXTRA_SERIAL_ID);
        this.fromWhere = savedInstanceState.getString(SerialDetailActivity.EXTRA_FROM_WHERE);

        // The write button shows only when the logged-in uid equals the serial's author uid;
        // onCreateOptionsMenu uses the same test for the edit menu.
        writeButton.setVisibility(TextUtils.equals(BlogApplication.getInstance().getLoginUid(), authorUid) ?  View.VISIBLE : View.GONE);
        // May be null; loadDetail's success then falls back to the serial's own sort.
        sequencePositive = SerialArticleReadDb.getIndexSequencePositive(authorUid, serialId);

        loadDetail(authorUid, serialId);
    }

    @Override
    protected void applyTheme(int themeId) {
        // Stored before the base theme is applied so later icon choices in the menu, scroll
        // listener and new adapters use it.
        this.theme = themeId;
        super.applyTheme(themeId);
        mainPanel.applyTheme(themeId);
        // Only ids 0 and 1 have colors here; any other id leaves the views as they were while
        // still being stored in theme.
        switch (themeId) {
            case 0:
                this.refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white));
                this.refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent));
                this.mainLayout.setBackgroundColor(0xffffffff);
                indexTitleLayoutTopView.setBackgroundColor(0xffffffff);
                dividerTop.setBackgroundColor(0xffededed);
                readCountView.setTextColor(0xffffffff);
                followerCountView.setTextColor(0xffffffff);
                classificationView.setTextColor(0xffffffff);
                underReviewView.setTextColor(0xFFFF7043);
                titleView.setTextColor(0xff333333);
                authorView.setTextColor(0xff333333);
                descView.setTextColor(0xff333333);
                descExpandIcon.setImageResource(R.mipmap.serial_desc_exect_icon_day);
                detailCover.setAlpha(1f);
                blurMask.setBackgroundColor(0x1A000000);
                roundCornerFrame.setBackgroundResource(R.drawable.round_corners_frame);
                coverBlur.setAlpha(1f);
                // MULTIPLY with white leaves the frame background as it is, while the night color
                // darkens it.
                detailCoverFrame.getBackground().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                followButton.setBackgroundResource(R.drawable.attention_selector_big);
                followButton.setTextColor(getResources().getColorStateList(R.color.attention_txt_selecter));
                followButton.setmIconAdd(R.mipmap.attention_add_big);
                followButton.setProgressBarColor(0xFFFF7043);
                writeButton.setmIconAdd(R.mipmap.write_serial_day);
                writeButton.setTextOnColor(R.color.color_accent);
                writeButton.setTextOffColor(R.color.color_accent);
                writeButton.setBackgroundResource(R.drawable.attention_selector_small2);
                divider1.setBackgroundColor(0xfff7f7f7);
                updateTimeView.setTextColor(0xFFFF7043);
                updateStateView.setTextColor(0xff999999);
                updateContentView.setTextColor(0xff151515);
                divider2.setBackgroundColor(0xffededed);
                blankTipView.setTextColor(0xff999999);
                indexLoading.getIndeterminateDrawable().setColorFilter(0xFFFF7043, PorterDuff.Mode.MULTIPLY);
                serialIndexLabel.setTextColor(0xFFFF7043);
                indexTopView.setTextColor(0xFFFF7043);
                indexIndicator.setBackgroundResource(R.drawable.indicator_rect_day);
                indexIndicatorTop.setBackgroundResource(R.drawable.indicator_rect_day);
                indexCountView.setTextColor(0xff999999);
                indexCountTopView.setTextColor(0xff999999);
                sortView.setTextColor(0xff666666);
                sortTopView.setTextColor(0xff666666);
                sortView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.serial_detail_index_sort_day, 0, 0, 0);
                sortTopView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.serial_detail_index_sort_day, 0, 0, 0);
                latestReadTipView.setTextColor(0xff999999);
                latestReadArticleView.setTextColor(0xff2a2a2a);
                readButton.setTextColor(0xffffffff);
                readButton.setBackgroundResource(R.drawable.serial_detail_read_background_day);
                bottomDivider.setBackgroundResource(R.drawable.serial_detail_latest_read_shadow_day);
                mToolbar.setPopupTheme(R.style.ToolbarPopStyle);
                blankImage.setImageResource(R.mipmap.content_blank_day);
                blankTextView.setTextColor(0xff999999);
                recommendIcon = R.mipmap.serial_detail_recommend;
                break;
            case 1:
                this.refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.white_night));
                this.refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_accent_night));
                this.mainLayout.setBackgroundColor(0xff191919);
                indexTitleLayoutTopView.setBackgroundColor(0xff191919);
                dividerTop.setBackgroundColor(0xff262626);
                readCountView.setTextColor(0xff999999);
                followerCountView.setTextColor(0xff999999);
                classificationView.setTextColor(0xff999999);
                underReviewView.setTextColor(0xFFA34424);
                titleView.setTextColor(0xff808080);
                authorView.setTextColor(0xff666666);
                descView.setTextColor(0xff666666);
                descExpandIcon.setImageResource(R.mipmap.serial_desc_exect_icon_night);
                detailCover.setAlpha(0.6652174f);
                blurMask.setBackgroundColor(0x33000000);
                roundCornerFrame.setBackgroundResource(R.drawable.round_corners_frame_night);
                coverBlur.setAlpha(0.6652174f);
                detailCoverFrame.getBackground().setColorFilter(0xff191919, PorterDuff.Mode.MULTIPLY);
                followButton.setBackgroundResource(R.drawable.attention_selector_big_night);
                followButton.setTextColor(getResources().getColorStateList(R.color.attention_txt_selecter_night));
                followButton.setmIconAdd(R.mipmap.attention_add_big_night);
                followButton.setProgressBarColor(0xFFA34424);
                writeButton.setmIconAdd(R.mipmap.write_serial_night);
                writeButton.setTextOnColor(R.color.color_accent_night);
                writeButton.setTextOffColor(R.color.color_accent_night);
                writeButton.setBackgroundResource(R.drawable.attention_selector_small_night2);
                divider1.setBackgroundColor(0xff121212);
                updateTimeView.setTextColor(0xFFA34424);
                updateStateView.setTextColor(0xff666666);
                updateContentView.setTextColor(0xff808080);
                divider2.setBackgroundColor(0xff262626);
                blankTipView.setTextColor(0xff666666);
                indexLoading.getIndeterminateDrawable().setColorFilter(0xFFA34424, PorterDuff.Mode.MULTIPLY);
                serialIndexLabel.setTextColor(0xFFA34424);
                indexTopView.setTextColor(0xFFA34424);
                indexIndicator.setBackgroundResource(R.drawable.indicator_rect_night);
                indexIndicatorTop.setBackgroundResource(R.drawable.indicator_rect_night);
                indexCountView.setTextColor(0xff666666);
                indexCountTopView.setTextColor(0xff666666);
                sortView.setTextColor(0xff808080);
                sortTopView.setTextColor(0xff808080);
                sortView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.serial_detail_index_sort_night, 0, 0, 0);
                sortTopView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.serial_detail_index_sort_night, 0, 0, 0);
                latestReadTipView.setTextColor(0xff666666);
                latestReadArticleView.setTextColor(0xff808080);
                readButton.setTextColor(0xff999999);
                readButton.setBackgroundResource(R.drawable.serial_detail_read_background_night);
                bottomDivider.setBackgroundResource(R.drawable.serial_detail_latest_read_shadow_night);
                mToolbar.setPopupTheme(R.style.ToolbarPopStyleNight);
                blankImage.setImageResource(R.mipmap.content_blank_night);
                blankTextView.setTextColor(0xff666666);
                recommendIcon = R.mipmap.serial_detail_recommend_night;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by a SerialDetailRefreshEvent while this screen was away. Clearing the adapter field
        // makes the next page build a fresh adapter, and the cursor reset makes that page the
        // first one; the order is set to true.
        if (needRefresh) {
            // 刷新顺序
            sequencePositive = true;
            indexAdapter = null;

            endMark = 0 ;
            sortOrder = "up";
            loadDetail(authorUid, serialId);
            needRefresh = false;
        }
        // A changed order from a SerialReadEvent is applied now, on return to this screen.
        if (sequenceChanged) {
            sequenceChanged = false;
            refreshIndex();
        }
    }

    /**
     * Applies a changed sequencePositive. When every article is loaded it reverses the adapter in
     * place and scrolls the index title under the pinned bar, doing nothing if there are no rows.
     * Otherwise it restarts paging from the first page in the new order, and when rows are shown
     * or a page is in flight it sets scrollToTopPending so the response replaces the old rows and
     * scrolls.
     */
    private void refreshIndex() {
        if (allIndexLoaded) {
            if (indexAdapter == null || indexAdapter.getCount() == 0) {
                return;
            }
            indexAdapter.reverseOrder(sequencePositive);
            //将目录移动到顶部
            int scrollY = indexTitleLayout.getTop() + contentLayout.getTop() + dpToPx(SerialDetailActivity.this, 180);
            int finalScrollY = scrollY - ((RelativeLayout.LayoutParams)indexTitleLayoutTop.getLayoutParams()).topMargin;
            // A negative offset for position 0 scrolls the header up by the index title's offset
            // minus the pinned margin; e.g. offset 900 and margin 240 gives
            // smoothScrollToPositionFromTop(0, -660).
            indexList.smoothScrollToPositionFromTop(0, -finalScrollY);

        } else {
            scrollToTopPending = indexAdapter != null || indexRequesting;
            endMark = 0;
            sortOrder = "up";
            if (indexAdapter != null) {
                // The new order is pushed into the existing adapter now so rows added by the
                // coming page follow it.
                indexAdapter.setAscending(sequencePositive);
            }
            requestIndex(authorUid, serialId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_author:
                ActivityNavigator.startUserCenter(this, authorUid);
                break;
            case R.id.detail_follow:
                // Guests are sent to login tagged with this screen's source text; the BlogEvent
                // handler matches the same text to show the security dialog.
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(SerialDetailActivity.this, false, "FROM_SERIAL_DETAIL_ACTIVITY");
                } else {
                    // Type 2 when already followed and 1 otherwise; followed itself only changes
                    // in the request's success callback.
                    requestFollow(authorUid, serialId, followed ? 2 : 1);
                    if (!followed) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_DETAIL_ATTENTION_CLICK", null);
                        // 关注全部content点击
                        BlogApplication.sinaLogger.logEvent(
                                "lzx",
                                "",
                                "BS_SERIAL_ATTENTION_ALL_CLICK",
                                new String[][]{
                                        {
                                                "class_id", authorUid + "_" + serialId
                                        }
                                });
                    } else {
                        // 取消关注全部content点击
                        BlogApplication.sinaLogger.logEvent(
                                "lzx",
                                "",
                                "BS_ATT_SERL_CNL_CLK",
                                new String[][]{
                                        {
                                                "class_id", authorUid + "_" + serialId
                                        }
                                });

                    }
                }
                break;
            case R.id.detail_follower_count:
                Intent it = new Intent(SerialDetailActivity.this, AttentionFansListActivity.class);
                it.putExtra("is_serial_followers_list", true);
                it.putExtra("blog_uid", authorUid);
                it.putExtra("class_id", serialId);
                startActivity(it);
                break;
            case R.id.detail_classification:
                // The tag holds the tag id set in bindSerialDetail; prefixing an empty string
                // turns it into text, and the view's own text is passed as the name.
                ActivityNavigator.startSerialClassified(this, "" + v.getTag(), ((TextView)v).getText().toString());

                break;
            case R.id.serial_index_sort:
            case R.id.serial_index_sort_top:
                // No order is known before the detail or the saved preference supplies one, so the
                // click is ignored.
                if (sequencePositive == null) {
                    break;
                }
                // orderChanged makes onPause save the new order.
                orderChanged = true;
                sequencePositive = !sequencePositive;
                refreshIndex();
                BlogApplication.sinaLogger.logEvent("", "", "BS_DETAIL_ORDER_CLICK", null);
                break;
            case R.id.detail_read:
                // Article id and progress come from tags set by loadDetail, a SerialReadEvent or
                // the first-article fallback in requestIndex; the progress tag is parsed back from
                // its text.
                ActivityNavigator.startReaderPageWithProgress(this,
                        v.getTag(R.id.article_id).toString(),
                        authorUid,
                        Integer.valueOf(v.getTag(R.id.article_progress).toString()),
                        serialDetail.getSerial_sort() == 1
                );
                BlogApplication.sinaLogger.logEvent("", "", "BS_DETAIL_ARTICLE_CLICK", null);
                break;
            case R.id.detail_write:
                // The panel stays open until back is pressed; the serial id is parsed to an int
                // and kept in a static field, so the value is shared across the process and
                // outlives this screen.
                mainPanel.openPanelView();
                ArticleSample.CLASS_ID = Integer.valueOf(serialId);
                BlogApplication.sinaLogger.logEvent("", "", "BS_DETAIL_WRITE_CLICK", null);
                break;
            case R.id.detail_update_layout:
                // Opens the most recent article at progress 0.
                ActivityNavigator.startReaderPageWithProgress(this,
                        serialDetail.getRecent_article().getArticle_id(),
                        authorUid,
                        0,
                        serialDetail.getSerial_sort() == 1
                );
                break;
            case R.id.detail_desc_layout:
                // shortDesc is null when the description fits in two lines, so there is nothing to
                // expand.
                if (shortDesc == null){
                    break;
                }
                // The current text decides the toggle: the full text swaps to the short one with
                // the icon at 0 degrees, anything else swaps to the full text with the icon turned
                // 180 degrees.
                if (TextUtils.equals(descView.getText().toString(), fullDesc)) {
                    descView.setText(shortDesc);
                    descExpandIcon.setRotation(0);
                } else {
                    descView.setText(fullDesc);
                    descExpandIcon.setRotation(180);
                }
                break;
        }
    }

    /**
     * Whether the logged-in user follows this serial; set from the detail in bindSerialDetail and
     * flipped only after a successful follow request.
     */
    private boolean followed;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The author gets the edit and share items under a root item; everyone else gets a single
        // share item. Icons start as the dark variants, and the scroll listener swaps menuRootItem
        // and shareItem to match the fade when they are set.
        if (TextUtils.equals(BlogApplication.getInstance().getLoginUid(), authorUid)) {
            getMenuInflater().inflate(R.menu.menu_serial_detail, menu);
            menuRootItem = menu.findItem(R.id.serial_menu_root);
            menuRootItem.setIcon(theme == 0 ? R.drawable.common_more_dark : R.drawable.common_more_dark_night);

            MenuItem editItem = menu.findItem(R.id.serial_menu_edit);
            editItem.setIcon(theme == 0 ? R.mipmap.reader_menu_edit : R.mipmap.reader_menu_edit_night);
            MenuItem shareItem = menu.findItem(R.id.serial_menu_share);
            shareItem.setIcon(theme == 0 ? R.mipmap.menu_share : R.mipmap.menu_share_night);
        } else {
            getMenuInflater().inflate(R.menu.menu_serial_detail_share, menu);
            shareItem = menu.findItem(R.id.serial_menu_share);
            shareItem.setIcon(theme == 0 ? R.drawable.common_share_dark : R.drawable.common_share_dark_night);
        }
        return true;
    }

    /**
     * Reacts only to a bind-phone login result whose data is this screen's source text, so logins
     * started elsewhere are ignored.
     */
    public void onEventMainThread(BlogEvent bEvent) {
        if (bEvent != null) {
            switch (bEvent.eventType) {
                case TYPE_LOGIN_BIND_PHONE:
                    if (bEvent.data != null && bEvent.data.equals("FROM_SERIAL_DETAIL_ACTIVITY")) {
                        AccountDialogs.showSecurityDialog(SerialDetailActivity.this, theme, getString(R.string.login_bind_phone_protocol));
                    }
                    break;

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.serial_menu_edit:
                if (serialDetail != null) {
                    // Editing is refused with a toast while check status is 3, the same status
                    // that shows the under-review label to the author; nothing happens before the
                    // detail has loaded.
                    if (serialDetail.getSerial_check_status() == 3) {
                        ToastUtils.makeShortToast(this, R.string.serial_is_auditing);
                    } else {
                        ActivityNavigator.startSerialApplyWithDetail(this, serialDetail);
                    }
                }
                break;
            case R.id.serial_menu_share:
                // Sharing needs the loaded detail for its title, picture and counts. The dialog is
                // built once, with the theme current at that moment, and reused after that.
                if (serialDetail == null) {
                    break;
                }
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this, theme);
                    shareDialog.setListener(this);
                    shareDialog.init();
                }
                shareDialog.show();
                BlogApplication.sinaLogger.logEvent("", "", "BS_DETAIL_SHARE_CLICK", null);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem mShareItem) {
        // Both paths use the same link built from the blog uid and class id.
        String url = getString(R.string.share_format_url_serial, serialDetail.getBlog_uid(), serialDetail.getClass_id());
        // For SINA media only the item whose text is share_app_weibo sends anything, through
        // ActivityNavigator; any other media goes through shareHelper with a title and a content
        // line built from the reader and follower counts.
        if (mShareItem.media == SHARE_MEDIA.SINA) {
            String title = getString(R.string.share_format_title_serial_weibo, serialDetail.getSerial_title());
            if (mShareItem.textResId == R.string.share_app_weibo) {
                ActivityNavigator.shareSinaWeibo(SerialDetailActivity.this,
                        title,
                        serialDetail.getSerial_pic(),
                        url);
            }
        } else {
            String title = getString(R.string.share_format_title_serial_wechat, serialDetail.getSerial_title());
            String content = getString(R.string.share_format_content_serial_wechat, serialDetail.getSerial_readers_number(), serialDetail.getSerial_attention_number());
            // The share manager is prepared for the chosen item before the link is shared.
            shareHelper.prepareForPlatform(SerialDetailActivity.this, mShareItem);
            shareHelper.shareLink(SerialDetailActivity.this, mShareItem.media,
                    title,
                    content,
                    serialDetail.getSerial_pic(),
                    url,
                    false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only order flips made with the sort buttons are saved here; an order taken from a
        // SerialReadEvent sets sequenceChanged instead.
        if (orderChanged) {
            SerialArticleReadDb.saveIndexSequencePositive(authorUid,
                    serialId,
                    sequencePositive);
            orderChanged = false;
        }
    }

    public void onEventMainThread(SerialReadEvent sEvent) {
        if (sEvent != null) {
            // Only events for this author and serial count. A null isIndexSequencePositive marks a
            // progress update: the resume bar and read button take the new article and progress,
            // and the adapter marks it read. A non-null value is an order change, recorded now and
            // applied in onResume.
            if (TextUtils.equals(sEvent.authorUId, authorUid)
                    && TextUtils.equals(sEvent.authorSerialId, serialId)) {
                if (sEvent.isIndexSequencePositive == null) {
                    if (latestReadArticleView != null) {
                        latestReadTipView.setText("上次读到:");
                        if (sEvent.latestArticleName != null) {
                            latestReadArticleView.setText(Html.fromHtml(sEvent.latestArticleName));
                        }
                        readButton.setTag(R.id.article_id, sEvent.serialArticleId);
                        readButton.setTag(R.id.article_progress, sEvent.latestArticleProgress);
                        readButton.setText("继续阅读");
                    }
                    if (indexAdapter != null) {
                        indexAdapter.markRead(sEvent.serialArticleId);
                        indexAdapter.notifyDataSetChanged();
                    }
                } else {
                    sequenceChanged = sequencePositive != sEvent.isIndexSequencePositive;
                    sequencePositive = sEvent.isIndexSequencePositive;
                }
            }
        }
    }

    public void onEventMainThread(SerialDetailRefreshEvent mEvent) {
        if (mEvent != null) {
            // Only flags the reload; the detail and index are fetched again in onResume, so any
            // number of matching events while away cost one reload on return.
            if (TextUtils.equals(mEvent.serialAuthorUId, authorUid)
                    && TextUtils.equals(mEvent.serialId, serialId)) {
                needRefresh = true;
            }
        }
    }

    /**
     * 基于游标的分页读取
     * @param authorUid 连载作者uid
     * @param serialId 连载id
     */
    private void requestIndex(String authorUid, String serialId) {
        // Sends one page request with the current endMark, sortOrder, PAGE_SIZE and order flag, 1
        // for a true sequencePositive and 2 otherwise. The in-flight flag is set before the call
        // and read by the scroll listener and refreshIndex.
        indexRequesting = true;
        if (indexRequest == null) {
            indexRequest = new SerialArticleListRequest();
        }

        indexRequest.requestSerialArticleList(new SerialArticleListRequest.SerialArticleListCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialIndex> response) {
                indexRequesting = false;
                indexLoading.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSucc(Object dataObj) {
                if (dataObj instanceof DataSerialIndex) {
                    serialIndex = ((DataSerialIndex) dataObj).data;
                    // A missing list is replaced by an empty one so the size checks below do not
                    // meet null.
                    if (serialIndex != null && serialIndex.getArticle_list() == null) {
                        serialIndex.setArticle_list(new ArrayList<SerialIndex.ArticleListBean>());
                    }
                    indexLoading.setVisibility(View.GONE);
                    // Empty only counts as an empty serial on the first page (endMark 0): the
                    // blank tip replaces the index and the resume bar is hidden. An empty later
                    // page falls through and only updates counts and the cursor.
                    if (endMark == 0 && (serialIndex == null || serialIndex.getArticle_list().size() == 0)) {
                        blankTipView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);

                        serialBottom.setVisibility(View.INVISIBLE);
                        bottomDivider.setVisibility(View.INVISIBLE);
                        return;
                    } else {
                        if (serialIndex == null) {
                            return;
                        }
                        blankTipView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        serialBottom.setVisibility(View.VISIBLE);
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                    indexCountView.setText("共" + serialIndex.getArticle_count() + "篇");
                    indexCountTopView.setText("共" + serialIndex.getArticle_count() + "篇");
                    // The first page after a reload builds the adapter with the read ids from
                    // readRecord, or none; later pages add to it, after clearing the old rows when
                    // a restart is pending.
                    if (indexAdapter == null) {
                        indexAdapter = new SerialIndexAdapter(
                                SerialDetailActivity.this,
                                serialIndex.getArticle_list(),
                                Integer.valueOf(serialIndex.getArticle_count()),
                                sequencePositive, readRecord != null ? readRecord.articleIds : new ArrayList<String>()
                                , theme);
                        indexList.setAdapter(indexAdapter);
                    } else {
                        if (scrollToTopPending) {
                            indexAdapter.clearArticles();
                        }
                        indexAdapter.setAscending(sequencePositive);
                        indexAdapter.addArticles(serialIndex.getArticle_list());
                        indexAdapter.notifyDataSetChanged();

                        if (scrollToTopPending) {
                            // Same scroll as in refreshIndex, done once the new rows are in place.
                            if (indexAdapter != null && indexAdapter.getCount() != 0) {
                                //将目录移动到头部
                                int scrollY = indexTitleLayout.getTop() + contentLayout.getTop() + dpToPx(SerialDetailActivity.this, 180);
                                int finalScrollY = scrollY - ((RelativeLayout.LayoutParams)indexTitleLayoutTop.getLayoutParams()).topMargin;
                                indexList.smoothScrollToPositionFromTop(0, -finalScrollY);
                            }
                            scrollToTopPending = false;
                        }
                    }

                    // E.g. an article count of 40 with 15 per page: after pages of 15, 15 and 10
                    // the adapter holds 40, paging stops, and a later reorder is done in memory.
                    allIndexLoaded = indexAdapter.getCount() == Integer.valueOf(serialIndex.getArticle_count());
                    // Without stored progress and with the resume bar still empty, the first
                    // article of this page is offered at progress 0.
                    if (readRecord == null
                            && serialIndex.getArticle_list().size() > 0
                            && TextUtils.isEmpty(latestReadArticleView.getText())) {

                        latestReadTipView.setText("第一话:");
                        latestReadArticleView.setText(serialIndex.getArticle_list().get(0).getArticle_title());
                        readButton.setTag(R.id.article_id, serialIndex.getArticle_list().get(0).getArticle_id());
                        readButton.setTag(R.id.article_progress, 0);
                        readButton.setText("立即阅读");
                    }

                    // The cursor advances only on success, so after a failed page the next scroll
                    // asks again from the same point.
                    endMark = serialIndex.getEndMark();
                    sortOrder = "down";
                }
                indexRequesting = false;
            }
        }, authorUid, serialId, endMark, sortOrder, PAGE_SIZE, sequencePositive ? 1 : 2);
    }

    private void requestFollow(String serialAuthor, final String serialId,
                               int followType) {
        // The button shows progress until a callback calls updateUI; a failure restores it to the
        // unchanged followed state.
        followButton.showProgress(true);
        if (followRequest == null) {
            followRequest = new SerialFollowRequest();
        }
        followRequest.addDelAttentionSerial(new SerialFollowRequest.SerialFollowCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialFollow> response) {
                followButton.updateUI(false, followed);
            }

            @Override
            public void onRequestSucc(Object dataObj) {
                if (dataObj instanceof DataSerialFollow) {
                    DataSerialFollow data = (DataSerialFollow) dataObj;
                    // isSucc() means the change succeeded. The local attention row is deleted only
                    // when unfollowing. The shown count moves by one in the new direction, and
                    // other screens are notified. E_60002 only shows the follow-limit toast and
                    // leaves the state unchanged.
                    if (data.isSucc()) {
                        if (followed) {
                            SerialAttentionDb.deleteAttention(serialAuthor, serialId);
                        }
                        followed = !followed;
                        followerCountView.setText(formatCount(attentionCount = (followed ? attentionCount+ 1 : attentionCount -1)) + "关注");
                        EventBus.getDefault().post(new SerialAttentionEvent(SerialDetailActivity.this.toString()));
                        EventBus.getDefault().post(new AttentionStateSerialEvent(BlogApplication.getInstance().getLoginUid(), followed ? 1 : -1));
                    } else if (TextUtils.equals("E_60002", data.getCode())) {
                        ToastUtils.showToast(SerialDetailActivity.this, getString(R.string.serial_follow_limit_reached));
                    }
                    followButton.updateUI(false, followed);
                }
            }
        }, serialAuthor, serialId, followType);
    }

    /**
     * 根据详情的格式处理时间
     */
    private String formatPubDate(String pubDateStr) {
        // Parses a "yyyy-MM-dd HH:mm:ss" time in the default zone and shortens it relative to now:
        // the same day gives "HH:mm", the day 24 hours back gives a fixed word, the same year
        // gives "MM.dd", and older times give "yyyy.MM.dd". Any parse failure, a null input
        // included, returns the input unchanged.
        SimpleDateFormat inputFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long t = inputFmt.parse(pubDateStr).getTime();
            SimpleDateFormat dayFmt = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat yearFmt = new SimpleDateFormat("yyyy");
            if (dayFmt.format(System.currentTimeMillis()).equals(dayFmt.format(t))) {
                return new SimpleDateFormat("HH:mm").format(t);
            } else if (dayFmt.format(System.currentTimeMillis() - 24 * 60 * 60 * 1000).equals(dayFmt.format(t))) {
                return "昨天";
            } else if (yearFmt.format(System.currentTimeMillis()).equals(yearFmt.format(t))) {
                return new SimpleDateFormat("MM.dd").format(t);
            } else {
                return new SimpleDateFormat("yyyy.MM.dd").format(t);
            }
        } catch (Exception e) {
            return pubDateStr;
        }
    }

    /**
     * 加载详情
     * @param authorUid 连载作者uid
     * @param serialId 连载id
     */
    private void loadDetail(String authorUid, final String serialId) {
        // Shows the refresh indicator and fills the resume bar from local progress before any
        // network work, then requests the detail. On success it binds the header, settles
        // sequencePositive and starts the first index page; detailLoading spans the request so
        // scrolling cannot page meanwhile.
        refreshLayout.setRefreshing(true);
        readRecord = SerialArticleReadDb.getReadProgress(authorUid, serialId);
        if (readRecord != null) {
            latestReadTipView.setText("上次读到:");
            if (readRecord.latestArticleName != null) {
                latestReadArticleView.setText(Html.fromHtml(readRecord.latestArticleName));
            }
            readButton.setTag(R.id.article_id, readRecord.latestArticleId);
            readButton.setTag(R.id.article_progress, readRecord.latestArticleProgress);
            readButton.setText("继续阅读");
        }
        if (detailRequest == null) {
            detailRequest = new SerialDetailRequest();
        }
        detailLoading = true;
        detailRequest.requestSerialDetail(new SerialDetailRequest.SerialDetailCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialDetail> response) {
                // Content fades in even on failure so the blank layout can be seen; pull to
                // refresh is then disabled.
                contentContainer.animate().alpha(1.f).setDuration(400).start();
                blankLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                detailLoading = false;
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onRequestSucc(Object dataObj) {
                refreshLayout.setRefreshing(false);
                // No refresh listener is set here, so the layout serves as the loading indicator
                // and is disabled after the first response.
                refreshLayout.setEnabled(false);
                if (dataObj != null && dataObj instanceof DataSerialDetail) {
                    serialDetail = ((DataSerialDetail)dataObj).data;

                    if (serialDetail != null) {
                        // An empty placeholder adapter is set so the header shows at once;
                        // indexAdapter is left as it is, so requestIndex still decides whether to
                        // build a real one.
                        indexList.setAdapter(new SerialIndexAdapter(
                                SerialDetailActivity.this,
                                new ArrayList<SerialIndex.ArticleListBean>(),
                                0,
                                true,
                                new ArrayList<String>() , theme));

                        bindSerialDetail();
                        // A saved order wins; only when none was stored does a serial sort of 1
                        // mean a true order.
                        sequencePositive = sequencePositive == null ? serialDetail.getSerial_sort() == 1 : sequencePositive;
                        requestIndex(authorUid, serialId);
                    } else {
                        blankLayout.setVisibility(View.VISIBLE);
                    }
                    detailLoading = false;
                }
            }
        }, authorUid, serialId);
    }

    private void bindSerialDetail() {
        // Skipped once the activity is finishing, since the response can arrive after the user
        // leaves.
        if (this.isFinishing()) {
            return;
        }
        contentContainer.animate().alpha(1.f).setDuration(400).start();
        // The cover loads with rounded corners into detailCover, and the listener also blurs the
        // loaded bitmap into coverBlur.
        com.bumptech.glide.DrawableRequestBuilder<String> builder = com.bumptech.glide.Glide.with(this)
                .load(serialDetail.getSerial_pic())
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                    int width = coverBlur.getWidth();
                    ViewGroup.LayoutParams layoutParams = coverBlur.getLayoutParams();
                    // The blurred background is width times 130/99 tall, capped at divider1's top
                    // plus 180dp; e.g. width 990px gives 1300px, and at density 3 with divider1 at
                    // 700px the cap is 700 + 540 = 1240px, so 1240 is used.
                    layoutParams.height = Math.min((int)(width / 99.f * 130.f), divider1.getTop() + dpToPx(SerialDetailActivity.this, 180));
                    coverBlur.setImageBitmap(BitmapBlur.blur(SerialDetailActivity.this, Bitmap.createBitmap(((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource).getBitmap())));
                }
                // Returning false lets Glide still set the drawable into detailCover.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

        });
        builder.placeholder(R.mipmap.default_icon_for_article)
                .bitmapTransform(new RoundedCornersTransformation(SerialDetailActivity.this, 8, 0))
                .dontAnimate()
                .into(detailCover);
        // The under-review label is shown only to the author and only for check status 3.
        if (TextUtils.equals(BlogApplication.getInstance().getLoginUid(), authorUid) && serialDetail.getSerial_check_status() == 3) {
            underReviewView.setVisibility(View.VISIBLE);
        } else {
            underReviewView.setVisibility(View.GONE);
        }

        titleView.setText(Html.fromHtml(serialDetail.getSerial_title()));
        // The recommend icon chosen in applyTheme goes left of the title when is_recommend is 1.
        titleView.setCompoundDrawablesWithIntrinsicBounds(serialDetail.getIs_recommend() == 1 ? recommendIcon : 0, 0, 0, 0);
        titleCenterView.setText(serialDetail.getSerial_title());
        authorView.setText("作者：" + serialDetail.getSerial_author_nick());
        fullDesc = serialDetail.getSerial_description().trim();

        descView.setText(fullDesc);
        // Line counts exist only after layout, so folding runs in a posted task with the full text
        // already set.
        descView.post(new Runnable() {
            @Override
            public void run() {
                // 如果显示折叠效果
                int lines = descView.getLineCount();
                // With more than two lines, the full text gets a trailing newline when the longer
                // of the first two lines is within 3 characters of the last line. shortDesc keeps
                // the first two lines minus two characters plus "...": if line two ends at offset
                // 48, it is the first 46 characters followed by "...".
                if (lines > 2) {
                    // 对比前两行与最后一行的字符数
                    int lastLineLen = descView.getLayout().getLineEnd(lines - 1) - descView.getLayout().getLineStart(lines - 1);
                    int firstLineTextLen = descView.getLayout().getLineEnd(1) - descView.getLayout().getLineStart(1);
                    int firstLineLen = descView.getLayout().getLineEnd(0) - descView.getLayout().getLineStart(0);
                    // 若相差字符数小于3个，则默认加上换行符
                    fullDesc = Math.max(firstLineLen, firstLineTextLen) - lastLineLen < 3 ? fullDesc + "\n" :fullDesc;
                    shortDesc = fullDesc.substring(0, descView.getLayout().getLineEnd(1) -2) + "...";
                    descView.setText(shortDesc);

                } else {
                    // Two lines or fewer show everything, so the expand icon is hidden and
                    // shortDesc is not set here.
                    descExpandIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        readCountView.setText(formatCount(serialDetail.getSerial_readers_number()) + "看过");

        // The count is stored in attentionCount in the same step, so later follow toggles move
        // from this value.
        followerCountView.setText(formatCount(attentionCount = serialDetail.getSerial_attention_number()) + "关注");
        updateTimeView.setText(formatPubDate(serialDetail.getRecent_article().getArticle_pubdate()) + "更新：");
        if (serialDetail.getRecent_article().getArticle_title() != null) {
            updateContentView.setText(Html.fromHtml(serialDetail.getRecent_article().getArticle_title()));
        }
        updateStateView.setText(serialDetail.getSerial_is_finished() == 1 ? "连载中" : "已完结");
        // Tag id 49 shows empty text, while the id itself is still kept as the tag the
        // classification click sends.
        classificationView.setText(serialDetail.getTag_id() == 49 ? "" : serialDetail.getTag_name());
        classificationView.setTag(serialDetail.getTag_id());
        // Follow state comes from the response, where 1 means followed, and is shown without
        // progress.
        this.followed = serialDetail.getLogin_uid_is_attention() == 1;
        followButton.updateUI(false, followed);
    }

    /**
     * 十进制数转符合显示的格式
     */
    private String formatCount(int number) {
        // Counts from 10000 up are shown in units of 10000 with at most one decimal and the 万
        // suffix, e.g. 12345 gives 1.2345 and so "1.2万"; smaller counts stay plain, e.g. 9999
        // gives "9999".
        return number >= 10000 ? (new DecimalFormat("#.#")).format(number / 10000d) + "万" : number + "";
    }

    private int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 1dp at density 1.5 gives 1.5 +
        // 0.5 = 2, and 68dp at density 2.75 gives 187 + 0.5, cast down to 187.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result first goes to the SSO handler for this request code if there is one, then to
        // the share manager.
        com.umeng.socialize.sso.UMSsoHandler ssoHandler =  shareHelper.getSocialService().getConfig().getSsoHandler(requestCode) ;

        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // An open write panel takes the back press first, and closing it consumes the press; only
        // otherwise does the activity go back as usual.
        if (mainPanel != null) {
            if (mainPanel.getVisibility() == View.VISIBLE) {
                mainPanel.closePanelView();
                return;
            }
        }
        super.onBackPressed();
    }

}
