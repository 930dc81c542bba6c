/*
 * Shows the detail page for one subject, with a cover card that expands from the size and position
 * it had on the launching screen and shrinks back when the page is dragged or backed away.
 * initData reads the cover geometry, subject id and card type from its bundle and starts two
 * things at once: the enter animation and the channel-introduction request. Whichever of the two
 * finishes last calls populateModules, which builds the QualityDetail and QualityAdapter and fires
 * one request per module plus the subscribe check. List-module answers are gathered in
 * loadedModules until every id in moduleIds has answered, then added to detail in introduction
 * order; later answers are treated as extra pages. Scrolling drives the cover parallax, status bar
 * colour, back icon and paging of the last list module, while PullBackLayout slide callbacks run
 * the cover transition in reverse.
 */
package com.sina.sinablog.ui.quality;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.PullBackLayout;
import com.sina.sinablog.database.QualityDetailDao;
import com.sina.sinablog.models.event.DoLoginEvent;
import com.sina.sinablog.models.event.QualityDataLoadEvent;
import com.sina.sinablog.models.event.QualityShareEvent;
import com.sina.sinablog.models.jsondata.quality.DataQualityDetailModule;
import com.sina.sinablog.models.jsondata.quality.DataQualityIntroduction;
import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribe;
import com.sina.sinablog.models.jsondata.quality.DataQualitySubscribeCheck;
import com.sina.sinablog.models.jsondata.quality.DataQualityViews;
import com.sina.sinablog.models.jsondata.quality.DataQualityVote;
import com.sina.sinablog.models.jsonui.quality.QualityDetail;
import com.sina.sinablog.models.jsonui.quality.QualityDetailIntroduction;
import com.sina.sinablog.models.jsonui.quality.QualityDetailModule;
import com.sina.sinablog.models.jsonui.quality.QualityDetailViews;
import com.sina.sinablog.models.jsonui.quality.QualityDetailVote;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.ChannelInfoRequest;
import com.sina.sinablog.network.quality.ChannelModuleRequest;
import com.sina.sinablog.network.quality.ChannelSubscribeRequest;
import com.sina.sinablog.network.quality.FocusPointRequest;
import com.sina.sinablog.network.quality.VoteRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.ShareManager;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.statusbar.RomUtils;
import com.sina.sinablog.util.statusbar.StatusBarUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class QualityDetailActivity extends BaseActivity implements PullBackLayout.SlideListener, ShareDialog.ShareDialogListener {

    /**
     * Tag passed to every request callback created here.
     */
    public static final String LOG_TAG = QualityDetailActivity.class.getSimpleName();

    /**
     * Page size for the extra pages requested when the last list module is scrolled to its end.
     */
    public static final int LIST_PAGE_SIZE_NARROW = 5;
    /**
     * First-page size for modules of type "1".
     */
    public static final int LIST_PAGE_SIZE_WIDE = 9;

    /**
     * Keys read from the bundle given to initData; the cover values are pixel geometry of the card
     * on the launching screen.
     */
    public static final String COVER_TOP_KEY = "cover_top";
    public static final String COVER_WIDTH_KEY = "cover_width";
    public static final String COVER_HEIGHT_KEY = "cover_height";
    public static final String COVER_URI_KEY = "cover_uri";
    public static final String SUBJECT_ID_KEY = "subject_id";
    public static final String SUBJECT_TAG_KEY = "subject_tag";
    public static final String SUBJECT_TITLE_KEY = "subject_title";

    /**
     * Picks which transition card is shown; only 1001, 1002, 1005 and 1006 get a card and the
     * shrinking cover, 1003 fades the cover, and any other value turns the transition off.
     */
    public static final String SUBJECT_CARD_TYPE_KEY = "subject_card_type";

    /**
     * First-page sizes for module types "0" and "6" (SMALL_ONE when the introduction has more than
     * two modules, SMALL_TWO otherwise) and for type "5".
     */
    public static final int PAGE_SIZE_SMALL_ONE = 5;
    public static final int PAGE_SIZE_SMALL_TWO = 5;
    public static final int PAGE_SIZE_LARGE = 9;

    private PullBackLayout pullBackLayout;
    private View shadowView;

    private TextView tagView;
    private ImageView backButton;
    private ImageView coverImage;
    private View coverMask;
    private CardView coverCard;
    private RelativeLayout subscribeLayout;
    protected TextView subscribeText;
    private View subscribeDecor;
    private RecyclerView recycler;

    /**
     * Total vertical scroll of the list, summed from onScrolled deltas and clamped at 0; the
     * list's own position is never read back.
     */
    private float scrollOffset;
    /**
     * Status bar colour used once scrolling passes the header; set by applyTheme.
     */
    private int statusBarTint;
    /**
     * Current parallax shift of the cover, always between minus the cover image height and 0.
     */
    private float coverTranslationY;
    /**
     * Vertical start of the cover in this window's coordinates, set once in initData; the enter
     * animation starts here and the exit slide ends here.
     */
    private int coverTopOffset;
    private int coverWidth;
    private int coverHeight;
    /**
     * Full-size cover measurements, taken after the first layout and used as the far end of both
     * cover animations.
     */
    private int expandedWidth;
    private int expandedHeight;

    // control alpha
    private LinearLayout card1Layout; // 1001
    private TextView card1Tag;
    private TextView card1Title;
    private LinearLayout card2Layout; // 1002
    private TextView card2Tag;
    private TextView card2Title;
    private LinearLayout card4Layout; // 1005
    private TextView card4Tag;
    private TextView card4Title;
    private LinearLayout card5Layout; // 1006
    private TextView card5Tag;
    private TextView card5Title;

    /**
     * Distance the list is pushed down at the end of an exit slide; 0 means it has not been
     * computed yet, so it is measured on the first slide callback only.
     */
    private int slideOffset;
    /**
     * Cover translation at the moment an exit slide begins, the start point for interpolating
     * towards coverTopOffset.
     */
    private float coverStartY;

    /**
     * Height of the first list item, measured lazily on the first scroll; 0 means not measured.
     */
    private int headerHeight;

    /**
     * Ids of the list-type modules (types 0, 1, 5, 6) in introduction order; its size is how many
     * first-page answers loadModule waits for.
     */
    private List<String> moduleIds = new ArrayList<>();
    /**
     * First-page answers in arrival order, with null for each failed request, so its size counts
     * answers rather than successes.
     */
    private List<QualityDetailModule> loadedModules = new ArrayList<>();
    private QualityDetailIntroduction introduction;
    private QualityDetail detail;

    private int cardType;
    private int backIconLight;
    private int backIconDark;

    /**
     * False when the card type has no transition; then back and vertical pull use the default
     * behaviour instead of the cover slide.
     */
    private boolean slideBackEnabled = true;
    private int firstVisiblePos;
    private LinearLayoutManager layoutManager;
    /**
     * animationDone and introDataLoaded form a two-way handshake so populateModules runs only
     * after both the enter animation and the introduction request have finished.
     */
    private boolean animationDone;
    private boolean introDataLoaded;

    private String subjectId;
    private QualityAdapter adapter;

    private ShareManager shareHelper;
    private ShareDialog shareDialog;

    /**
     * Length of the enter animation in ms; initData sets it to 0 for card types without a
     * transition so the cover jumps to full size.
     */
    private int animDuration = 400;
    /**
     * Id of the type "4" module, kept so onResume can reload the viewed ids for it after a login.
     */
    private String viewsModuleId;
    /**
     * Set by a login event and consumed in onResume, which re-reads the viewed ids once the page
     * is visible again.
     */
    private boolean pendingViewsRefresh = false;
    /**
     * Blocks a second paging request while one is in flight; both loadModule callbacks clear it.
     */
    private boolean loadingMore;

    /**
     * Kept so onSlide can detach the listener during a slide and put the same instance back
     * afterwards.
     */
    private RecyclerView.OnScrollListener scrollListener;
    private ChannelModuleRequest moduleRequest;
    private ChannelSubscribeRequest subscribeRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quality_detail;
    }

    /**
     * Recolours the cover mask, tag, subscribe button and all four transition cards for mode 0 or
     * 1; any other mode leaves colours as they were. It writes to views bound in findViewById, so
     * that must have run first.
     */
    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);

        switch (themeMode) {
            case 0:
                coverMask.setBackgroundColor(Color.TRANSPARENT);
                tagView.setTextColor(Color.WHITE);
                tagView.setBackgroundResource(R.drawable.quality_home_card_tag_background);
                subscribeText.setTextColor(Color.WHITE);
                subscribeDecor.setBackgroundResource(R.drawable.quality_detail_subscribe_drawable_bottom);

                card1Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background);
                card1Tag.setTextColor(Color.WHITE);
                card1Title.setTextColor(Color.WHITE);

                card2Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background);
                card2Tag.setTextColor(Color.WHITE);
                card2Title.setTextColor(Color.WHITE);

                card4Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background2);
                card4Tag.setTextColor(0xff999999);
                card4Title.setTextColor(0xff333333);
                card4Layout.setBackgroundColor(0xffffffff);

                card5Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background2);
                card5Tag.setTextColor(0xff999999);
                card5Title.setTextColor(0xff333333);
                card5Layout.setBackgroundColor(0xffffffff);

                // Grey instead of white when RomUtils.isOppo() is true.
                statusBarTint = RomUtils.isOppo() ? 0xff999999 : Color.WHITE;
                backIconLight = R.mipmap.quality_detail_back_light_day;
                backIconDark = R.mipmap.quality_detail_back_dark_day;
                break;
            case 1:
                coverMask.setBackgroundColor(0x99000000);
                tagView.setTextColor(0xff999999);
                tagView.setBackgroundResource(R.drawable.quality_home_card_tag_background_night);
                subscribeText.setTextColor(0xff999999);
                subscribeDecor.setBackgroundResource(R.drawable.quality_detail_subscribe_drawable_bottom_night);

                card1Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background_night);
                card1Tag.setTextColor(0xff808080);
                card1Title.setTextColor(0xff808080);

                card2Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background_night);
                card2Tag.setTextColor(0xff808080);
                card2Title.setTextColor(0xff808080);

                card4Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background2_night);
                card4Tag.setTextColor(0xff808080);
                card4Title.setTextColor(0xff808080);
                card4Layout.setBackgroundColor(0xff191919);

                card5Tag.setBackgroundResource(R.drawable.quality_home_card_tag_background2_night);
                card5Tag.setTextColor(0xff808080);
                card5Title.setTextColor(0xff808080);
                card5Layout.setBackgroundColor(0xff191919);

                statusBarTint = 0xff191919;
                backIconLight = R.mipmap.quality_detail_back_light_night;
                backIconDark = R.mipmap.quality_detail_back_dark_night;
                break;
        }

        // Resets to the light icon because the page starts unscrolled; onScrolled swaps it as the
        // header scrolls away.
        backButton.setImageResource(backIconLight);
    }

    /**
     * Binds the views and wires the back, subscribe and scroll handlers; the base slide-back
     * layout is turned off here so PullBackLayout alone handles both drag directions.
     */
    @Override
    protected void findViewById() {
        slideBackLayout.setSlideEnabled(false);
        pullBackLayout = (PullBackLayout) findViewById(R.id.pull_back_layout);
        pullBackLayout.setVerticalSlideEnabled(true);
        pullBackLayout.setHorizontalSlideEnabled(true);
        pullBackLayout.setSlideListener(this);

        shadowView = findViewById(R.id.decor_shadow);
        shadowView.setVisibility(View.VISIBLE);
        // control alpha
        card1Layout = (LinearLayout) findViewById(R.id.quality_transition_card1_layout);
        card1Tag = (TextView) findViewById(R.id.quality_transition_card1_tag);
        card1Title = (TextView) findViewById(R.id.quality_transition_card1_title);
        card2Layout = (LinearLayout) findViewById(R.id.quality_transition_card2_layout);
        card2Tag = (TextView) findViewById(R.id.quality_transition_card2_tag);
        card2Title = (TextView) findViewById(R.id.quality_transition_card2_title);
        card4Layout = (LinearLayout) findViewById(R.id.quality_transition_card4_layout);
        card4Tag = (TextView) findViewById(R.id.quality_transition_card4_tag);
        card4Title = (TextView) findViewById(R.id.quality_transition_card4_title);
        card5Layout = (LinearLayout) findViewById(R.id.quality_transition_card5_layout);
        card5Tag = (TextView) findViewById(R.id.quality_transition_card5_tag);
        card5Title = (TextView) findViewById(R.id.quality_transition_card5_title);

        coverCard = (CardView) findViewById(R.id.quality_cover_card);
        coverImage = (ImageView) findViewById(R.id.quality_cover);
        coverMask = findViewById(R.id.quality_cover_mask);
        tagView = (TextView) findViewById(R.id.quality_detail_tag);
        backButton = (ImageView) findViewById(R.id.quality_detail_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualityDetailActivity.this.onBackPressed();
            }
        });
        subscribeLayout = (RelativeLayout) findViewById(R.id.quality_detail_subscribe_layout);
        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests go to login and nothing is toggled.
                if(LoginManager.getInstance().isGuest()){
                    ActivityNavigator.startLoginWithSource(QualityDetailActivity.this, false,"FROM_ME_FRAGMENT");
                }else{
                    // Before populateModules has run there is nothing to subscribe to, so the tap
                    // is ignored.
                    if (detail == null || introduction == null) {
                        return;
                    }
                    // Disabled until the request answers, success or failure, so fast repeated
                    // taps cannot send overlapping subscribe and cancel requests.
                    subscribeLayout.setClickable(false);
                    if (subscribeRequest == null) {
                        subscribeRequest = new ChannelSubscribeRequest();
                    }
                    // A null subscribed state is treated as not subscribed, so the tap subscribes.
                    if (introduction.isSubscribed() != null && introduction.isSubscribed()) {
                        subscribeRequest.cancelOrderChannel(new ChannelSubscribeRequest.SubscribeCallback(LOG_TAG) {
                            @Override
                            public void onRequestSucc(Object response) {
                                subscribeLayout.setClickable(true);
                                introduction.setSubscribed(false);
                                subscribeText.setText("订阅");
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                                BlogApplication.sinaLogger.logEvent("bksx", "DyCancle", "C",
                                        new String[][]{{"tid", subjectId}});
                            }

                            @Override
                            public void onRequestFail(ResponseResult<DataQualitySubscribe> result) {
                                subscribeLayout.setClickable(true);
                            }
                        }, detail.getIntroduction().getId());
                    } else {
                        subscribeRequest.orderChannel(new ChannelSubscribeRequest.SubscribeCallback(LOG_TAG) {
                            @Override
                            public void onRequestSucc(Object response) {
                                subscribeLayout.setClickable(true);
                                introduction.setSubscribed(true);
                                subscribeText.setText("已订阅");
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                                BlogApplication.sinaLogger.logEvent("bksx", "Dybtn", "C",
                                        new String[][]{{"tid", subjectId}});
                            }

                            @Override
                            public void onRequestFail(ResponseResult<DataQualitySubscribe> result) {
                                subscribeLayout.setClickable(true);
                            }
                        }, detail.getIntroduction().getId());
                    }
                }
            }
        });
        subscribeText = (TextView) findViewById(R.id.quality_detail_subscribe);
        subscribeDecor = findViewById(R.id.quality_detail_subscribe_decor);
        recycler = (RecyclerView) findViewById(R.id.quality_detail_recycler);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.setOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // load more
                if (!loadingMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging only applies when the page has neither a vote nor a views block and
                    // its last module is a list of type "0" or "6" that has fewer items than its
                    // total. Example: last module with 5 items, total "12" and current_page "1"
                    // asks for page 2 with 5 items.
                    if (detail.getVote() == null && detail.getViews() == null && detail.getModules().size() > 0 && detail.getModules().get(detail.getModules().size() -1) != null) {
                        if (TextUtils.equals(detail.getModules().get(detail.getModules().size() -1).getType(), "0") || TextUtils.equals(detail.getModules().get(detail.getModules().size() -1).getType(), "6")) {
                            if (detail.getModules().get(detail.getModules().size() -1).getList().size() < Integer.valueOf(detail.getModules().get(detail.getModules().size() -1).getTotal())) {
                                loadingMore = true;
                                loadModule(introduction.getId(), detail.getModules().get(detail.getModules().size() -1).getId(), Integer.valueOf(detail.getModules().get(detail.getModules().size() - 1).getCurrent_page()) + 1, LIST_PAGE_SIZE_NARROW);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Summing deltas and clamping at 0 keeps overscroll from pushing the offset
                // negative; vertical pull-back is only allowed while the list is at the very top.
                scrollOffset += dy;
                scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
                pullBackLayout.setVerticalSlideEnabled(slideBackEnabled && scrollOffset == 0);
                // The cover moves up with the list until it has moved its own full height and
                // stops there. Example: with a 600 px cover, an offset of 250 gives -250 and an
                // offset of 900 gives -600.
                coverTranslationY =
                        -(scrollOffset < coverImage.getHeight() ? scrollOffset : coverImage
                                .getHeight());
                coverCard.setTranslationY(coverTranslationY);
                subscribeLayout.setTranslationY(coverTranslationY);
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                // Measured on the first scroll, when child 0 is the header because the list starts
                // at the top.
                if (headerHeight == 0) {
                    headerHeight = recycler.getChildAt(0).getHeight();
                }
                // statusBarColor (kept by the base activity) while any header is on screen,
                // statusBarTint after.
                StatusBarUtils.setStatusBarColor(QualityDetailActivity.this,
                        (scrollOffset < headerHeight) ? statusBarColor : statusBarTint);
                // Swaps to the dark icon once the header's bottom has scrolled above the button's
                // bottom. Example: a header of 800 and a button bottom of 150 switch at an offset
                // of 650.
                backButton.setImageResource(
                        (scrollOffset < (headerHeight - backButton.getBottom())) ?
                                backIconLight : backIconDark);
            }
        });
    }

    /**
     * Reads the transition data, shows the matching transition card, loads the cover image and
     * starts the enter animation and introduction request in parallel.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (shareHelper == null) {
            shareHelper = new ShareManager(this);
        }
        // Adds 43 dp, the toolbar height and the system status bar height to the passed top so the
        // value is in this window's coordinates. Example: top 200, 43 dp at density 3 = 129,
        // toolbar 168 and status bar 72 give 569.
        coverTopOffset =
                savedInstanceState.getInt(COVER_TOP_KEY) + DisplayUtils.dpToPx(this, 43) + getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        coverWidth = savedInstanceState.getInt(COVER_WIDTH_KEY);
        coverHeight = savedInstanceState.getInt(COVER_HEIGHT_KEY);
        subjectId = savedInstanceState.getString(SUBJECT_ID_KEY);
        cardType = savedInstanceState.getInt(SUBJECT_CARD_TYPE_KEY);
        // Each known card type fills and shows its own transition card, hiding the tag when the
        // passed tag is empty while keeping its space.
        if (1001 == cardType) {
            if (TextUtils.isEmpty(savedInstanceState.getString(SUBJECT_TAG_KEY))) {
                card1Tag.setVisibility(View.INVISIBLE);
            } else {
                card1Tag.setVisibility(View.VISIBLE);
                card1Tag.setText(savedInstanceState.getString(SUBJECT_TAG_KEY));
            }
            card1Title.setText(savedInstanceState.getString(SUBJECT_TITLE_KEY));
            card1Layout.setVisibility(View.VISIBLE);
        } else if (1002 == cardType) {
            if (TextUtils.isEmpty(savedInstanceState.getString(SUBJECT_TAG_KEY))) {
                card2Tag.setVisibility(View.INVISIBLE);
            } else {
                card2Tag.setVisibility(View.VISIBLE);
                card2Tag.setText(savedInstanceState.getString(SUBJECT_TAG_KEY));
            }
            card2Title.setText(savedInstanceState.getString(SUBJECT_TITLE_KEY));
            card2Layout.setVisibility(View.VISIBLE);
        } else if (1005 == cardType) {
            if (TextUtils.isEmpty(savedInstanceState.getString(SUBJECT_TAG_KEY))) {
                card4Tag.setVisibility(View.INVISIBLE);
            } else {
                card4Tag.setVisibility(View.VISIBLE);
                card4Tag.setText(savedInstanceState.getString(SUBJECT_TAG_KEY));
            }
            card4Title.setText(savedInstanceState.getString(SUBJECT_TITLE_KEY));
            card4Layout.setVisibility(View.VISIBLE);
        } else if (1006 == cardType) {
            if (TextUtils.isEmpty(savedInstanceState.getString(SUBJECT_TAG_KEY))) {
                card5Tag.setVisibility(View.INVISIBLE);
            } else {
                card5Tag.setVisibility(View.VISIBLE);
                card5Tag.setText(savedInstanceState.getString(SUBJECT_TAG_KEY));
            }
            card5Title.setText(savedInstanceState.getString(SUBJECT_TITLE_KEY));
            card5Layout.setVisibility(View.VISIBLE);
        } else if (1003 != cardType) {
            slideBackEnabled = false;
            animDuration = 0;
            pullBackLayout.setEnabled(false);
            slideBackLayout.setSlideEnabled(true);
        }
        Glide.with(this).load(savedInstanceState.getString(COVER_URI_KEY)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                GlideAnimation<? super Bitmap> glideAnimation) {
                        coverImage.setImageBitmap(resource);
                    }
                });
        // Posted so it runs after the first layout, when the card has its full measured size;
        // runEnterAnimation needs those sizes before it starts.
        coverCard.post(new Runnable() {
            @Override
            public void run() {
                expandedWidth = coverCard.getWidth();
                expandedHeight = coverCard.getHeight();
                runEnterAnimation();
            }
        });
        // Runs alongside the enter animation; whichever finishes last triggers populateModules.
        ChannelInfoRequest request = new ChannelInfoRequest();
        request.requestChannelInfo(new ChannelInfoRequest.ChannelInfoCallback(LOG_TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (response instanceof DataQualityIntroduction) {
                    DataQualityIntroduction data = (DataQualityIntroduction) response;
                    // A response with code S90001 is dropped, so introduction stays unset and the
                    // page never fills its modules.
                    if (TextUtils.equals(data.getCode(), "S90001")) {
                        return;
                    }
                    QualityDetailActivity.this.introduction = data.data;
                    if (QualityDetailActivity.this.introduction != null) {
                        introDataLoaded = true;
                        // If the enter animation is still running, its end listener will call
                        // populateModules instead.
                        if (animationDone) {
                            populateModules();
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataQualityIntroduction> result) {
            }
        }, subjectId);
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The platform sign-in handler picked by requestCode sees the result first. The share
        // manager and the base class see it after.
        com.umeng.socialize.sso.UMSsoHandler handler =
                shareHelper.getSocialService().getConfig().getSsoHandler(requestCode);
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
        shareHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the transition on, back runs the cover slide-out rather than finishing right away.
     */
    @Override
    public void onBackPressed() {
        if (slideBackEnabled) {
            // cache current offset
            coverStartY = coverTranslationY;
            pullBackLayout.smoothBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Lets other components request another page of a module; the answer goes through the same
     * merge logic as first pages.
     */
    public void onEventMainThread(final QualityDataLoadEvent event) {
        if (null != event) {
            loadModule(event.subjectId, event.moduleId, event.page, event.pageSize);
        }
    }

    /**
     * The refresh waits until onResume, after the login screen has been left.
     */
    public void onEventMainThread(final DoLoginEvent event) {
        if (event != null) {
            pendingViewsRefresh = true;
        }
    }

    /**
     * The dialog is made once with the theme mode at that time and reused for later share events.
     */
    public void onEventMainThread(final QualityShareEvent event) {
        if (event != null) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this, themeMode);
                shareDialog.setShareDialogListener(this);
                shareDialog.init();
            }
            shareDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the views block exists; the viewed ids are re-read for the current login
        // uid and the stored views module id.
        if (pendingViewsRefresh && detail != null && detail.getViews() != null && adapter != null) {
            detail.getViews().setViewsDone(QualityDetailDao
                    .getViewIds(BlogApplication.getInstance().getLoginUid(), subjectId, viewsModuleId));
            adapter.setDetail(detail);
            adapter.notifyDataSetChanged();
            pendingViewsRefresh = false;
        }
    }

    /**
     * Called for each step of a pull-back drag. resume true means a drag or slide-out is in
     * progress: the list stops tracking scroll, the subscribe button hides, and the cover
     * interpolates from its scroll position towards its launch position and size. resume false
     * restores the normal page.
     */
    @Override
    public void onSlide(boolean resume, float slideOffsetRatio, float translationYRatio,
                        float translationXRatio, float sloganOffsetRatio, float backgroundScale) {
        // Removing the scroll listener keeps onScrolled from overwriting the cover translation
        // while the slide controls it.
        if (resume) {
            recycler.setOnScrollListener(null);
            recycler.setOnTouchListener(null);
            subscribeLayout.setVisibility(View.INVISIBLE);
            recycler.animate().cancel();
        } else {
            recycler.setOnScrollListener(scrollListener);
            subscribeLayout.setVisibility(View.VISIBLE);
        }
        // Computed once. If the header is the first visible item, the list moves down by the
        // screen space below the first item. Example: screen 1920, first item 800 high at top -100
        // gives 1920 - 700 = 1220. Otherwise it moves the full screen height.
        if (slideOffset == 0 && recycler.getChildAt(0) != null) {
            if (firstVisiblePos == 0) {
                slideOffset = DisplayUtils.getScreenHeight(this) - (recycler.getChildAt(0)
                        .getHeight() + recycler.getChildAt(0).getTop());
            } else {
                slideOffset = DisplayUtils.getScreenHeight(this);
            }
        }
        // Shadow alpha grows with the slide up to 125. Example: a ratio of 0.5 gives alpha 62.
        shadowView.setBackgroundColor(Color.argb((int) (125f * slideOffsetRatio), 0, 0, 0));
        // The window background is made fully transparent so the launching screen shows through,
        // and only the visible transition card fades in.
        if (resume) {
            mContentLayout.getBackground().setAlpha(0);
            if (card1Layout.getVisibility() == View.VISIBLE) {
                card1Layout.setAlpha(translationYRatio);
            } else if (card2Layout.getVisibility() == View.VISIBLE) {
                card2Layout.setAlpha(translationYRatio);
            } else if (card4Layout.getVisibility() == View.VISIBLE) {
                card4Layout.setAlpha(translationYRatio);
            } else if (card5Layout.getVisibility() == View.VISIBLE) {
                card5Layout.setAlpha(translationYRatio);
            }
        } else {
            // Outside a slide all transition cards stay invisible.
            card1Layout.setAlpha(0f);
            card2Layout.setAlpha(0f);
            card4Layout.setAlpha(0f);
            card5Layout.setAlpha(0f);
        }
        // The list follows the slide down by up to slideOffset and snaps back to 0 when the slide
        // is released.
        recycler.setTranslationY(resume ? slideOffset * translationYRatio : 0);
        tagView.setAlpha(translationXRatio);
        subscribeLayout.setAlpha(translationXRatio);
        backButton.setAlpha(translationXRatio);
        if (1001 == cardType
                || 1002 == cardType
                || 1005 == cardType
                || 1006 == cardType) {
            // During a slide the cover moves linearly from coverStartY to coverTopOffset.
            // Otherwise the assignment records the current scroll translation as the next slide's
            // start point.
            coverCard.setTranslationY(resume
                    ? coverStartY + (coverTopOffset - coverStartY) * sloganOffsetRatio
                    : (coverStartY = coverTranslationY));
            // backgroundScale 0 keeps the expanded size and 1 gives the launch size. Example:
            // expanded 1080, launch 300 and scale 0.5 give 690.
            coverCard.getLayoutParams().width =
                    (int) (expandedWidth - (expandedWidth - coverWidth) * backgroundScale);
            coverCard.getLayoutParams().height =
                    (int) (expandedHeight - (expandedHeight - coverHeight)
                            * backgroundScale);
            // The corner radius grows from 0 to 24 dp as the card shrinks; requestLayout is needed
            // because only the layout params were changed.
            coverCard.setRadius(DisplayUtils.dpToPx(this, 24) * backgroundScale);
            coverCard.requestLayout();
        } else if (1003 == cardType) {
            coverCard.setAlpha(resume ? (1 - translationYRatio) : 1);
        }
    }

    /**
     * Fetches the views block and adds it to detail; for logged-in users it first marks the ids
     * already viewed, taken from QualityDetailDao for this uid, subject and module.
     */
    private void loadViews(final String subjectId, final String moduleId) {
        FocusPointRequest request = new FocusPointRequest();
        request.requestFocusPoint(new FocusPointRequest.FocusPointCallback(LOG_TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (null != response && response instanceof DataQualityViews) {
                    DataQualityViews dataQualityViews = (DataQualityViews) response;
                    QualityDetailViews data = dataQualityViews.data;
                    if (null != data) {
                        if( !LoginManager.getInstance().isGuest()) {
                            data.setViewsDone(QualityDetailDao.getViewIds(BlogApplication.getInstance().getLoginUid(), subjectId, moduleId));
                        }
                        detail.setViews(data);
                        adapter.setDetail(detail);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataQualityViews> result) {
            }
        }, subjectId, moduleId);
    }

    /**
     * Fetches vote data for the given id and puts it on detail; a response with null data still
     * replaces the vote.
     */
    private void loadVote(final String id) {
        VoteRequest request = new VoteRequest();
        request.requestSurveyInfo(new VoteRequest.SurveyCallback(LOG_TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (null != response && response instanceof DataQualityVote) {
                    DataQualityVote vote = (DataQualityVote) response;
                    QualityDetailVote data = vote.data;
                    detail.setVote(data);
                    adapter.setDetail(detail);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataQualityVote> result) {
            }
        }, id);
    }

    /**
     * Requests one page of a module. While fewer answers than moduleIds have arrived, each answer
     * counts as a first page; after that, answers are treated as extra pages and appended to the
     * module with the same id.
     */
    private void loadModule(final String subjectId, final String moduleId, int page, int pageSize) {
        if (moduleRequest == null) {
            moduleRequest = new ChannelModuleRequest();
        }
        moduleRequest.requestChannelModule(new ChannelModuleRequest.ChannelModuleCallback(LOG_TAG) {
            @Override
            public void onRequestSucc(Object response) {
                if (null != response && response instanceof DataQualityDetailModule) {
                    // Only a response of the expected type clears loadingMore; any other success
                    // leaves paging blocked.
                    loadingMore = false;
                    DataQualityDetailModule dataQualityDetailModule =
                            (DataQualityDetailModule) response;
                    QualityDetailModule data = dataQualityDetailModule.data;
                    // if data loaded
                    if (loadedModules.size() >= moduleIds.size()) {
                        // Paging phase: appends the new items and current_page to the matching
                        // module, which the next scroll-to-end check reads.
                        for (QualityDetailModule module : detail.getModules()) {
                            if (module != null && data != null) {
                                if (TextUtils.equals(module.getId(), data.getId())) {
                                    module.getList().addAll(data.getList());
                                    module.setCurrent_page(data.getCurrent_page());
                                    adapter.setDetail(detail);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } else {
                        // First-page phase: failures count too because onRequestFail adds null, so
                        // the final step runs even if some modules fail.
                        loadedModules.add(data);
                        if (loadedModules.size() == moduleIds.size()) {
                            // Adds modules in moduleIds order, not arrival order, skipping nulls.
                            // Example: ids [a, b, c] answered as b, failure, a gives loadedModules
                            // [b, null, a], and detail gets a then b.
                            for (String id : moduleIds) {
                                for (QualityDetailModule module : loadedModules) {
                                    if (module != null) {
                                        if (TextUtils.equals(module.getId(), id)) {
                                            detail.addModule(module);
                                            break;
                                        }
                                    }
                                }
                            }
                            adapter.setDetail(detail);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataQualityDetailModule> result) {
                loadingMore = false;
                // A failure in the paging phase only clears loadingMore.
                if (loadedModules.size() < moduleIds.size()) {
                    loadedModules.add(null);
                    if (loadedModules.size() == moduleIds.size()) {
                        for (String id : moduleIds) {
                            for (QualityDetailModule module : loadedModules) {
                                if (module != null && TextUtils.equals(module.getId(), id)) {
                                    detail.addModule(module);
                                    break;
                                }
                            }
                        }
                        adapter.setDetail(detail);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, subjectId, moduleId, page, pageSize);
    }

    /**
     * Sets the subscribe label and fades the button in; guests see the not-subscribed label
     * without a request.
     */
    private void loadSubscribeState() {
        if (LoginManager.getInstance().isGuest()) {
            subscribeLayout.setAlpha(0);
            subscribeLayout.animate().alpha(1).setDuration(400).start();
            subscribeText.setText("订阅");
        } else {
            if (subscribeRequest == null) {
                subscribeRequest = new ChannelSubscribeRequest();
            }
            subscribeRequest.checkOrderChannel(new ChannelSubscribeRequest.SubscribeCheckCallback(LOG_TAG) {
                @Override
                public void onRequestSucc(Object response) {
                    if (null != response && response instanceof DataQualitySubscribeCheck) {
                        DataQualitySubscribeCheck subscribeCheckData = (DataQualitySubscribeCheck) response;
                        String data = subscribeCheckData.data.toString();
                        // Reads the subscribed flag as the first character after the first colon
                        // in the text of the response data, where 1 means subscribed. Example:
                        // text ending in ":1" gives true and ":0" gives false.
                        detail.getIntroduction().setSubscribed(Integer.parseInt(data.split(":")[1].substring(0, 1)) == 1);
                        adapter.setDetail(detail);
                        adapter.notifyDataSetChanged();
                        subscribeLayout.setAlpha(0);
                        subscribeLayout.animate().alpha(1).setDuration(400).start();
                        subscribeText.setText(introduction.isSubscribed() ? "已订阅" : "订阅");
                    }
                }

                @Override
                public void onRequestFail(ResponseResult<DataQualitySubscribeCheck> result) {
                }
            }, BlogApplication.getInstance().getLoginUid(), detail
                    .getIntroduction().getId());
        }
    }

    /**
     * Builds detail and the adapter from introduction, animates the list in, shows the first tag,
     * then starts the subscribe check and one request per module. Only list types 0, 1, 5 and 6
     * join moduleIds; vote and views requests fill detail separately.
     */
    private void populateModules() {
        detail = new QualityDetail(introduction);
        adapter = new QualityAdapter(this, themeMode, detail);
        // The list starts 300 px low and transparent and slides up over 500 ms.
        recycler.setTranslationY(300);
        recycler.setAlpha(0);
        recycler.animate().translationY(0).alpha(1).setDuration(500)
                .setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator()).start();
        recycler.setAdapter(adapter);

        // Only the first tag is shown; with no tags the tag view stays INVISIBLE and keeps its
        // space.
        if (introduction.getTags() != null && introduction.getTags().size() > 0) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setAlpha(0);
            tagView.animate().alpha(1).setDuration(400).start();
            tagView.setText(introduction.getTags().get(0));
        } else {
            tagView.setVisibility(View.INVISIBLE);
        }
        loadSubscribeState();
        for (QualityDetailIntroduction.ModularBean module : introduction.getModular()) {
            switch (module.getType()) {
                case "0":
                    moduleIds.add(module.getId());
                    // With the shown constants both branches give 5.
                    loadModule(subjectId, module.getId(), 1, introduction.getModular().size() > 2 ? PAGE_SIZE_SMALL_ONE : PAGE_SIZE_SMALL_TWO);
                    break;
                case "1":
                    moduleIds.add(module.getId());
                    loadModule(subjectId, module.getId(), 1, LIST_PAGE_SIZE_WIDE);
                    break;
                case "3": // vote
                    // The module's title is passed as the vote request id.
                    loadVote(module.getTitle());
                    break;
                case "4": // views
                    // The assignment also stores the id for the post-login refresh in onResume.
                    loadViews(this.subjectId, this.viewsModuleId = module.getId());
                    break;
                case "5":
                    moduleIds.add(module.getId());
                    loadModule(subjectId, module.getId(), 1, PAGE_SIZE_LARGE);
                    break;
                case "6":
                    moduleIds.add(module.getId());
                    loadModule(subjectId, module.getId(), 1, introduction.getModular().size() > 2 ? PAGE_SIZE_SMALL_ONE : PAGE_SIZE_SMALL_TWO);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Grows the cover from its launch size and position to full size while fading the window
     * background from transparent to its original colour. When it ends it sets animationDone and
     * calls populateModules if the introduction has already arrived.
     */
    private void runEnterAnimation() {
        // scale card view
        int fromColor = ((ColorDrawable) mContentLayout.getBackground()).getColor();
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        // Runs from 1 to 0, so 1 - value is the progress used for size and colour. Example: width
        // 300, expanded 1080 and value 0.25 give 300 + 780 * 0.75 = 885.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Translation goes from coverTopOffset down to 0, where the card's layout position
                // is.
                coverCard.setTranslationY(coverTopOffset * value);
                coverCard.getLayoutParams().width =
                        (int) (coverWidth + (expandedWidth - coverWidth) * (1 - value));
                coverCard.getLayoutParams().height =
                        (int) (coverHeight + (expandedHeight - coverHeight) * (1 - value));
                coverCard.requestLayout();
                // The window background starts fully transparent; the cast assumes it is a
                // ColorDrawable.
                mContentLayout.setBackgroundColor((Integer) evaluator.evaluate((1 - value),
                        Color.TRANSPARENT, fromColor));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                coverCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
                if (introDataLoaded) {
                    populateModules();
                }
            }
        });
        animator.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
        animator.start();
    }

    /**
     * For Sina, only the item whose text is share_app_weibo shares, through ActivityNavigator with
     * title, image and link; other Sina items do nothing. Every other platform goes through
     * shareHelper.
     */
    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem item) {
        if (item.media == SHARE_MEDIA.SINA) {
            if(item.textResId==R.string.share_app_weibo){
                ActivityNavigator.shareSinaWeibo(QualityDetailActivity.this,getString(R.string.share_quality_title_weibo,detail.getIntroduction().getTitle()),detail.getIntroduction().getImg(),getString(R.string.share_format_url_quality, subjectId));
            }
        } else {
            // prepareForPlatform runs before shareLink; the final false is passed unchanged to
            // shareLink.
            shareHelper.prepareForPlatform(QualityDetailActivity.this, item);
            shareHelper.shareLink(QualityDetailActivity.this, item.media, getString(R.string.share_quality_title,detail.getIntroduction().getTitle())
                    , detail.getIntroduction().getSummary()
                    , detail.getIntroduction().getImg()
                    , getString(R.string.share_format_url_quality, subjectId)
                    , false);
        }

    }
}
