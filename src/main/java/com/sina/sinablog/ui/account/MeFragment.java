/*
 * Builds the signed-in user's profile page: avatar with a blurred backdrop, nickname, bio, badge,
 * article, following, fan and visit counts, a draft red dot, a reading-record row and a set of
 * menu entries that mostly send guests to login first. On start, initOtherData shows the copy kept
 * in UserInfoSP together with local drafts from EditArticleTable. Each refresh then asks
 * UserInfoApi and ActiveTimeApi for fresh data, and a good user-info reply is saved locally and
 * redrawn through showUserInfo. EventBus handlers keep the shared userInfo object and its
 * UserInfoSP copy in step as articles, favourites, follows and fans change, and switch the page
 * between guest and logged-in states. applyTheme fills the theme-dependent placeholder and badge
 * icons that showUserInfo reads, and the draft dot's last count and visibility persist in
 * DataConfig2 between calls.
 */
package com.sina.sinablog.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.flutter.PageRouter;
import com.sina.sinablog.models.event.AppTheme;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.AttentionStateBlogEvent;
import com.sina.sinablog.models.event.AttentionStateSerialEvent;
import com.sina.sinablog.models.event.AttentionStateThemeEvent;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.FansRemoveEvent;
import com.sina.sinablog.models.event.FavouriteChange;
import com.sina.sinablog.models.event.MeTabRedPoint;
import com.sina.sinablog.models.event.UserInfoRefresh;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.MyReadRecordItem;
import com.sina.sinablog.models.jsonui.UseTimeItem;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ActiveTimeApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UserInfoApi;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.attentionfans.AttentionFansListActivity;
import com.sina.sinablog.ui.account.attentionfans.AttentionTabListActivity;
import com.sina.sinablog.ui.account.setting.SettingFeedBackActivity;
import com.sina.sinablog.ui.article.ArticleHistoryActivity;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.message.MessageActivity;
import com.sina.sinablog.ui.message.MessageUnreadManager;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.BitmapBlur;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.util.UserDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我
 */
public class MeFragment extends BaseRefreshListFragment<BaseRecyclerAdapter, DataUserInfo> implements View.OnClickListener {
    /**
     * Tag given to both API tasks and to UserDataLoader, and used by cancelRequestByTag on logout
     * to drop requests still in flight for this page.
     */
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Created from the activity in initOtherData and used only for the guest avatar in
     * showUserInfo; the logged-in avatar load goes through Glide.with(this) instead.
     */
    private RequestManager glideManager;
    private UserInfoApi userInfoRequest; //用户信息接口
    private ActiveTimeApi readRecordRequest;

    private ImageView logoImage; //logo
    private ImageView messageIcon; //消息
    private ImageView messageRedPoint; //消息小红点
    private ImageView settingIcon; //设置
    private ImageView userPic; //头像
    private ImageView userVipType; //vip
    private TextView userNick; //昵称
    private TextView userResume; //简介
    private ImageView userInfoEditIcon; //编辑资料
    private TextView articleNum; //文章数
    private TextView fansNum; //粉丝数
    private TextView attentionNum; //关注数
    private TextView visitNum; //访问数
    private TextView articleTipText;
    private TextView attentionTipText;
    private TextView fansTipText;
    private TextView visitTipText;
    private View articleLayout; //文章布局，包括number和tip
    private View attentionLayout;
    private View fansLayout;
    private View visitLayout;

    private TextView mePublicText;
    private TextView mePrivateText;
    private TextView meThemeText;
    private TextView meSerialText;
    private View draftLayout; //草稿
    private TextView meDraftText;
    private View draftRedDot; //草稿红点

    private TextView meFavouritesText; //收藏
    private TextView meTrashText; //回收站
    private TextView meHistoryText; //历史

    private View readRecordLayout; //阅读记录包裹布局
    private TextView readRecordTitle; //阅读记录：
    private TextView readTimeText; //三小时二十五分钟
    private TextView readRankText; //用户排名
    private TextView readTimeConstText; //近7天阅读时间
    private TextView readRankConstText; //全站排名
    private TextView readRecordDetail; //查看详情 右箭头

    private View activitiesLayout; //活动
    private ImageView activitiesIcon;
    private TextView activitiesText;
    private View feedbackLayout; //反馈
    private ImageView feedbackIcon;
    private TextView feedbackText;
    private View reviewLayout; //评论
    private ImageView reviewIcon;
    private TextView reviewText;

    private View ptrLayout; //刷新控件
    /**
     * Placeholder shown while the avatar loads; applyTheme sets it to the day or night resource,
     * and it stays 0 until applyTheme has run.
     */
    private int defaultAvatarRes;
    private View avatarArc; //头像地区弧线
    private ImageView avatarBlur; //模糊
    /**
     * Badge resources chosen by applyTheme and read by showUserInfo; a badge already on screen
     * keeps its old icon until showUserInfo runs again.
     */
    private int vipYellowIcon; // vip 图标，黄色
    private int vipBlueIcon; // vip 图标，蓝色
    /**
     * Circle crop applied to the avatar in showUserInfo, built over Glide's bitmap pool in
     * initOtherData; the blurred backdrop comes from BitmapBlur in the load listener, not from
     * this transformation.
     */
    private CropCircleTransformation blurTransformation;

    private ImageView rightArrow2;
    private ImageView rightArrow3;
    private ImageView rightArrow4;

    private View dividerRect1; //矩形分割线
    private View dividerRect2; //矩形分割线
    private View dividerRect3; //矩形分割线
    private View dividerLine2; //分割线
    private View dividerLine3; //分割线
    private View dividerLine4; //分割线

    /**
     * Login uid of the current account, reread from BlogApplication in loadLocalUserInfo and
     * showUserInfo; requestUserInfo sends it as both ids, and the attention handlers compare event
     * login ids against it.
     */
    private String blogUid; //博客用户id
    /**
     * In-memory profile that the event handlers change and write back through UserInfoSP; it is
     * null while the page shows the guest state, so each handler checks it before use.
     */
    private UserInfo userInfo;
    /**
     * Set by needInitRefreshData and by the login and logout events; loadLocalUserInfo reads it to
     * choose between the stored profile and the guest view.
     */
    private boolean isLoggedOut = false;
    /**
     * Local drafts from EditArticleTable, reloaded in initOtherData and updateDraftRedDot;
     * showUserInfo adds their count to the online draft count and shows the dot only when this
     * list is non-empty.
     */
    private ArrayList<Article> draftArticles; //草稿箱文章

    /**
     * 更新草稿数
     * 草稿数 = 线上草稿数 + 本地草稿数
     */
    private void updateDraftRedDot() {
        // Total drafts is the online draft count plus the local ones. Example: 2 online and 3
        // local give 5; if DataConfig2 last stored 4, the dot shows because the count rose; if it
        // stored 5, the dot keeps its current state; if it stored 6, the dot is hidden.
        int draftRemainCount = 0;
        // Guests or an unloaded profile contribute no online drafts, so only local drafts count.
        if (!LoginManager.getInstance().isGuest() && userInfo != null)
            draftRemainCount = userInfo.getArticlereft_num();
        // queryAll may give null, which the size check below treats as no local drafts.
        ArrayList<Article> localLoadData = EditArticleTable.queryAll();
        draftArticles = localLoadData;
        if (localLoadData != null) {
            draftRemainCount += localLoadData.size();
        }
        // With no drafts at all the method stops here, leaving the dot and the stored count as
        // they were.
        if (draftRemainCount == 0) {
            return;
        }
        // Online drafts alone never light the dot; at least one local draft is required.
        if (draftArticles != null && draftArticles.size() > 0) {
            draftRedDot.setVisibility(DataConfig2.getDraftCount() < draftRemainCount
                    || (DataConfig2.getDraftCount() == draftRemainCount && draftRedDot.getVisibility() == View.VISIBLE)
                    ? View.VISIBLE : View.GONE);
        } else {
            draftRedDot.setVisibility(View.GONE);
        }
        // Storing the new total makes it the baseline for the next comparison, so the same count
        // does not turn the dot back on after it was hidden.
        DataConfig2.setDraftCount(draftRemainCount);
        DataConfig2.setDraftDotVisibility(draftRedDot.getVisibility() == View.VISIBLE);
        // Only a visible dot is announced to the tab bar; hiding it posts nothing, so the tab's
        // own dot is not cleared from here.
        if (draftRedDot.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new MeTabRedPoint(true));
        }
    }

    /**
     * 显示用户信息
     *
     * @param user 用户信息
     */
    private void showUserInfo(UserInfo user) {
        // Despite its name, this ends up holding the draft total (local drafts plus online drafts)
        // that drives the dot below, not the count shown in articleNum.
        int totalArticleCount; //显示的全部文章数
        // Assigned first because updateAttentionCount reads the field rather than the parameter; a
        // null user leaves the field null for the guest view.
        userInfo = user;
        refreshCounts();
        if (user != null) {
            blogUid = BlogApplication.getInstance().getLoginUid();
            // Glide.with(this) ties the avatar request to the fragment's lifecycle; the listener
            // both blurs the result and lets Glide finish its usual work.
            Glide.with(this)
                    .load(user.getUser_pic_big())
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Blurs the loaded avatar bitmap into the backdrop view behind it; the
                            // cast relies on the loaded resource being a GlideBitmapDrawable.
                            avatarBlur.setImageBitmap(BitmapBlur.blur(getActivity(), Bitmap.createBitmap(((GlideBitmapDrawable) resource).getBitmap())));
                            // False here means Glide still places the drawable into userPic, so
                            // the sharp avatar and the blurred copy both appear.
                            return false;
                        }
                    })
                    .placeholder(defaultAvatarRes)
                    .bitmapTransform(blurTransformation)
                    .dontAnimate()
                    .into(userPic);
            // A blank nickname falls back to the label followed by the uid, so the header is never
            // empty for a logged-in user.
            if (TextUtils.isEmpty(user.getUser_nick())) {
                userNick.setText("用户" + blogUid);
            } else {
                userNick.setText(user.getUser_nick());
            }
            userResume.setVisibility(View.VISIBLE);
            userInfoEditIcon.setVisibility(View.VISIBLE);
            // Order of precedence: the official verification text with its prefix, then the user's
            // own blog bio, then the placeholder text.
            if (!TextUtils.isEmpty(user.getResume())) {
                userResume.setText("官方认证：" + user.getResume());
            } else if (!TextUtils.isEmpty(user.getBlog_resume())) {
                userResume.setText(user.getBlog_resume());
            } else {
                userResume.setText("暂无简介");
            }
            int vip_type = user.getVip_type();
            if (vip_type == 1) {
                //1代表金v，2代表蓝v，其他代表不显示v
                userVipType.setImageResource(vipYellowIcon);
                userVipType.setVisibility(View.VISIBLE);
            } else if (vip_type == 2) {
                userVipType.setImageResource(vipBlueIcon);
                userVipType.setVisibility(View.VISIBLE);
            } else {
                userVipType.setVisibility(View.GONE);
            }
            // Following count shown is the sum of followed users, themes and serials.
            updateAttentionCount();
            articleNum.setText(TimeFormatUtils.formatCount(user.getArticle_count()));
            fansNum.setText(TimeFormatUtils.formatCount(user.getAttention_by_count()));
            visitNum.setText(TimeFormatUtils.formatCountString(user.getBlog_hits_num()));
            //文章数
            if (draftArticles != null && draftArticles.size() > 0) {
                totalArticleCount = draftArticles.size() + user.getArticlereft_num();
            } else {
                totalArticleCount = user.getArticlereft_num();
            }
        } else {
            // Guest view loads the day avatar resource directly rather than defaultAvatarRes, and
            // clears the blurred backdrop.
            glideManager.load(R.mipmap.default_icon_for_user_avatar_big).dontAnimate().into(userPic);
            avatarBlur.setImageBitmap(null);
            userNick.setText("点击登录/注册");
            userResume.setVisibility(View.GONE);
            userInfoEditIcon.setVisibility(View.GONE);
            userResume.setText("");
            articleNum.setText("0" + "");
            attentionNum.setText("0" + "");
            fansNum.setText("0" + "");
            visitNum.setText("0" + "");
            // A guest can still have local drafts, so only those count toward the dot.
            totalArticleCount = 0;
            if (draftArticles != null && draftArticles.size() > 0) {
                totalArticleCount = draftArticles.size();
            }
            userVipType.setVisibility(View.GONE);
        }
        //更新草稿数，小红点
        if (draftArticles != null && draftArticles.size() > 0) {
            // Same rule as updateDraftRedDot with two additions: a pending settings dot in
            // DataConfig2 forces the dot on, and a total of 0 always hides it. Example: stored 5,
            // total 5, dot hidden, no settings dot gives hidden; stored 4 gives visible.
            draftRedDot.setVisibility(((DataConfig2.isSettingDotVisibility()
                    || DataConfig2.getDraftCount() < totalArticleCount
                    || (DataConfig2.getDraftCount() == totalArticleCount && draftRedDot.getVisibility() == View.VISIBLE)) && totalArticleCount != 0)
                    ? View.VISIBLE : View.GONE);
        } else {
            draftRedDot.setVisibility(View.GONE);
        }
        // Unlike updateDraftRedDot, this stores the total even when it is 0, which resets the
        // baseline after logout or after the last draft goes.
        DataConfig2.setDraftCount(totalArticleCount); //设置草稿数量
        DataConfig2.setDraftDotVisibility(draftRedDot.getVisibility() == View.VISIBLE);
        // As in updateDraftRedDot, only a visible dot is posted to the tab bar.
        if (draftRedDot.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new MeTabRedPoint(true));
        }
        if (userPic.getDrawable() != null) {
            // Night alpha is (int)(0.6652174f * 255), which truncates 169.6 to 169, the same value
            // applyTheme sets; theme 0 gives 255. It applies to whatever drawable userPic holds
            // right after the load was started.
            userPic.getDrawable().setAlpha((int)((themeMode == 0 ? 1.0f : 0.6652174f) * 255));
        }
    }

    /**
     * Example: 10 users, 2 themes and 3 serials show as 15 after formatting. Callers reach it only
     * with userInfo non-null; the view check covers calls after the view is gone.
     */
    private void updateAttentionCount() {
        if (attentionNum != null) {
            attentionNum.setText(TimeFormatUtils.formatCount(userInfo.getAttention_count()
                    + userInfo.getAttention_theme_count()
                    + userInfo.getAttention_serial_count()));
        }
    }

    @Override
    protected boolean needInitRefreshData() {
        isLoggedOut = LoginManager.getInstance().isGuest();
        mSwipeToRefreshHelper.setRefreshEnabled(!isLoggedOut);
        return !isLoggedOut;
    }

    @Override
    protected void initOtherData(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        readRecordRequest = new ActiveTimeApi();
        userInfoRequest = new UserInfoApi();
        glideManager = Glide.with(activity);
        blurTransformation = new CropCircleTransformation(Glide.get(activity).getBitmapPool());
        draftArticles = EditArticleTable.queryAll();
        loadLocalUserInfo();
        MessageUnreadManager.getInstance().requestCommentUnread(null);
    }

    // 在线读取UserInfo，用于显示页面数据。
    private void requestUserInfo() {
        // On success the new profile is saved to UserInfoSP, UserDataLoader is asked to reload
        // user info and the class list, the settings are saved, the class table is replaced, and
        // the page is redrawn. A reply with a special code is routed to CommentErrorHandler
        // instead.
        userInfoRequest.getUserInfo(new UserInfoApi.GetUserInfoTask(TAG) {
            @Override
            public void onRequestSucc(Object t) {
                // Returning here skips saving as well as drawing, so a reply that arrives while
                // the UI cannot update is dropped entirely.
                if (!canUpdateUI()) {
                    return;
                }
                if (t instanceof DataUserInfo) {
                    DataUserInfo dataUserInfo = (DataUserInfo)t;
                    if (dataUserInfo.isSucc() && dataUserInfo.data != null) {
                        UserInfoSP.getInstance().saveUserInfo(dataUserInfo.data.userinfo);
                        UserDataLoader.loadUserInfo(blogUid, TAG);
                        UserDataLoader.loadClassList(blogUid, TAG);
                        // 保存用户设置到本地存储
                        UserInfoSP.getInstance().saveUserSetting(dataUserInfo.data.usersetting);
                        // 保存栏目列表
                        ArticleClassTable.replaceAll(dataUserInfo.data.article_class_list);
                        // 更新到页面
                        if (canUpdateUI()) {
                            showUserInfo(dataUserInfo.data.userinfo);
                        }
                    } else if (CommentErrorHandler.isSpecialCode(dataUserInfo.getCode())) {
                        CommentErrorHandler.handleSpecialCodeError(getActivity(),
                                themeMode, dataUserInfo.getCode());
                    }
                    // Each DataUserInfo reply, good or bad, is handed to the base class's
                    // mainThread; a reply of another type is not.
                    mainThread(dataUserInfo);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataUserInfo> failResponse) {
                mainThread(failResponse);
            }
        }, blogUid, blogUid);
    }

    private void loadLocalUserInfo() {
        // Reads the uid before showUserInfo so guest and logged-in views both see the current
        // login.
        blogUid = BlogApplication.getInstance().getLoginUid();
        showUserInfo(isLoggedOut ? null : UserInfoSP.getInstance().loadUserInfo());
    }

    /**
     * 调整草稿数量
     *
     * @param delta
     */
    private void adjustDraftCount(int delta) {
        // Example: 0 online drafts and a delta of -1 give -1, clamped to 0. The dot is recomputed
        // even without a profile, since local drafts alone can change it.
        if (userInfo != null) {
            int count = userInfo.getArticlereft_num() + delta;
            if (count < 0) {
                count = 0;
            }
            userInfo.setArticlereft_num(count);
            UserInfoSP.getInstance().saveArticleDraftNum(userInfo);
        }
        updateDraftRedDot();
    }

    /**
     * Two modes: a full update replaces the favourite count with the carried number and returns
     * early without saving when it already matches; otherwise the number is added as an increment.
     * Example: 8 stored and increment 2 gives 10. No view is updated here.
     */
    private void updateFavouriteCount(FavouriteChange favouriteChange) {
        if (userInfo == null) {
            return;
        }
        if (favouriteChange.isAllCountUpdate) {
            if (favouriteChange.favouriteIncrement == userInfo.getFav_count()) {
                return;
            }
            userInfo.setFav_count(favouriteChange.favouriteIncrement); //收藏数设置为总收藏数
        } else {
            userInfo.setFav_count(userInfo.getFav_count() + favouriteChange.favouriteIncrement); //收藏数增加
        }
        UserInfoSP.getInstance().saveFavCount(userInfo);
    }

    /**
     * Adds the delta to the public article count with a floor of 0 and saves it; no view is
     * redrawn here.
     */
    private void adjustPublicCount(int i) {
        if (userInfo == null) {
            return;
        }
        int publicCount = userInfo.getArticlepublic_num() + i;
        if (publicCount < 0) {
            publicCount = 0;
        }
        userInfo.setArticlepublic_num(publicCount);
        UserInfoSP.getInstance().saveArticlePublicCount(userInfo);
    }

    /**
     * 调整隐私数量
     *
     * @param delta
     */
    private void adjustSecretCount(int delta) {
        // Same clamp-and-save as the other counters, for private articles: 1 with a delta of -2
        // becomes 0.
        if (userInfo != null) {
            int secretCount = userInfo.getArticlesecret_num() + delta;
            if (secretCount < 0) {
                secretCount = 0;
            }
            userInfo.setArticlesecret_num(secretCount);
            UserInfoSP.getInstance().saveArticleSecretCount(userInfo);
        }
    }

    /**
     * 调整专题数量
     *
     * @param delta
     */
    private void adjustThemeCount(int delta) {
        // Theme count adjusted the same way: clamp at 0, then save through UserInfoSP.
        if (userInfo != null) {
            int count = userInfo.getTheme_count() + delta;
            if (count < 0) {
                count = 0;
            }
            userInfo.setTheme_count(count);
            UserInfoSP.getInstance().saveThemeCount(userInfo);
        }
    }

    /**
     * Updates the profile in memory and the header text; nothing is persisted here.
     */
    private void updateNick(String nick) {
        if (userInfo != null) {
            userInfo.setUser_nick(nick);
        }
        if (userNick != null) {
            userNick.setText(nick);
        }
    }

    /**
     * Writes the raw text into both the profile's blog bio and the view, so the verification
     * prefix chosen by showUserInfo is not applied.
     */
    private void updateResume(String resume) {
        if (userInfo != null) {
            userInfo.setBlog_resume(resume);
        }
        if (userResume != null) {
            userResume.setText(resume);
        }
    }

    /**
     * 加载页面阅读时间及阅读排名
     */
    public void loadReadRecord() {
        // Guests see placeholder dashes and no request is sent; logout calls this to reset the
        // row.
        if (LoginManager.getInstance().isGuest()) {
            readTimeText.setText("--");
            readRankText.setText("--");
            return;
        }
        readRecordRequest.getActiveTime(new ActiveTimeApi.GetActiveTimeTask(TAG) {
            @Override
            public void onRequestSucc(Object t) {
                UseTimeItem dataUseTimeItem;
                if (t instanceof MyReadRecordItem) {
                    MyReadRecordItem myReadRecordItem = (MyReadRecordItem)t;
                    dataUseTimeItem = myReadRecordItem.data;
                    if (dataUseTimeItem != null) {
                        // Skips the update when the fragment has no activity or it is finishing,
                        // since the views and getContext would not be usable.
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The view writes are posted through runOnUiThread so they run on the main
                        // thread whichever thread delivers the callback.
                        activity.runOnUiThread(() -> {
                            // An empty time or rank string leaves the previous text in place; a
                            // non-empty time must parse as an integer for Integer.valueOf.
                            if (!dataUseTimeItem.getActive_time().isEmpty()) {
                                readTimeText.setText(TimeFormatUtils.formatMinuteOrHour(getContext(), Integer.valueOf(dataUseTimeItem.getActive_time())));
                            }
                            if (!dataUseTimeItem.getRank_number().isEmpty()) {
                                readRankText.setText(getContext().getString(R.string.rankingHolder, dataUseTimeItem.getRank_number()));
                            }
                        });
                    }
                }
            }

            // Failures are ignored, so the row keeps whatever it showed before.
            @Override
            public void onRequestFail(ResponseResult<MyReadRecordItem> failResponse) {
            }
        });
    }

    @Override
    protected void refresh(boolean isInit) {
        requestUserInfo();
        loadReadRecord();
    }

    @Override
    protected void initView(View rootView) {
        // The header area gets this fragment as its listener, but no case in onClick matches its
        // id, so clicks there fall to the default case.
        rootView.findViewById(R.id.header_icon_layout).setOnClickListener(this);
        ptrLayout = rootView.findViewById(R.id.ptr_layout);
        avatarBlur = rootView.findViewById(R.id.avatar_blur);
        avatarArc = rootView.findViewById(R.id.avatar_arc);
        userPic = rootView.findViewById(R.id.user_pic);
        userVipType = rootView.findViewById(R.id.user_vip_type);
        messageRedPoint = rootView.findViewById(R.id.message_red_point);
        messageIcon = rootView.findViewById(R.id.message_icon);
        messageIcon.setOnClickListener(this);
        // The edit icon is hidden for guests by showUserInfo, yet its handler still checks guest
        // state.
        userInfoEditIcon = rootView.findViewById(R.id.user_info_edit_icon);
        userInfoEditIcon.setOnClickListener(this);
        settingIcon = rootView.findViewById(R.id.setting_icon);
        settingIcon.setOnClickListener(this);
        userNick = rootView.findViewById(R.id.user_nick);
        userResume = rootView.findViewById(R.id.user_resume);
        articleNum = rootView.findViewById(R.id.article_num);
        fansNum = rootView.findViewById(R.id.fans_num);
        attentionNum = rootView.findViewById(R.id.attention_num);
        visitNum = rootView.findViewById(R.id.visit_num);
        articleTipText = rootView.findViewById(R.id.article_tip);
        attentionTipText = rootView.findViewById(R.id.attention_tip);
        fansTipText = rootView.findViewById(R.id.fans_tip);
        visitTipText = rootView.findViewById(R.id.visit_tip);
        articleLayout = rootView.findViewById(R.id.article_layout);
        attentionLayout = rootView.findViewById(R.id.attention_layout);
        fansLayout = rootView.findViewById(R.id.fans_layout);
        visitLayout = rootView.findViewById(R.id.visit_layout);
        articleLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        userPic.setOnClickListener(this);
        userNick.setOnClickListener(this);
        userResume.setOnClickListener(this);

        //	content
        mePublicText = rootView.findViewById(R.id.me_public);
        // Rows of the content grid; every one except the draft row is a TextView whose top
        // compound drawable applyTheme swaps.
        mePrivateText = rootView.findViewById(R.id.me_private);
        meThemeText = rootView.findViewById(R.id.me_theme);
        meSerialText = rootView.findViewById(R.id.me_serial);
        meDraftText = rootView.findViewById(R.id.me_draft);
        meFavouritesText = rootView.findViewById(R.id.me_favourites);
        meTrashText = rootView.findViewById(R.id.me_trash);
        meHistoryText = rootView.findViewById(R.id.me_history);
        draftRedDot = rootView.findViewById(R.id.draft_red_dot);
        readRecordLayout = rootView.findViewById(R.id.layout_uc_readRecord);
        readRecordLayout.setOnClickListener(this);
        readTimeText = rootView.findViewById(R.id.readRecord_readTimeTV);
        readRankText = rootView.findViewById(R.id.readRecord_readRankTV);
        readTimeConstText = rootView.findViewById(R.id.readRecord_readTimeConstTV);
        readRankConstText = rootView.findViewById(R.id.readRecord_readRankConstTV);
        readRecordTitle = rootView.findViewById(R.id.readRecord_title);
        readRecordDetail = rootView.findViewById(R.id.readRecord_detail);

        mePublicText.setOnClickListener(this);
        mePrivateText.setOnClickListener(this);
        meThemeText.setOnClickListener(this);
        meSerialText.setOnClickListener(this);
        // The draft row is a layout wrapping the text and its red dot, so the click listener sits
        // on the layout rather than on meDraftText.
        draftLayout = rootView.findViewById(R.id.me_draft_layout);
        draftLayout.setOnClickListener(this);
        meFavouritesText.setOnClickListener(this);
        meHistoryText.setOnClickListener(this);
        meTrashText.setOnClickListener(this);

        //底部活动
        activitiesLayout = rootView.findViewById(R.id.layout_uc_activities);
        // Icon and text are looked up inside their own row layout rather than from the root view.
        activitiesIcon = activitiesLayout.findViewById(R.id.icon_activities);
        activitiesText = activitiesLayout.findViewById(R.id.uc_activities_text);
        activitiesLayout.setOnClickListener(this);
        feedbackLayout = rootView.findViewById(R.id.layout_uc_feedback);
        feedbackIcon = feedbackLayout.findViewById(R.id.icon_feedback);
        feedbackText = feedbackLayout.findViewById(R.id.uc_feedback_text);
        feedbackLayout.setOnClickListener(this);
        reviewLayout = rootView.findViewById(R.id.layout_uc_review);
        reviewIcon = reviewLayout.findViewById(R.id.icon_review);
        reviewText = reviewLayout.findViewById(R.id.uc_review_text);
        reviewLayout.setOnClickListener(this);
        rightArrow2 = rootView.findViewById(R.id.right_arrow2);
        rightArrow3 = rootView.findViewById(R.id.right_arrow3);
        rightArrow4 = rootView.findViewById(R.id.right_arrow4);

        dividerLine2 = rootView.findViewById(R.id.divider_line2);
        dividerLine3 = rootView.findViewById(R.id.divider_line3);
        dividerLine4 = rootView.findViewById(R.id.divider_line4);
        dividerRect1 = rootView.findViewById(R.id.divider_rect1);
        dividerRect2 = rootView.findViewById(R.id.divider_rect2);
        dividerRect3 = rootView.findViewById(R.id.divider_rect3);
        logoImage = rootView.findViewById(R.id.me_logo);
        // The base class's initView runs only after every field here is bound.
        super.initView(rootView);
    }

    @Override
    protected void applyTheme(int themeMode) {
        super.applyTheme(themeMode);
        if (themeMode != 1) {
            ptrLayout.setBackgroundColor(getResources().getColor(R.color.white));
            userPic.setBackgroundResource(R.drawable.user_pic_border2);
            if (userPic.getDrawable() != null) { //头像蒙版
                // Day mode restores full opacity on the current avatar drawable, matching the
                // theme-0 value showUserInfo uses.
                userPic.getDrawable().setAlpha(255);
            }
            avatarBlur.setAlpha(1.0f);
            vipYellowIcon = R.mipmap.vip_yellow_big_icon;
            vipBlueIcon = R.mipmap.vip_blue_big_icon;
            messageIcon.setImageResource(R.mipmap.me_message);
            messageRedPoint.setBackgroundResource(R.drawable.red_point_bg);
            userInfoEditIcon.setImageResource(R.mipmap.me_edit);
            settingIcon.setImageResource(R.mipmap.me_setting);
            userNick.setTextColor(0xff333333);
            userResume.setTextColor(0xff999999);
            articleNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
            fansNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
            attentionNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
            visitNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector));
            articleTipText.setTextColor(0xff999999);
            attentionTipText.setTextColor(0xff999999);
            fansTipText.setTextColor(0xff999999);
            visitTipText.setTextColor(0xff999999);
            activitiesLayout.setBackgroundResource(R.drawable.me_list_item_bg);
            feedbackLayout.setBackgroundResource(R.drawable.me_list_item_bg);
            reviewLayout.setBackgroundResource(R.drawable.me_list_item_bg);
            draftRedDot.setBackgroundResource(R.drawable.red_point_bg);
            activitiesText.setTextColor(0xff333333);
            feedbackText.setTextColor(0xff333333);
            reviewText.setTextColor(0xff333333);
            activitiesIcon.setImageResource(R.mipmap.me_activities);
            feedbackIcon.setImageResource(R.mipmap.me_feedback);
            reviewIcon.setImageResource(R.mipmap.me_review);
            dividerLine2.setBackgroundColor(0xffededed);
            dividerLine3.setBackgroundColor(0xffededed);
            dividerLine4.setBackgroundColor(0xffededed);
            dividerRect1.setBackgroundColor(0xfff7f7f7);
            dividerRect2.setBackgroundColor(0xfff7f7f7);
            dividerRect3.setBackground(new ColorDrawable(0xfff7f7f7));
            mePublicText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_public, 0, 0);
            mePrivateText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_private, 0, 0);
            meThemeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_theme, 0, 0);
            meSerialText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_serial, 0, 0);
            meDraftText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_draft, 0, 0);
            meFavouritesText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_favourites, 0, 0);
            meTrashText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_trash, 0, 0);
            meHistoryText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_history, 0, 0);

            mePublicText.setBackgroundResource(R.drawable.me_list_item_bg);
            mePrivateText.setBackgroundResource(R.drawable.me_list_item_bg);
            meThemeText.setBackgroundResource(R.drawable.me_list_item_bg);
            meSerialText.setBackgroundResource(R.drawable.me_list_item_bg);
            draftLayout.setBackgroundResource(R.drawable.me_list_item_bg);
            meFavouritesText.setBackgroundResource(R.drawable.me_list_item_bg);
            meHistoryText.setBackgroundResource(R.drawable.me_list_item_bg);
            meTrashText.setBackgroundResource(R.drawable.me_list_item_bg);
            defaultAvatarRes = R.mipmap.default_icon_for_user_avatar_big;
            avatarArc.setBackgroundResource(R.drawable.me_avatar_arc);
            logoImage.setImageResource(R.mipmap.me_logo);
            avatarBlur.setBackgroundResource(R.drawable.me_blur_bg);
            rightArrow2.setImageResource(R.mipmap.arrow_right);
            rightArrow3.setImageResource(R.mipmap.arrow_right);
            rightArrow4.setImageResource(R.mipmap.arrow_right);
            readRecordLayout.setBackgroundResource(R.drawable.me_list_item_bg);
            readRecordTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_rank_icon, 0, 0, 0);
            readRecordDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_right, 0);
            readRecordTitle.setTextColor(0xff333333);
            readRecordDetail.setTextColor(0xff999999);
            readTimeText.setTextColor(0xff333333);
            readRankText.setTextColor(0xff333333);
            readTimeConstText.setTextColor(0xff999999);
            readRankConstText.setTextColor(0xff999999);
        } else {
            ptrLayout.setBackgroundColor(getResources().getColor(R.color.white_night));
            userPic.setBackgroundResource(R.drawable.user_pic_border2_night);
            if (userPic.getDrawable() != null) {
                // 169 matches the (int)(0.6652174f * 255) value showUserInfo applies in night
                // mode, and the backdrop uses the same fraction as a view alpha.
                userPic.getDrawable().setAlpha(169);
            }
            avatarBlur.setAlpha(0.6652174f);
            vipYellowIcon = R.mipmap.vip_yellow_big_icon_night;
            vipBlueIcon = R.mipmap.vip_blue_big_icon_night;
            messageIcon.setImageResource(R.mipmap.me_message_night);
            messageRedPoint.setBackgroundResource(R.drawable.red_point_bg_night);
            userInfoEditIcon.setImageResource(R.mipmap.me_edit_night);
            settingIcon.setImageResource(R.mipmap.me_setting_night);

            userNick.setTextColor(0xff808080);
            userResume.setTextColor(0xff555555);
            articleNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector_night));
            fansNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector_night));
            attentionNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector_night));
            visitNum.setTextColor(getResources().getColorStateList(R.color.text_color_selector_night));
            articleTipText.setTextColor(0xff555555);
            attentionTipText.setTextColor(0xff555555);
            fansTipText.setTextColor(0xff555555);
            visitTipText.setTextColor(0xff555555);
            activitiesLayout.setBackgroundResource(R.drawable.me_list_item_bg_night);
            feedbackLayout.setBackgroundResource(R.drawable.me_list_item_bg_night);
            reviewLayout.setBackgroundResource(R.drawable.me_list_item_bg_night);
            draftRedDot.setBackgroundResource(R.drawable.red_point_bg_night);
            activitiesText.setTextColor(0xff808080);
            feedbackText.setTextColor(0xff808080);
            reviewText.setTextColor(0xff808080);
            activitiesIcon.setImageResource(R.mipmap.me_activities_night);
            feedbackIcon.setImageResource(R.mipmap.me_feedback_night);
            reviewIcon.setImageResource(R.mipmap.me_review_night);
            dividerLine2.setBackgroundColor(0xff262626);
            dividerLine3.setBackgroundColor(0xff262626);
            dividerLine4.setBackgroundColor(0xff262626);
            dividerRect1.setBackgroundColor(0xff121212);
            dividerRect2.setBackgroundColor(0xff121212);
            dividerRect3.setBackground(new ColorDrawable(0xff121212));
            mePublicText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_public_night, 0, 0);
            mePrivateText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_private_night, 0, 0);
            meThemeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_theme_night, 0, 0);
            meSerialText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_serial_night, 0, 0);
            meDraftText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_draft_night, 0, 0);
            meFavouritesText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_favourites_night, 0, 0);
            meHistoryText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_history_night, 0, 0);
            meTrashText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.me_trash_night, 0, 0);
            mePublicText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            mePrivateText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            meThemeText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            meSerialText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            draftLayout.setBackgroundResource(R.drawable.me_list_item_bg_night);
            meFavouritesText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            meHistoryText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            meTrashText.setBackgroundResource(R.drawable.me_list_item_bg_night);
            defaultAvatarRes = R.mipmap.default_icon_for_user_avatar_big_night;
            avatarArc.setBackgroundResource(R.drawable.me_avatar_arc_night);
            logoImage.setImageResource(R.mipmap.me_logo_night);
            avatarBlur.setBackgroundResource(R.drawable.me_blur_bg_night);
            rightArrow2.setImageResource(R.mipmap.arrow_right_night);
            rightArrow3.setImageResource(R.mipmap.arrow_right_night);
            rightArrow4.setImageResource(R.mipmap.arrow_right_night);
            readRecordLayout.setBackgroundResource(R.drawable.me_list_item_bg_night);
            readRecordTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.read_rank_icon_night, 0, 0, 0);
            readRecordDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_right_night, 0);
            readRecordTitle.setTextColor(0xff808080);
            readRecordDetail.setTextColor(0xff555555);
            readTimeText.setTextColor(0xff808080);
            readRankText.setTextColor(0xff808080);
            readTimeConstText.setTextColor(0xff555555);
            readRankConstText.setTextColor(0xff555555);
        }

    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected BaseRecyclerAdapter obtainRecyclerAdapter() {
        // needRecyclerView returns false, so these list hooks of BaseRefreshListFragment return null or
        // false.
        return null;
    }

    @Override
    protected List getData(DataUserInfo t) {
        return null;
    }

    @Override
    protected void loadDataFail(boolean isRefresh, DataUserInfo failResponse) {

    }

    @Override
    protected boolean checkData(List data) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected boolean needRecyclerView() {
        return false;
    }

    @Override
    public void onClick(View view) {
        Context activity = getActivity();
        switch (view.getId()) {
            case R.id.article_layout:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startTimeAxis(activity, BlogApplication.getInstance().getLoginUid());
                }
                break;

            case R.id.attention_layout:
                // 我的关注列表
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    Intent attentionTabListIntent = new Intent(activity, AttentionTabListActivity.class);
                    attentionTabListIntent.putExtra("is_attention_list", true);
                    attentionTabListIntent.putExtra("blog_uid", blogUid);
                    // The three counts are passed only when a profile is loaded; without one the
                    // list screen gets just the uid.
                    if (userInfo != null) {
                        //关注的人的数据
                        attentionTabListIntent.putExtra("attention_user_count", userInfo.getAttention_count());
                        attentionTabListIntent.putExtra("attention_theme_count", userInfo.getAttention_theme_count());
                        attentionTabListIntent.putExtra("attention_serial_count", userInfo.getAttention_serial_count());
                    }
                    activity.startActivity(attentionTabListIntent);
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_HOME_LIKES", null);
                break;

            case R.id.fans_layout:
                // 我的粉丝列表
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    Intent statusListIntent = new Intent(activity, AttentionFansListActivity.class);
                    statusListIntent.putExtra("is_attention_list", false);
                    statusListIntent.putExtra("blog_uid", blogUid);
                    activity.startActivity(statusListIntent);
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_HOME_FANS", null);
                break;

            case R.id.user_nick:
            case R.id.user_pic:
            case R.id.user_resume:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    // Any exception from opening the user centre is caught and printed, so a
                    // failed navigation leaves the page as is.
                    try {
                        ActivityNavigator.startUserCenter(activity, blogUid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.user_info_edit_icon:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startEditUserInfo(activity);
                }
                break;
            case R.id.me_public:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    // Opens the user centre for this uid with an extra asking for the public
                    // article view.
                    Intent intent = ActivityNavigator.buildUserCenterIntent(activity, blogUid);
                    intent.putExtra("public_article", true);
                    activity.startActivity(intent);
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_OPEN_CLICK", null);
                break;
            case R.id.me_private:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startSecretCenter(activity);
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_SECRET_CLICK", null);
                break;
            case R.id.me_theme:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startMyThemeList(activity, null);
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_THEME_CLICK", null);
                break;
            case R.id.me_serial:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startCurrentUserSerialList(activity);
                }
                break;
            case R.id.me_draft_layout:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                    // Guests leave here, so the draft click is not logged and the dot is not
                    // cleared for them.
                    break;
                }
                ActivityNavigator.startArticleDraftList(activity);
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_DRAFT_CLICK", null);
                // Opening the draft list clears the dot both on screen and in DataConfig2, so the
                // next comparison starts from the stored count.
                draftRedDot.setVisibility(View.GONE); // 去掉小红点
                DataConfig2.setDraftDotVisibility(false);
                break;
            case R.id.me_favourites:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startFavouriteList(activity);
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_COLLECTION_CLICK", null);
                break;
            case R.id.me_trash:
                // 我的回收站
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    ActivityNavigator.startArticleTrash(activity);
                }
                break;
            case R.id.me_history:
                // 我的浏览记录
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    Intent historyIntent = new Intent(getActivity(), ArticleHistoryActivity.class);
                    startActivity(historyIntent);
                }
                break;
            case R.id.setting_icon:
                ActivityNavigator.startSettings(activity);
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_SETTING_CLICK", null);
                // Clears the settings-dot flag that showUserInfo otherwise uses to force the draft
                // dot on.
                DataConfig2.setSettingDotVisibility(false);
                break;
            case R.id.message_icon:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator
                            .startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    activity.startActivity(new Intent(activity, MessageActivity.class));
                }
                break;
            case R.id.layout_uc_activities:
                // Opens the activities page through shareHyperLinkWithLogin, with the
                // activities_area string as its title.
                ActivityNavigator.shareHyperLinkWithLogin(activity, "",
                        "http://blog.example/dpool/blog/newblog/mblog/controllers/activitybase.php",
                        getContext().getString(R.string.activities_area),
                        "http://blog.example/dpool/blog/newblog/mblog/controllers/activitybase.php");
                BlogApplication.eventLogger.logEvent("", "", "BS_UCENTER_ACTIVITIES_CLICK", null);
                break;
            case R.id.layout_uc_feedback:
                getActivity().startActivity(new Intent(getActivity(), SettingFeedBackActivity.class));
                break;
            case R.id.layout_uc_readRecord:
                if (LoginManager.getInstance().isGuest()) {
                    ActivityNavigator.startLoginWithSource(activity, false, "FROM_ME_FRAGMENT");
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    // The reading-time page is opened through PageRouter with an empty parameter
                    // map.
                    PageRouter.openPage(getContext(), "flutter://useTime", params);
                }
                break;
            case R.id.layout_uc_review:
                // Builds a market details URI for this app's own package and shows a chooser; a
                // SecurityException from starting it is caught and printed.
                String str = "market://details?id=" + getActivity().getPackageName();
                Intent localIntent = new Intent(Intent.ACTION_VIEW);
                localIntent.setData(Uri.parse(str));
                try {
                    startActivity(Intent.createChooser(localIntent,
                            getActivity().getString(R.string.setting_choose_market)));
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                BlogApplication.eventLogger.logEvent("", "", "BS_SETTING_MARK", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers these onEventMainThread methods on the main thread by their naming
     * convention, so each handler may touch views directly.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null) {
            return;
        }
        switch (event.eventType) {
            // Falls through on purpose: a phone-bind login does everything a normal login does,
            // then may show the security dialog.
            case TYPE_LOGIN_BIND_PHONE:

            case TYPE_LOGIN:
                isLoggedOut = false;
                mSwipeToRefreshHelper.setRefreshEnabled(true);
                // Shows the stored profile at once, then refresh fetches fresh data from the
                // network.
                loadLocalUserInfo();
                refresh();
                if (event.eventType == EventType.TYPE_LOGIN_BIND_PHONE) {
                    Object from = event.data;
                    // The dialog appears only when the login was started from this page,
                    // identified by the same source string onClick passes to startLoginWithSource.
                    if (from != null && from.equals("FROM_ME_FRAGMENT")) {
                        AccountDialogs.showSecurityDialog(getActivity(), themeMode, getActivity().getString(R.string.login_bind_phone_protocol));
                    }
                }
                break;

            case TYPE_LOGOUT:
                isLoggedOut = true;
                mSwipeToRefreshHelper.setRefreshEnabled(false);
                // Cancelling the tagged requests first stops a late reply from redrawing the old
                // account's data after the guest view is shown.
                cancelRequestByTag(TAG);
                // With isLoggedOut now true this shows the guest view, and loadReadRecord resets
                // the reading row to dashes.
                loadLocalUserInfo();
                loadReadRecord();
                draftRedDot.setVisibility(View.GONE); // 去掉草稿小红点
                // Resets the stored draft baseline and the dot flag, so a new login compares
                // against 0.
                DataConfig2.setDraftCount(0);
                DataConfig2.setDraftDotVisibility(false);
                updateMessageRedPoint(0); //消息也不显示
                break;
            case TYPE_CHANGE_PIC:
                // A new avatar is picked up by reloading the whole profile from the network.
                refresh(); // 重新加载用户信息
                break;
            case TYPE_CHANGE_USER_NICK:
                updateNick((String)event.data);
                break;
            case TYPE_CHANGE_USER_RESUME:
                updateResume((String)event.data);
                break;
            // The background image is kept only in the in-memory profile; nothing on this page
            // shows it.
            case TYPE_CHANGE_USER_BG_PIC:
                if (userInfo != null) {
                    userInfo.setUser_bgpic((String)event.data);
                }
                break;
            case TYPE_MESSAGE_UPDATE_MESSAGECOUNT:
                // The event data is unboxed from Integer; any count above 0 shows the message dot.
                updateMessageRedPoint((Integer)event.data);
                break;
        }
    }

    /**
     * Positive counts show the dot and 0 or negative counts hide it; the null check covers calls
     * before initView or after the views are gone.
     */
    public void updateMessageRedPoint(int count) {
        if (messageRedPoint != null) {
            if (count > 0) {
                messageRedPoint.setVisibility(View.VISIBLE);
            } else {
                messageRedPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onEventMainThread(ArticleEvent event) {
        // Publish and delete adjust the matching counter (draft, private or public) by one, then
        // reload from the network. Local deletes, edits and failed publishes only change local
        // drafts, so the draft dot is recomputed without a request.
        switch (event.eventType) {
            case TYPE_ARTICLE_PUBLISH_SUCC:
                // 发布状态处理
                Object article = event.data;
                if (article != null && article instanceof Article) {
                    Article localArticle = (Article)article;
                    // Counters move only for articles that carry an id; an article without one
                    // goes straight to the reload.
                    if (!TextUtils.isEmpty(localArticle.getArticle_id())) {
                        if (localArticle.isDraft()) {
                            // A draft is checked before the private flag, so an article that is
                            // both counts as a draft.
                            adjustDraftCount(1);
                        } else if (localArticle.isSecret()) {
                            adjustSecretCount(1);
                        } else {
                            adjustPublicCount(1);
                        }
                    }
                    refreshCounts();
                }
                refresh();
                break;
            case TYPE_ARTICLE_DEL_SUCC:
                article = event.data;
                if (article != null && article instanceof Article) {
                    Article localArticle = (Article)article;
                    if (!TextUtils.isEmpty(localArticle.getArticle_id())) {
                        if (localArticle.isDraft()) {
                            adjustDraftCount(-1);
                        } else if (localArticle.isSecret()) {
                            adjustSecretCount(-1);
                        } else {
                            adjustPublicCount(-1);
                        }
                    }
                }
                refresh();
                break;
            // These three cases touch only local drafts, so the dot is recomputed from
            // EditArticleTable without a network call.
            case TYPE_ARTICLE_LOCAL_DEL:
            case TYPE_ARTICLE_EDIT:
            case TYPE_ARTICLE_PUBLISH_FAIL:
                updateDraftRedDot();
                refreshCounts();
                break;
            case TYPE_ARTICLE_REPOST:
                refresh();
                break;
            case TYPE_ARTICLE_PUBLISH_COUNT:
                refreshCounts();
                break;
        }
    }

    private void refreshCounts() {
    }

    /**
     * Updates the favourite count only while the fragment can update its UI; events arriving
     * otherwise are dropped, not queued.
     */
    public void onEventMainThread(FavouriteChange favouriteChange) {
        if (canUpdateUI()) {
            updateFavouriteCount(favouriteChange);
        }
    }

    /**
     * A null profile in the event is ignored so the current view is not switched to the guest
     * state.
     */
    public void onEventMainThread(UserInfoRefresh userInfoEvent) {
        if (canUpdateUI()) {
            UserInfo newUserInfo = userInfoEvent.data;
            if (newUserInfo != null) {
                showUserInfo(newUserInfo);
            }
        }
    }

    /**
     * Only changes made by this account count. Example: following one more blog turns 4 into 5;
     * unfollowing from 0 gives -1, clamped to 0. The new count is saved and the summed following
     * count redrawn.
     */
    public void onEventMainThread(AttentionStateBlogEvent event) {
        if (canUpdateUI()) {
            // 是否是我的关注发生的变化
            String logedinBlogId = event.getLoginBlogId();
            if (!TextUtils.isEmpty(logedinBlogId) && logedinBlogId.equals(blogUid)) {
                if (userInfo != null) {
                    int attentionCount = userInfo.getAttention_count();
                    attentionCount += event.isAttention_1() ? 1 : -1;
                    if (attentionCount < 0) {
                        attentionCount = 0;
                    }
                    userInfo.setAttention_count(attentionCount);
                    UserInfoSP.getInstance().saveAttentionCount(userInfo); // 持久化本地存储
                    updateAttentionCount();
                }
            }
        }
    }

    /**
     * Example: 5 fans with 7 removed gives 0, and with 2 removed gives 3. The fan text is redrawn
     * even when the event removes none.
     */
    public void onEventMainThread(FansRemoveEvent event) {
        if (canUpdateUI() && userInfo != null) {
            // 是否有影响到我的粉丝数
            if (event != null && event.fans_remove_num > 0) {
                if (event.fans_remove_num >= userInfo.getAttention_by_count()) {
                    userInfo.setAttention_by_count(0);
                } else {
                    userInfo.setAttention_by_count(userInfo.getAttention_by_count()
                            - event.fans_remove_num);
                }
            }
            if (fansNum != null) { // 可能被释放掉
                fansNum.setText(TimeFormatUtils.formatCount(userInfo.getAttention_by_count()));
            }
        }
    }

    @Override
    public void onEventMainThread(AppTheme event) {
        super.onEventMainThread(event);
    }

    /**
     * Same rule as the blog follow handler, applied to the followed-theme count: ±1 from the
     * event's flag, floor of 0, saved, then the summed following count is redrawn.
     */
    public void onEventMainThread(AttentionStateThemeEvent event) {
        if (canUpdateUI()) {
            // 是否是我的关注发生的变化
            String logedinBlogId = event.getLoginBlogId();
            if (!TextUtils.isEmpty(logedinBlogId) && logedinBlogId.equals(blogUid)) {
                if (userInfo != null) {
                    int attentionCount = userInfo.getAttention_theme_count();
                    attentionCount += event.isAttention_1() ? 1 : -1;
                    if (attentionCount < 0) {
                        attentionCount = 0;
                    }
                    userInfo.setAttention_theme_count(attentionCount);
                    UserInfoSP.getInstance().saveAttentionThemeCount(userInfo); // 持久化本地存储
                    updateAttentionCount();
                }
            }
        }
    }

    /**
     * Unlike the other follow handlers, the event's attentionType is added as a signed delta, and
     * TextUtils.equals treats two null ids as a match. Example: 2 followed serials with a delta of
     * -1 give 1.
     */
    public void onEventMainThread(AttentionStateSerialEvent event) {
        if (canUpdateUI()) {
            // 是否是我的关注发生的变化
            if (TextUtils.equals(event.loginUID, blogUid)) {
                if (userInfo != null) {
                    int attentionCount = userInfo.getAttention_serial_count();
                    attentionCount += event.attentionType;
                    if (attentionCount < 0) {
                        attentionCount = 0;
                    }
                    userInfo.setAttention_serial_count(attentionCount);
                    UserInfoSP.getInstance().saveAttentionThemeCount(userInfo); // 持久化本地存储
                    updateAttentionCount();
                }
            }
        }
    }
}
