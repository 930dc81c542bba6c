/*
 * Displays a blog theme's details (name, creator, counts, description, cover, follow state and
 * contribution rules) and lets the user drag that block of views out of the way of a single
 * article-list page below it. Data comes from ThemeInfoApi on each refresh and is bound into the
 * views by bindThemeInfo. Touches reach ViewPagerHeaderHelper through TouchCallbackLayout; it
 * calls onMove and onMoveEnded, which move the header and the pager together within scrollRange
 * and fade the title bar. scrollRange, headerHeight and topOffset are measured in postHeaderLayout
 * after layout, so the drag math is only meaningful once that has run. initView must run before
 * initOtherData, and applyTheme must set the resource fields before bindThemeInfo uses them.
 */
package com.sina.sinablog.ui.topic.info;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.customview.ThemeMenuPopWindow;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableFragmentListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ScrollableListener;
import com.sina.sinablog.customview.vpheaderscroll.tools.ViewPagerHeaderHelper;
import com.sina.sinablog.customview.vpheaderscroll.widget.TouchCallbackLayout;
import com.sina.sinablog.customview.vpheaderscroll.widget.TouchSwipeRefreshLayout;
import com.sina.sinablog.models.event.AttentionStateThemeEvent;
import com.sina.sinablog.models.event.ThemeEditEvent;
import com.sina.sinablog.models.jsondata.topic.DataThemeInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeHeaderInfo;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeInfoApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.find.AttentionHelper;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.BitmapBlur;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.util.statusbar.RomUtils;
import com.sina.sinablog.util.statusbar.StatusBarUtils;
import com.sina.sinablog.utils.DensityUtils;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * This fragment shows a theme's header above a one-page pager. The header is dragged or flung
 * between expanded and collapsed. The list machinery of BaseRefreshListFragment is switched off: no
 * adapter and no RecyclerView.
 */
public class ThemeInfoFragment extends BaseRefreshListFragment<BaseRecyclerAdapter, DataThemeInfo> implements View.OnClickListener, ScrollableFragmentListener, TouchCallbackLayout.TouchEventListener, ViewPagerHeaderHelper.OnViewPagerTouchListener, ShareDialog.ShareDialogListener {
    /**
     * Also handed to the ThemeInfoCallback constructor in requestData.
     */
    private static final String TAG = ThemeInfoFragment.class.getSimpleName();
    /**
     * Bundle keys written in onSaveInstanceState and read back in initOtherData; the page origin
     * is stored under the literal key "page_from" instead.
     */
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_CHANNEL_NAME = "channel_name";
    public static final String KEY_CHANNEL_UID = "channel_uid";
    public static final String KEY_HEADER_CLOSE = "is_header_close";

    /**
     * Upper bound for expand and collapse animations; computeAnimDuration can only shorten it, and
     * only for flings.
     */
    private static final long ANIM_DURATION_MS = 300;
    /**
     * Multiplier on the time the header would need to cover the remaining distance at fling speed.
     */
    private static final float FLING_FACTOR = 1.5f;

    /**
     * postHeaderLayout(true) waits delayMs * 2 / 3 milliseconds, which is 40 in integer math (120
     * / 3); later relayouts use no delay.
     */
    private final long delayMs = 60;
    /**
     * Stays null until the first successful response, so click handlers, sharing and event
     * handlers return early and the pager reports zero pages until then.
     */
    private ThemeHeaderInfo themeInfo = null;
    /**
     * Restored from the saved bundle and saved again; when true, postHeaderLayout collapses the
     * header once it has been measured.
     */
    private boolean headerClosed = false;
    /**
     * Page position to that page's scroll listener, filled by onFragmentAttached, emptied by
     * onFragmentDetached and read by isViewBeingDragged for the current item.
     */
    private androidx.collection.SparseArrayCompat<ScrollableListener> scrollListeners = new androidx.collection.SparseArrayCompat<>();

    /**
     * Holds the expanded or collapsed flag and the first and last touch Y of a gesture, which
     * onMoveEnded uses to choose a direction.
     */
    private ViewPagerHeaderHelper headerHelper;

    private TouchSwipeRefreshLayout refreshLayout;
    private TouchCallbackLayout touchLayout;
    private ViewGroup headerLayout;
    private ViewPager viewPager;
    private ImageView themePicImage;
    private ImageView blurBgImage;
    private TextView nameView;
    private TextView creatorView;
    private TextView statusView;
    private TextView articleNumView;
    private TextView userNumView;
    private TextView descView;
    private TextView tagNameView;
    private ProgressView attentionButton;
    private TextView descExpandView;
    private View blurBgMask;
    private View headerContainer;
    private TextView auditNameView;

    private View creatorLayout;
    private ImageView avatarImage;

    private ImageView submitImage;
    private View divider;
    private View accentLine;
    private TextView articleHeadView;
    private View dividerSpace;
    private View dividerSecond;
    private View headerView;
    private View tabsView;
    protected View titleBar;
    private View titleBackgroundPlaceholder;
    protected ImageButton backButton;
    protected TextView titleView;
    protected ImageView shareButton;
    private ImageView moreButton;

    private ThemeMenuPopWindow menuPopWindow;

    /**
     * Height of the tabs view, the part of the header that stays visible below the title bar when
     * collapsed.
     */
    private int headerHeight;
    /**
     * Title bar height plus status bar height; added once to the pager's top margin so the
     * collapsed pager starts below the title bar.
     */
    private int topOffset;
    /**
     * How far the header can move up: header height minus headerHeight minus topOffset. Example: a
     * 600 px header, 100 px tabs, a 150 px title bar and a 50 px status bar give 600 - 100 - 200 =
     * 300.
     */
    private int scrollRange;
    private boolean headerSkipped;
    /**
     * System scaled touch slop; a drag shorter than this in onMoveEnded is treated as
     * directionless.
     */
    private int touchSlop;
    private int statusHeight;
    private int expandedOffset;
    private int collapsedOffset;
    private ShareDialog shareDialog;

    /**
     * Created in initOtherData; refresh calls reach it only through requestData.
     */
    private ThemeInfoApi dataRequest;

    private String channelId;
    private String channelName;
    private String channelUid;
    /**
     * Restored from state; the value 3 adds one extra analytics event when the follow button is
     * used.
     */
    private int pageFrom;

    /**
     * Glide request manager and the two bitmap transforms are all created in initOtherData: 4 dp
     * rounded corners for the theme picture and a circle crop for the creator avatar.
     */
    private RequestManager imageLoader;
    private RoundedCornersTransformation roundedTransform;
    private jp.wasabeef.glide.transformations.CropCircleTransformation circleTransform;

    /**
     * From here to collapseIconRes, each resource id and colour is assigned by applyTheme for the
     * current skin, and the UI code reads them instead of choosing by mode itself.
     */
    private int articleCountRes;
    private int focusCountRes;
    private int contributeIconRes;
    private int includeIconRes;
    private int statusBarColor;
    private int textColor;
    private int backIconWhiteRes;
    private int backIconDarkRes;
    private int shareIconWhiteRes;
    private int shareIconDarkRes;
    private int moreIconWhiteRes;
    private int moreIconDarkRes;
    private int tougaoEnableIconRes;
    private int tougaoUnableIconRes;
    private int expandIconRes;
    private int collapseIconRes;

    /**
     * Full description with carriage returns and line feeds removed; shortDescription is the cut
     * version ending in "...", and the expand toggle compares the shown text with it.
     */
    private String description;
    private String shortDescription;

    /**
     * One decelerating interpolator shared by every expand and collapse animation.
     */
    private Interpolator interpolator;

    public ThemeInfoFragment() {
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Keeps the title, its divider and the title background at the same alpha via zero-duration
     * animations, then picks icons: alpha 0 hides title and divider and uses white icons over the
     * header picture, alpha above 0.5 uses dark icons and the solid status bar colour, anything
     * between keeps white icons. Example: alpha 0.3 shows the title at 30% with white icons.
     */
    private void updateTitleBarAlpha(float alpha) {
        ViewCompat.animate(titleView).alpha(alpha).setDuration(0).start();
        ViewCompat.animate(divider).alpha(alpha).setDuration(0).start();
        ViewCompat.animate(titleBackgroundPlaceholder).alpha(alpha).setDuration(0).start();
        // Exact comparison; expandHeader passes exactly 0, while drags in onMove only reach 0
        // through expandHeader.
        if (alpha == 0) {
            titleView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            backButton.setImageResource(backIconWhiteRes);
            shareButton.setImageResource(shareIconWhiteRes);
            moreButton.setImageResource(moreIconWhiteRes);
            updateStatusBar(0);
        } else {
            titleView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            if (alpha > 0.5f) {
                backButton.setImageResource(backIconDarkRes);
                shareButton.setImageResource(shareIconDarkRes);
                moreButton.setImageResource(moreIconDarkRes);
                // getHost is non-null only while attached; the cast requires the host activity to
                // be ThemeInfoActivity.
                if (getHost() != null) {
                    StatusBarUtils.setStatusBarColor(getActivity(), statusBarColor);
                    ((ThemeInfoActivity) getActivity()).statusBarPlaceHolder.setBackgroundColor(statusBarColor);
                }
            } else {
                backButton.setImageResource(backIconWhiteRes);
                shareButton.setImageResource(shareIconWhiteRes);
                moreButton.setImageResource(moreIconWhiteRes);
            }
            // The status bar placeholder follows the same alpha as the title bar.
            updateStatusBar(alpha);


        }
    }

    /**
     * Builds a new popup on every call with the current skin mode; its edit entry opens the theme
     * editor and its share entry opens the share dialog.
     */
    private void showMenu() {
        menuPopWindow = new ThemeMenuPopWindow(getActivity(), themeMode);
        menuPopWindow.setMenuClickListener(new ThemeMenuPopWindow.IMenuClickListener() {
            @Override
            public void clickEdit() {
                openEditTheme();
            }

            @Override
            public void clickShare() {
                showShareDialog();
            }
        });
        menuPopWindow.showAtBottom(moreButton);
    }

    /**
     * Header returns to translation 0 and the pager moves down by scrollRange so it sits just
     * under the header; a duration of 0 jumps there at once. The helper is told the header is
     * expanded so later taps and drags read the right state.
     */
    private void expandHeader(final long duration) {
        ViewCompat.animate(headerLayout).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(scrollRange).setDuration(duration).setInterpolator(interpolator).start();
        updateTitleBarAlpha(0);
        headerHelper.setHeaderExpand(true);
    }

    /**
     * Header moves up by scrollRange, leaving only the tabs visible below the title bar, and the
     * pager returns to 0, where its top margin already places it under the title bar.
     */
    private void collapseHeader(final long duration) {
        ViewCompat.animate(headerLayout).translationY(-scrollRange).setDuration(duration).setInterpolator(interpolator).start();
        ViewCompat.animate(viewPager).translationY(0).setDuration(duration).setInterpolator(interpolator).start();
        updateTitleBarAlpha(1);
        headerHelper.setHeaderExpand(false);
    }

    /**
     * dy is added to the header's current translation, then clamped: at or above 0 it snaps
     * expanded, at or below -scrollRange it snaps collapsed. In between the pager follows at
     * scrollRange + y and the title alpha is 1 - (scrollRange + y) / scrollRange, which equals -y
     * / scrollRange. Example: scrollRange 300, y -120 puts the pager at 180 and alpha at 0.4.
     */
    @Override
    public void onMove(float dx, float dy) {
        float y = ViewCompat.getTranslationY(headerLayout);
        y += dy;
        if (y >= 0) {
            expandHeader(0);
        } else if (y <= -scrollRange) {
            collapseHeader(0);
        } else {
            ViewCompat.animate(headerLayout).translationY(y).setDuration(0).start();
            ViewCompat.animate(viewPager).translationY(scrollRange + y).setDuration(0).start();
            updateTitleBarAlpha(1.0f - (scrollRange + y) / scrollRange);
        }
    }

    @Override
    public void onMoveStarted(float y) {

    }

    @Override
    public void onMoveEnded(boolean isFling, float velocityY) {
        float y = ViewCompat.getTranslationY(headerLayout);
        if (y == 0 || y == -scrollRange) {
        } else if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY() < -touchSlop) {
            expandHeader(computeAnimDuration(true, y, isFling, velocityY));
        } else if (headerHelper.getInitialMotionY() - headerHelper.getLastMotionY() > touchSlop) {
            collapseHeader(computeAnimDuration(false, y, isFling, velocityY));
        } else if (y > -scrollRange / 2f) {
            expandHeader(computeAnimDuration(true, y, isFling, velocityY));
        } else {
            collapseHeader(computeAnimDuration(false, y, isFling, velocityY));
        }
    }

    /**
     * For a fling, the remaining distance to the target is divided by the speed in pixels per
     * millisecond and scaled by FLING_FACTOR; the result replaces the default only when it is not
     * longer. Example: expanding from -200 with scrollRange 300 leaves 100 px; at 2000 px/s that
     * is 2 px/ms, 50 ms, times 1.5 gives 75 ms. A zero velocity divides to infinity, which casts
     * to Long.MAX_VALUE, so 300 ms stays.
     */
    private long computeAnimDuration(boolean expand, float translation, boolean isFling, float velocity) {
        long duration = ANIM_DURATION_MS;

        if (isFling) {
            float distance = expand ? Math.abs(scrollRange) - Math.abs(translation)
                    : Math.abs(translation);
            long calculatedDuration = (long) ((distance / (Math.abs(velocity) / 1000f)
                    * FLING_FACTOR));
            if (calculatedDuration <= duration) {
                duration = calculatedDuration;
            }
        }
        return duration;
    }

    /**
     * Fetches the theme for channelId; the page number and sort arguments are not passed on to the
     * API.
     */
    private void requestData(int pageNum, String sort) {
        dataRequest.fetchThemeInfo(new ThemeInfoApi.ThemeInfoCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataThemeInfo> result) {
                mainThread(result);
            }

            @Override
            public void onRequestSucc(Object responseObj) {
                // The response can arrive after the fragment's views are gone; canUpdateUI stops
                // any binding then.
                if (!canUpdateUI()) {
                    return;
                }
                if (responseObj instanceof DataThemeInfo) {
                    DataThemeInfo dataThemeInfo = (DataThemeInfo) responseObj;

                    // A success flag with data binds the header; anything else shows the server
                    // message in the empty view. mainThread runs in both cases so the base class
                    // can finish the refresh.
                    if (dataThemeInfo.isSucc() && dataThemeInfo.getData() != null) {
                        bindThemeInfo(dataThemeInfo.getData());
                    } else {
                        showEmptyError(dataThemeInfo.getCode(), dataThemeInfo.getMsg());
                    }
                    mainThread(dataThemeInfo);
                }
            }
        }, channelId);
    }

    /**
     * Reads the follow state from themeInfo, so it must only run after themeInfo is set; state 110
     * is passed as the button's first flag and AttentionHelper decides the followed flag. Colours
     * and icons come from themeMode, where any non-zero mode uses the night set.
     */
    private void updateAttentionButton() {
        int state = themeInfo.getAttentionState();
        boolean isAdding = state == 110 ? true : false;
        boolean isAttention = AttentionHelper.isStateFollowed(state);
        attentionButton.updateUI(isAdding, isAttention);
        if (themeMode != 0) {
            attentionButton.setBackgroundResource(R.drawable.attention_selector_big_night);
            attentionButton.setmIconAdd(R.mipmap.attention_add_big_night);
            attentionButton.setTextOnColor(R.color.color_accent_night);
            attentionButton.setTextOffColor(R.color.c_555555);
        } else {
            attentionButton.setBackgroundResource(R.drawable.attention_selector_big);
            attentionButton.setmIconAdd(R.mipmap.attention_add_big);
            attentionButton.setTextOnColor(R.color.color_accent);
            attentionButton.setTextOffColor(R.color.c_999999);
        }
    }

    /**
     * A logged-in user whose uid matches the channel owner gets the include icon and the more
     * menu; guests, other users and a null uid get the contribute icon and the share button.
     */
    private void updateSubmitButton(@Nullable String uidOfChannel) {
        if (!LoginManager.getInstance().isGuest() && uidOfChannel != null && uidOfChannel.equals(BlogApplication.getInstance().getLoginUid())) {
            submitImage.setImageResource(includeIconRes);
            moreButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        } else {
            submitImage.setImageResource(contributeIconRes);
            moreButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code "S90001" leaves the empty view text as it is; every other code replaces it with msg.
     */
    private void showEmptyError(String code, String msg) {
        if ("S90001".equals(code)) {
        } else {
            getCommonEmptyView().setEmptyTextViewText(msg);
        }
    }

    /**
     * The count is formatted by TimeFormatUtils, inserted into an HTML string resource and
     * rendered with Html.fromHtml.
     */
    private void updateFocusCount() {
        userNumView.setText(Html.fromHtml(getString(focusCountRes, TimeFormatUtils.formatCount(themeInfo.getFocus_count()))));
    }

    /**
     * Binds one response into every header view, updates the article page, loads both images, then
     * schedules a header remeasure because the header height depends on the bound content.
     */
    private void bindThemeInfo(final ThemeHeaderInfo info) {
        this.themeInfo = info;
        // The owner uid is taken from the response only when none was restored, so the owner-only
        // buttons are refreshed once it becomes known.
        if (TextUtils.isEmpty(channelUid)) {
            this.channelUid = info.getChannel_uid();
            updateSubmitButton(channelUid);
        }
        updateShareVisibility();

        // Before the first bind the adapter has no page; after it the existing page is reused.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof ThemeInfoPagerAdapter) {
            ThemeInfoPagerAdapter tabAdapter = (ThemeInfoPagerAdapter) adapter;
            // An existing page is scrolled to the top and refreshed, and an article list page also
            // gets the admin flag from this response.
            if (tabAdapter.currentFragment != null) {
                tabAdapter.currentFragment.scrollTop2Refresh();
                if (tabAdapter.currentFragment instanceof ThemeArticleListFragment) {
                    ((ThemeArticleListFragment) tabAdapter.currentFragment).setAdminFlag(info.getIs_admin());
                }
            } else {
                // No page yet: getCount now returns 1 because themeInfo is set, so notifying
                // creates the page.
                tabAdapter.notifyDataSetChanged();
            }
        } else {
            // For any other adapter, re-setting it rebuilds the pages; the index is stepped back
            // by one if it equals the count, so it stays in range.
            int curItem = viewPager.getCurrentItem();
            if (viewPager.getAdapter().getCount() == curItem) {
                curItem--;
            }
            viewPager.setAdapter(viewPager.getAdapter());
            viewPager.setCurrentItem(curItem);
        }

        String status = info.getStatus();
        description = info.getDescription();
        info.getThemeClass();
        // Status "2" shows the auditing label in place of the follow button; any other status
        // shows the follow button.
        if ("2".equals(status)) {
            statusView.setVisibility(View.VISIBLE);
            attentionButton.setVisibility(View.GONE);
            statusView.setText(R.string.theme_auditing);
        } else {
            statusView.setVisibility(View.GONE);
            attentionButton.setVisibility(View.VISIBLE);
            updateAttentionButton();
        }

        if (!TextUtils.isEmpty(info.getClass_name())) {
            info.setChannel_tag_name(info.getClass_name());
            // One specific class name is displayed under a different label; any other non-empty
            // name is shown as it is.
            if ("不关联栏目".equals(info.getClass_name())) {
                tagNameView.setText("其它");
            } else {
                tagNameView.setText(info.getClass_name());
            }
        }
        // The channel name may hold HTML entities, so it is rendered through Html.fromHtml; an
        // empty name becomes an empty title.
        CharSequence title = TextUtils.isEmpty(info.getChannel_name()) ? "" : Html.fromHtml(info.getChannel_name());
        titleView.setText(title);
        titleView.setTextColor(textColor);
        nameView.setText(title);
        nameView.setTextColor(textColor);

        creatorView.setTextColor(textColor);
        creatorView.setText(info.getUser_nick());
        articleNumView.setText(Html.fromHtml(getString(articleCountRes, info.getBlog_count())));
        articleNumView.setTextColor(textColor);
        // Count text colour is a literal per mode: light grey in day mode, darker grey otherwise.
        userNumView.setTextColor(themeMode == 0 ? 0xff999999 : 0xff555555);
        updateFocusCount();


        if (!TextUtils.isEmpty(description)) {
            // Line breaks are stripped first so the laid-out text wraps only by width, and
            // positions in it can be cut back out of description.
            description = description.replace("\r", "").replace("\n", "");
            descView.setText(getString(R.string.theme_simple_desc, description));
            // Posted so the TextView has laid out and getLineCount and getLayout reflect the new
            // text.
            descView.post(new Runnable() {
                @Override
                public void run() {
                    if (descView.getLineCount() > 3) {
                        // The cut ends 6 characters before the end of the third line to leave room
                        // for "..."; example: a third line ending at index 90 keeps the first 84
                        // characters. When that end is 6 or less, nothing is removed before "...".
                        if (descView.getLayout().getLineEnd(2) > 6) {
                            shortDescription = description.substring(0, descView.getLayout().getLineEnd(2) - 6) + "...";
                        } else {
                            shortDescription = description.substring(0, descView.getLayout().getLineEnd(2)) + "...";
                        }
                        descView.setText(shortDescription);
                        descExpandView.setVisibility(View.VISIBLE);
                        descExpandView.setCompoundDrawablesWithIntrinsicBounds(0, 0, expandIconRes, 0);
                        descExpandView.setText(R.string.expand);
                        descExpandView.setTextColor(textColor);
                        // Showing the short text and the expand link changes the header height, so
                        // the header is remeasured.
                        postHeaderLayout(false);
                    } else {
                        descExpandView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // When contribution is allowed, the audit rule decides between two texts and the enabled
        // icon; otherwise the disabled text and icon are shown.
        if (info.allowTougao()) {
            if (info.allowAudit()) {
                auditNameView.setText(R.string.theme_is_audit_1);
            } else {
                auditNameView.setText(R.string.theme_is_audit_2);
            }
            auditNameView.setCompoundDrawablesWithIntrinsicBounds(tougaoEnableIconRes, 0, 0, 0);
        } else {
            auditNameView.setText(R.string.theme_is_tougao_2);
            auditNameView.setCompoundDrawablesWithIntrinsicBounds(tougaoUnableIconRes, 0, 0, 0);
        }
        auditNameView.setTextColor(textColor);

        // The header is made visible only once data is bound.
        headerLayout.setVisibility(View.VISIBLE);

        // Avatar is circle-cropped, with a placeholder chosen by skin mode and no fade animation.
        imageLoader.load(info.getCreater_pic()).placeholder(themeMode == 0 ? R.mipmap.default_icon_for_theme_avatar_small : R.mipmap.default_icon_for_theme_avatar_small_night).bitmapTransform(circleTransform).dontAnimate().into(avatarImage);
        // The listener builds the blurred background from the loaded theme picture; returning
        // false in both callbacks lets Glide go on and set the picture itself into themePicImage.
        imageLoader.load(info.getChannel_pic()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (resource instanceof GlideBitmapDrawable) {
                    // Only bitmap drawables are blurred; other drawable types leave the background
                    // unchanged.
                    blurBgImage.setImageBitmap(BitmapBlur.blur(getActivity(), Bitmap.createBitmap(((GlideBitmapDrawable) resource).getBitmap())));
                }
                return false;
            }
        }).placeholder(themeMode == 0 ? R.mipmap.default_icon_for_theme_avatar_big : R.mipmap.default_icon_for_theme_avatar_big_night).bitmapTransform(roundedTransform).dontAnimate().into(themePicImage);

        // Remeasures with the new content; false keeps the pager margin from being added again.
        postHeaderLayout(false);
    }

    /**
     * With updateMargin, topOffset is added to the pager's top margin rather than assigned, so
     * that path must run only once; postHeaderLayout(true) is called only from initOtherData.
     * scrollRange is recomputed on every call from the header's current height.
     */
    private void measureHeader(boolean updateMargin) {
        if (updateMargin) {
            topOffset = titleBar.getHeight() + statusHeight;
            ViewGroup.MarginLayoutParams vpLP = (ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams();
            vpLP.topMargin += topOffset;
            viewPager.setLayoutParams(vpLP);
        }
        scrollRange = headerLayout.getHeight() - headerHeight - topOffset;
    }

    /**
     * Opens the editor only while the activity is alive and data has loaded.
     */
    protected void openEditTheme() {
        if (getActivity() != null && !getActivity().isFinishing() && themeInfo != null) {
            ActivityNavigator.startThemeCreateWithInfo(getActivity(), themeInfo);
        }
    }

    /**
     * Expanded: collapse at once. Collapsed: if the current list can still scroll up, jump it to
     * the top first and stop, so a second tap expands the header.
     */
    protected void onTitleClick() {
        if (headerHelper != null) {
            if (headerHelper.getHeaderExpand()) {
                collapseHeader(0);
            } else {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter instanceof ThemeInfoPagerAdapter) {
                    RecyclerView recyclerView = ((ThemeInfoPagerAdapter) adapter).getRecyclerView();
                    if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
                        recyclerView.scrollToPosition(0);
                        return;
                    }
                }
                expandHeader(0);
            }
        }
    }

    /**
     * Only hides the share button for the owner; it never shows it again, which is left to
     * updateSubmitButton.
     */
    private void updateShareVisibility() {
        if (BlogApplication.getInstance().getLoginUid().equals(channelUid)) {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder alpha follows the fraction continuously, while the system status bar colour
     * changes only at exactly 0 (transparent) or 1 (solid).
     */
    private void updateStatusBar(float normalized) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ((ThemeInfoActivity) getActivity()).statusBarPlaceHolder.setAlpha(normalized);
        if (normalized == 0) {
            StatusBarUtils.setStatusBarColor(getActivity(), 0);
        } else if (normalized == 1) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBarColor);
        }
    }

    //重新布局header
    private void postHeaderLayout(final boolean updateMargin) {
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards a run that is still queued after the views are released.
                if (headerLayout == null) {
                    return;
                }
                headerHeight = tabsView.getHeight();
                measureHeader(updateMargin);

                if (updateMargin) {
                    updateTitleBarAlpha(0);
                    if (headerClosed) {
                        collapseHeader(0);
                    }
                }

                if (headerHelper == null || headerHelper.getHeaderExpand()) {
                    ViewCompat.setTranslationY(viewPager, scrollRange);
                } else if (headerClosed && !updateMargin) {
                    collapseHeader(0);
                }
            }
        }, updateMargin ? delayMs * 2 / 3 : 0);
    }

    /**
     * Skin mode 1 is night; every other value uses the day set. Besides recolouring views, it
     * fills the icon, string and colour fields that bindThemeInfo, updateTitleBarAlpha and the
     * expand toggle read later.
     */
    @Override
    protected void applyTheme(int skinMode) {
        super.applyTheme(skinMode);
        if (skinMode == 1) {
            textColor = getResources().getColor(R.color.c_333333_night);
            headerView.setBackgroundColor(getResources().getColor(R.color.white_night));
            dividerSpace.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space_night));
            statusView.setBackgroundResource(R.drawable.attention_bg_unselect_night);
            statusView.setTextColor(getResources().getColor(R.color.c_666666));
            divider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            dividerSecond.setBackgroundColor(getResources().getColor(R.color.divider_line_night));
            articleCountRes = R.string.theme_article_count_night;
            focusCountRes = R.string.theme_focus_count_night;
            themePicImage.setAlpha(0.6f);
            avatarImage.setAlpha(0.6f);

            blurBgMask.setBackgroundColor(0x33000000);
            headerContainer.setBackgroundResource(R.drawable.quality_detail_introduction_bg_night);

            creatorLayout.setBackgroundColor(getResources().getColor(R.color.c_1D1D1D));

            divider.setBackgroundColor(getResources().getColor(R.color.divider_line_night));

            accentLine.setBackgroundResource(R.drawable.ab_common_accent_line_night);

            contributeIconRes = R.mipmap.icon_theme_contribute_night;
            includeIconRes = R.mipmap.icon_theme_include_night;
            statusBarColor = getResources().getColor(R.color.color_primary_night);
            titleBackgroundPlaceholder.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
            backIconWhiteRes = R.drawable.common_back_white_night;
            backIconDarkRes = R.drawable.common_back_dark_night;
            shareIconWhiteRes = R.drawable.common_share_white_night;
            shareIconDarkRes = R.drawable.common_share_dark_night;
            moreIconWhiteRes = R.drawable.common_more_white_night;
            moreIconDarkRes = R.drawable.common_more_dark_night;
            tougaoEnableIconRes = R.mipmap.tougao_enable_night;
            tougaoUnableIconRes = R.mipmap.tougao_unable_night;
            expandIconRes = R.mipmap.icon_theme_expand_night;
            collapseIconRes = R.mipmap.icon_theme_collapse_night;
        } else {
            textColor = getResources().getColor(R.color.c_333333);
            headerView.setBackgroundColor(getResources().getColor(R.color.white));
            dividerSpace.setBackgroundColor(getResources().getColor(R.color.common_page_bg_space));
            statusView.setBackgroundResource(R.drawable.theme_auditing_bg);
            statusView.setTextColor(getResources().getColor(R.color.c_c2c2c2));
            divider.setBackgroundColor(getResources().getColor(R.color.divider_line));
            dividerSecond.setBackgroundColor(getResources().getColor(R.color.c_ededed));
            articleCountRes = R.string.theme_article_count;
            focusCountRes = R.string.theme_focus_count;
            blurBgMask.setBackgroundColor(0x1a000000);
            headerContainer.setBackgroundResource(R.drawable.quality_detail_introduction_bg);

            creatorLayout.setBackgroundColor(getResources().getColor(R.color.c_f8f8f8));
            divider.setBackgroundColor(getResources().getColor(R.color.divider_line));

            accentLine.setBackgroundResource(R.drawable.ab_common_accent_line);

            contributeIconRes = R.mipmap.icon_theme_contribute;
            includeIconRes = R.mipmap.icon_theme_include;
            // On OPPO ROMs the solid status bar is grey instead of white.
            statusBarColor = RomUtils.isOppo() ? 0xff999999 : Color.WHITE;
            titleBackgroundPlaceholder.setBackgroundColor(getResources().getColor(R.color.color_primary));
            backIconWhiteRes = R.drawable.common_back_white;
            backIconDarkRes = R.drawable.common_back_dark;
            shareIconWhiteRes = R.drawable.common_share_white;
            shareIconDarkRes = R.drawable.common_share_dark;
            moreIconWhiteRes = R.drawable.common_more_white;
            moreIconDarkRes = R.drawable.common_more_dark;
            tougaoEnableIconRes = R.mipmap.tougao_enable;
            tougaoUnableIconRes = R.mipmap.tougao_unable;
            expandIconRes = R.mipmap.icon_theme_expand;
            collapseIconRes = R.mipmap.icon_theme_collapse;
        }
    }

    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem shareItem) {
        if (themeInfo == null) {
            return;
        }
        Activity activity = getActivity();
        String shareUrl = activity.getString(R.string.share_format_url_theme, channelId);
        String imageUrl = themeInfo.getChannel_pic();
        String content = activity.getString(R.string.share_format_content_theme, themeInfo.getBlog_count(), themeInfo.getFocus_count());
        SHARE_MEDIA shareMedia = shareItem.media;
        if (shareMedia == SHARE_MEDIA.SINA) {
            if (shareItem.textResId == R.string.share_app_weibo) {
                ActivityNavigator.startSinaWeiboShare(activity, channelId, activity.getString(R.string.share_format_title_theme_weibo, themeInfo.getChannel_name()), content, imageUrl, shareUrl, 1);
            } else if (shareItem.textResId == R.string.share_app_sinablog) {
            } else if (shareItem.textResId == R.string.share_app_copy) {
                // Clipboard failures are caught and shown as an error toast and logged instead of
                // being thrown.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(shareUrl);
                    ToastUtils.makeShortToast(activity, R.string.share_toast_copy);
                } catch (Exception e) {
                    ToastUtils.makeShortToast(activity, R.string.share_toast_copy_error);
                    BlogApplication.sinaLogger.logError("ArticleProgressAdapter ClipboardManager error : " + e.getMessage());
                }
            } else if (shareItem.textResId == R.string.share_app_more) {
                // Plain-text send intent with the count line as subject and title plus URL as
                // text, wrapped in a chooser; NEW_TASK is added before starting it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, content);
                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_format_title_theme_other, themeInfo.getChannel_name()) + shareUrl);
                intent = Intent.createChooser(intent, activity.getString(R.string.common_share));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (activity != null) {
                    try {
                        if (!activity.isFinishing()) {
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The cast requires the host to be ThemeInfoActivity, whose shareManager is prepared
            // for the platform before sharing the link.
            ThemeInfoActivity themeInfoActivity = (ThemeInfoActivity) activity;
            themeInfoActivity.shareManager.prepareForPlatform(activity, shareItem);
            themeInfoActivity.shareManager.shareLink(activity, shareItem.media, activity.getString(R.string.share_format_title_theme, themeInfo.getChannel_name()), content, imageUrl, shareUrl, false);
        }
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        dataRequest = new ThemeInfoApi();

        // When recreated, the channel identity, page origin and collapsed flag come from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            headerClosed = savedInstanceState.getBoolean(KEY_HEADER_CLOSE);
            channelId = savedInstanceState.getString(KEY_CHANNEL_ID);
            channelName = savedInstanceState.getString(KEY_CHANNEL_NAME);
            channelUid = savedInstanceState.getString(KEY_CHANNEL_UID);
            pageFrom = savedInstanceState.getInt("page_from");
        }

        updateSubmitButton(channelUid);

        FragmentActivity context = getActivity();
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        // Read from the system configuration for this context, in pixels scaled to the screen.
        touchSlop = viewConfiguration.getScaledTouchSlop();

        statusHeight = updateStatusHeight(null, titleBar);

        imageLoader = Glide.with(context);
        roundedTransform = new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), DensityUtils.dp2px(context, 4), 0, RoundedCornersTransformation.CornerType.ALL);
        circleTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(context);

        articleHeadView.setTextColor(textColor);

        attentionButton.setOnClickListener(this);
        submitImage.setOnClickListener(this);
        userNumView.setOnClickListener(this);
        creatorView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        themePicImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Acts only after a short description exists; if the short text is showing it swaps in the
        // full one and the collapse icon, otherwise back to the short one, and either way
        // remeasures the header.
        descExpandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shortDescription != null) {
                    if (TextUtils.equals(shortDescription, descView.getText().toString())) {
                        descView.setText(description);
                        descExpandView.setText(R.string.collapse);
                        descExpandView.setCompoundDrawablesWithIntrinsicBounds(0, 0, collapseIconRes, 0);
                    } else {
                        descView.setText(shortDescription);
                        descExpandView.setText(R.string.expand);
                        descExpandView.setCompoundDrawablesWithIntrinsicBounds(0, 0, expandIconRes, 0);
                    }
                    postHeaderLayout(false);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
        updateShareVisibility();

        // The adapter reports zero pages until themeInfo arrives, so no page fragment exists
        // before the first bind.
        ThemeInfoPagerAdapter pagerAdapter = new ThemeInfoPagerAdapter(getChildFragmentManager());

        headerHelper = new ViewPagerHeaderHelper(context, this);

        // The refresh layout is optional; when present it shares the touch layout, header helper
        // and adapter so pulling to refresh and header drags can coordinate.
        if (refreshLayout != null) {
            refreshLayout.setTouchCallbackLayout(touchLayout);
            refreshLayout.setHeaderHelper(headerHelper);
            refreshLayout.setViewPagerAdapter(pagerAdapter);
        }
        touchLayout.setTouchEventListener(this);
        viewPager.setAdapter(pagerAdapter);

        // The activity starts with a transparent status bar over the expanded header.
        updateStatusBar(0);
        postHeaderLayout(true);
    }

    @Override
    protected void initView(View rootView) {
        // The header root is stored as both headerLayout and headerView; header child views are
        // looked up inside it, while the title bar and a few others come from the root.
        super.initView(rootView);
        refreshLayout = (TouchSwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        touchLayout = (TouchCallbackLayout) rootView.findViewById(R.id.layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        headerLayout = (ViewGroup) (headerView = rootView.findViewById(R.id.header));
        blurBgImage = (ImageView) rootView.findViewById(R.id.iv_blur_bg);
        blurBgMask = rootView.findViewById(R.id.iv_blur_bg_mask);
        headerContainer = rootView.findViewById(R.id.layout_header);

        creatorLayout = rootView.findViewById(R.id.layout_theme_creator);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_user_avatar);

        themePicImage = (ImageView) headerView.findViewById(R.id.theme_pic);
        nameView = (TextView) headerView.findViewById(R.id.theme_name);
        creatorView = (TextView) headerView.findViewById(R.id.theme_creator);
        statusView = (TextView) headerView.findViewById(R.id.theme_status);
        articleNumView = (TextView) headerView.findViewById(R.id.theme_article_num);
        userNumView = (TextView) headerView.findViewById(R.id.theme_user_num);
        descView = (TextView) headerView.findViewById(R.id.theme_desc);
        descExpandView = (TextView) headerView.findViewById(R.id.theme_desc_expand);
        tagNameView = (TextView) headerView.findViewById(R.id.theme_tag_name);
        auditNameView = (TextView) headerView.findViewById(R.id.theme_audit_name);
        attentionButton = (ProgressView) headerView.findViewById(R.id.attention_operation);
        submitImage = (ImageView) rootView.findViewById(R.id.theme_submit);

        dividerSpace = headerView.findViewById(R.id.divider_space);
        dividerSecond = headerView.findViewById(R.id.divider2);
        tabsView = headerView.findViewById(R.id.tabs);

        accentLine = rootView.findViewById(R.id.accent_line);
        articleHeadView = (TextView) rootView.findViewById(R.id.tv_article_head);

        titleBar = rootView.findViewById(R.id.custom_titlebar);
        titleBackgroundPlaceholder = rootView.findViewById(R.id.title_background_placeholder);
        titleView = (TextView) rootView.findViewById(R.id.title);
        divider = rootView.findViewById(R.id.divider);
        backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
        shareButton = (ImageView) rootView.findViewById(R.id.btn_share);
        moreButton = (ImageView) rootView.findViewById(R.id.btn_more);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme_info;
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        ScrollableListener listener = scrollListeners.get(viewPager.getCurrentItem());
        if (listener != null && listener.isViewBeingDragged(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Every button except back, title and description expand is ignored until data has loaded.
        if (themeInfo == null) {
            return;
        }

        final Context context = view.getContext();

        switch (view.getId()) {
            case R.id.attention_operation: {
                // Guests are sent to login; others get analytics (a follow event when the state is
                // none, a cancel event otherwise) and then the toggle.
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(context, false, "FROM_THEME_INFO_FRAGMENT");
                } else {
                    int state = themeInfo.getAttentionState();
                    if (AttentionHelper.isStateNone(state)) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_TOPICHOME_ATTENTION_CLICK", null);
                        BlogApplication.sinaLogger.logEvent("ztx", "", "BS_TOPIC_ATTENTION_ALL_CLICK", new String[][]{{"channel_id ", themeInfo.getAttentionOptionId()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("ztx", "", "BS_ATT_TOPIC_CNL_CLK", new String[][]{{"channel_id ", themeInfo.getAttentionOptionId()}});
                    }
                    AttentionHelper.toggleAttentionWithCallback(themeInfo, view, context, new AttentionHelper.AttentionCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // Both callbacks redraw the button only while the activity is alive,
                            // since they can arrive after it finishes.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            updateAttentionButton();
                        }

                        @Override
                        public void onResultWithState(boolean success, int state) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            updateAttentionButton();
                        }
                    });
                    if (pageFrom == 3) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_TOPIC_ATTENTION_CLICK", new String[][]{{"topicId", channelId}});
                    }
                }
                break;
            }
            case R.id.theme_creator:
            case R.id.iv_user_avatar: {
                if (!TextUtils.isEmpty(themeInfo.getChannel_uid())) {
                    ActivityNavigator.startUserCenter(context, themeInfo.getChannel_uid());
                }
                break;
            }
            case R.id.theme_pic: {
                if (themeInfo == null || themeInfo.getChannel_pic() == null) {
                    break;
                }
                ArrayList<String> themePics = new ArrayList<>();
                themePics.add(themeInfo.getChannel_pic());
                // Opens the picture viewer with a one-item list starting at index 0.
                ActivityNavigator.startReaderPicture(getActivity(), "avatar_theme", 0, themePics);
                break;
            }
            case R.id.theme_submit: {
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(context, false, "FROM_THEME_INFO_FRAGMENT");
                } else if (themeInfo != null && themeInfo.allowTougao()) {
                    ActivityNavigator.startThemeContribute(context, themeInfo);
                } else {
                    ToastUtils.makeShortToast(context, R.string.theme_is_tougao_2);
                }
                break;
            }
            case R.id.btn_more:
                showMenu();
                break;
            case R.id.btn_share:
                showShareDialog();
                break;
            case R.id.theme_user_num:
                // Falls through into default, which only breaks.
                ActivityNavigator.startThemeMembersEdit(context, themeInfo);
            default:
                break;
        }
    }

    /**
     * One dialog is created lazily and reused; a second request while it is showing does nothing,
     * and its listener and theme flag are set again before each show.
     */
    protected void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity(), themeMode);
        }
        if (shareDialog.isShowing())
            return;
        shareDialog.setShareListener(this);
        shareDialog.setShareFromTheme(true);
        shareDialog.show();
    }

    @Override
    public void onDestroy() {
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        if (titleView != null) {
            titleView.setOnClickListener(null);
        }
        if (themePicImage != null) {
            themePicImage.setOnClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Any theme edit event reloads the header through the base refresh path.
     */
    public void onEventMainThread(ThemeEditEvent event) {
        refresh();
    }

    @Override
    public void onFragmentAttached(ScrollableListener fragment, int position) {
        scrollListeners.put(position, fragment);
    }

    @Override
    public void onFragmentDetached(ScrollableListener fragment, int position) {
        scrollListeners.remove(position);
    }

    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent ev) {
        return headerHelper.onLayoutInterceptTouchEvent(ev, headerHeight + scrollRange);
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent event) {
        return headerHelper.onLayoutTouchEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(channelId))
            outState.putString(KEY_CHANNEL_ID, channelId);
        if (!TextUtils.isEmpty(channelName))
            outState.putString(KEY_CHANNEL_NAME, channelName);
        if (!TextUtils.isEmpty(channelUid))
            outState.putString(KEY_CHANNEL_UID, channelUid);
        outState.putInt("page_from", pageFrom);
        outState.putBoolean(KEY_HEADER_CLOSE, headerClosed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected BaseRecyclerAdapter obtainRecyclerAdapter() {
        return null;
    }

    @Override
    protected List getData(DataThemeInfo data) {
        return null;
    }

    @Override
    protected boolean shouldShowEmptyView(DataThemeInfo dataThemeInfo, ResponseResult<DataThemeInfo> result) {
        if (themeInfo == null) {
            if (dataThemeInfo == null && result == null) {
                return true;
            } else {
                return super.shouldShowEmptyView(dataThemeInfo, result);
            }
        }
        return false;
    }

    @Override
    protected void refresh(boolean isUser) {
        requestData(0, "up");
    }

    @Override
    protected void updateUIWhenNotConnection() {
        super.updateUIWhenNotConnection();
        showEmptyError(String.valueOf(-21000), "网络异常，请刷新重试");
    }

    @Override
    protected boolean checkData(List data) {
        return false;
    }

    @Override
    protected void loadDataFail(boolean isReLoad, DataThemeInfo data) {
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    protected boolean needRecyclerView() {
        return false;
    }

    public void onEventMainThread(AttentionStateThemeEvent event) {
        // Ignored while the UI cannot be updated or before data has loaded.
        if (!canUpdateUI()) {
            return;
        }
        if (themeInfo == null) {
            return;
        }
        String themeId = event.getAttentionThemeId();
        // Only events for this channel apply. The state is copied when it differs, and the
        // follower count moves by +1 or -1 with a floor of 0; example: 0 and an unfollow give -1,
        // stored as 0. The count changes on every matching event, even when the state was already
        // equal.
        if (!TextUtils.isEmpty(themeId) && themeId.equals(channelId)) {
            int state = event.getAttention();
            if (state != themeInfo.getAttentionState()) {
                themeInfo.setAttentionState(state);
                updateAttentionButton();
            }
            int focus_count = themeInfo.getFocus_count();
            focus_count += event.isAttention_1() ? 1 : -1;
            focus_count = focus_count < 0 ? 0 : focus_count;
            themeInfo.setFocus_count(focus_count);
            updateFocusCount();
        }
    }

    /**
     * Always one page once themeInfo exists: an article list fragment that can also serve as the
     * refresh layout's recycler source.
     */
    class ThemeInfoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements TouchSwipeRefreshLayout.IRefreshFragmentAdapter {

        public ThemeInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Updated by setPrimaryItem; null until the pager has shown a list fragment.
         */
        public BaseRefreshListFragment currentFragment;

        @Override
        public int getCount() {
            return themeInfo == null ? 0 : 1;
        }

        @Override
        public RecyclerView getRecyclerView() {
            // Null until a page is primary, which makes onTitleClick expand directly and lets
            // callers skip the list.
            return currentFragment == null ? null : currentFragment.getRecyclerView();
        }

        // Remembers the page fragment currently shown
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object instanceof BaseRefreshListFragment) {
                currentFragment = (BaseRefreshListFragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return ThemeArticleListFragment.newInstance(themeInfo == null ? 0 : themeInfo.getIs_admin());
        }
    }
}
