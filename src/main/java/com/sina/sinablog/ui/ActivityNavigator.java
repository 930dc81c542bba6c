/*
 * Central launcher for the app's screens and background services: each static method builds an
 * explicit Intent for one destination, fills in the extras that screen reads, and either starts it
 * or returns the Intent so the caller can add flags, extras or wrap it. Many helpers are thin
 * layers over a shared builder, so extra keys stay consistent, e.g. the reader-page starters
 * funnel through buildReaderPageIntentFull and the theme-info starters through
 * buildThemeInfoIntent. handleInternalUrl maps web links onto native screens, and openUrl falls
 * back to an in-app web page when no rule matches. Login routing reads the saved login type and
 * login time from DataConfig2, and theme creation checks a quota against the cached UserInfo
 * before opening the editor. The class keeps no mutable state; every field is a static final
 * constant.
 */
package com.sina.sinablog.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.CommentReply;
import com.sina.sinablog.models.jsonui.H5AdData;
import com.sina.sinablog.models.jsonui.UpdateConfig;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.models.jsonui.UserMessage;
import com.sina.sinablog.models.jsonui.media.MediaInfo;
import com.sina.sinablog.models.jsonui.serial.SerialDetail;
import com.sina.sinablog.models.jsonui.topic.AdminThemeMsgInfo;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.models.jsonui.topic.ThemeHeaderInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoInArticle;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoSample;
import com.sina.sinablog.push.JumpIntentActivity;
import com.sina.sinablog.push.PushConfig;
import com.sina.sinablog.ui.account.UserCenterActivity;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.account.favourite.FavouriteListActivity;
import com.sina.sinablog.ui.account.serial.MySerialListActivity;
import com.sina.sinablog.ui.account.setting.SettingAboutActivity;
import com.sina.sinablog.ui.account.setting.SettingActivity;
import com.sina.sinablog.ui.account.setting.SettingEditUserInfoActivity;
import com.sina.sinablog.ui.account.topic.MyThemeListActivity;
import com.sina.sinablog.ui.account.topic.MyThemeListFragment;
import com.sina.sinablog.ui.article.contribute.ContributeArticleActivity;
import com.sina.sinablog.ui.article.contribute.ContributeArticleListActivity;
import com.sina.sinablog.ui.article.contribute.ContributeAttentionThemeActivity;
import com.sina.sinablog.ui.article.contribute.ContributeSearchActivity;
import com.sina.sinablog.ui.article.progress.ArticleOutBoxActivity;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.ui.article.service.TemplateService;
import com.sina.sinablog.ui.article.trash.ArticleTrashActivity;
import com.sina.sinablog.ui.blogclass.ArticleClassListActivity;
import com.sina.sinablog.ui.blogclass.EditClassActivity;
import com.sina.sinablog.ui.comments.CommentDetailActivity;
import com.sina.sinablog.ui.comments.CommentListActivity;
import com.sina.sinablog.ui.comments.CommentReplyDialogActivity;
import com.sina.sinablog.reactNative.column.ColumnArticleListBundleActivity;
import com.sina.sinablog.ui.editor.ArticleDraftListActivity;
import com.sina.sinablog.ui.editor.TagsEditActivity;
import com.sina.sinablog.ui.find.MyThemeTopicAttentionActivity;
import com.sina.sinablog.ui.find.TopicThemeHotRankActivity;
import com.sina.sinablog.ui.guide.GuideActivity;
import com.sina.sinablog.ui.home.HomeChannelActivity;
import com.sina.sinablog.ui.login.LoginActivity;
import com.sina.sinablog.ui.login.OpenBlogActivity;
import com.sina.sinablog.ui.login.QuickLoginActivity;
import com.sina.sinablog.ui.media.photo.PhotoAlbumActivity;
import com.sina.sinablog.ui.media.photo.crop.CropPicActivity;
import com.sina.sinablog.ui.media.photo.crop.MediaChoosePicActivity;
import com.sina.sinablog.ui.media.video.CameraActivity;
import com.sina.sinablog.ui.media.video.VideoAlbumActivity;
import com.sina.sinablog.ui.media.video.VideoDirectoryActivity;
import com.sina.sinablog.ui.message.MessageActivity;
import com.sina.sinablog.ui.message.MessageSendActivity;
import com.sina.sinablog.ui.message.MsgArticleActivity;
import com.sina.sinablog.ui.message.MsgCommentActivity;
import com.sina.sinablog.ui.message.MsgFansActivity;
import com.sina.sinablog.ui.message.MsgOtherActivity;
import com.sina.sinablog.ui.message.MsgSubmitActivity;
import com.sina.sinablog.ui.message.MsgThemeActivity;
import com.sina.sinablog.ui.message.SubmitThemeListActivity;
import com.sina.sinablog.ui.privacy.PrivacyActivity;
import com.sina.sinablog.ui.privacy.PrivacyExplainActivity;
import com.sina.sinablog.ui.quality.QualityMineActivity;
import com.sina.sinablog.ui.reader.QualityReaderPageActivity;
import com.sina.sinablog.ui.reader.ReaderLikeListActivity;
import com.sina.sinablog.ui.reader.ReaderPageActivity;
import com.sina.sinablog.ui.reader.TimeAxisActivity;
import com.sina.sinablog.ui.reader.hyperlink.CommonJsBridgeActivity;
import com.sina.sinablog.ui.reader.hyperlink.ShareHyperLinkActivity;
import com.sina.sinablog.ui.reader.picture.QualityReaderPictureActivity;
import com.sina.sinablog.ui.reader.picture.ReaderPictureActivity;
import com.sina.sinablog.ui.reader.report.BlogReportActivity;
import com.sina.sinablog.ui.reader.share.BlogTranspondActivity;
import com.sina.sinablog.ui.reader.share.SinaWeiboShareActivity;
import com.sina.sinablog.ui.register.RegisterActivity;
import com.sina.sinablog.ui.search.SearchActivity;
import com.sina.sinablog.ui.search.SearchMoreThemeActivity;
import com.sina.sinablog.ui.search.SearchMoreUserActivity;
import com.sina.sinablog.ui.secret.DraftLoadingActivity;
import com.sina.sinablog.ui.secret.SecretActivity;
import com.sina.sinablog.ui.serial.SerialApplyActivity;
import com.sina.sinablog.ui.serial.SerialApplyClassifyActivity;
import com.sina.sinablog.ui.serial.SerialAttentionListActivity;
import com.sina.sinablog.ui.serial.SerialClassifiedBlogActivity;
import com.sina.sinablog.ui.serial.SerialDetailActivity;
import com.sina.sinablog.ui.serial.SerialHotListActivity;
import com.sina.sinablog.ui.topic.ThemeAddAdminActivity;
import com.sina.sinablog.ui.topic.ThemeAddTagActivity;
import com.sina.sinablog.ui.topic.ThemeContributeActivity;
import com.sina.sinablog.ui.topic.ThemeCreateActivity;
import com.sina.sinablog.ui.topic.ThemeMembersActivity;
import com.sina.sinablog.ui.topic.ThemeMembersEditActivity;
import com.sina.sinablog.ui.topic.info.ThemeInfoActivity;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so callers use the navigator without creating an instance.
 */
public class ActivityNavigator {

    private static final String CONTROLLER_BASE_URL = "http://blog.mobile.example/dpool/blog/newblog/mblog/controllers/";
    /**
     * Prefixes that handleInternalUrl matches with startsWith before any host parsing; the id then
     * comes from the query string, e.g. a user link whose query has uid=123 opens the user center
     * for 123.
     */
    private static final String USER_CONTROLLER_URL = "http://blog.mobile.example/dpool/blog/newblog/mblog/controllers/user.php";
    private static final String ARTICLE_TOPIC_URL = "http://blog.mobile.example/dpool/blog/newblog/mblog/controllers/articletopic.php";
    private static final String ARTICLE_SERIAL_URL = "http://blog.mobile.example/dpool/blog/newblog/mblog/controllers/articleserial.php";

    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int SMALL_PAGE_SIZE = 10;


    /**
     * The three strings go in as top-level extras named url, channel and summary. Like most
     * starters here it sets no FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity,
     * because the platform may refuse to start an activity from a non-Activity context without
     * that flag.
     */
    public static void startQualityReaderPicture(final Context context, String url,
                                                 String channel, String summary) {
        Intent intent = new Intent(context, QualityReaderPictureActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("channel", channel);
        intent.putExtra("summary", summary);
        context.startActivity(intent);
    }

    /**
     * Same extras as the picture variant, plus field, but it targets the page-style quality
     * reader.
     */
    public static void startQualityReaderPage(Context context, String url, String channel, String summary, String field) {
        Intent intent = new Intent(context, QualityReaderPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("channel", channel);
        intent.putExtra("summary", summary);
        intent.putExtra("field", field);
        context.startActivity(intent);
    }

    /**
     * Reuses the plain reader builder with empty uid and description, forces the read number to 0
     * and sets via_outbox_auto to true, so the reader receives an explicit marker that the launch
     * came from the outbox.
     */
    public static void startReaderPageFromOutbox(final Context context, String articleId) {
        Intent intent = buildReaderPageIntent(context, articleId, "", "");
        intent.putExtra("article_read_number", 0);
        intent.putExtra("via_outbox_auto", true);
        context.startActivity(intent);
    }

    /**
     * Unlike most starters, this one adds FLAG_ACTIVITY_NEW_TASK when the context is not an
     * Activity, because the platform requires a new task to start an activity from a service or
     * application context. The image key is written only when it is non-empty, so the target sees
     * the key absent rather than blank.
     */
    public static void startBlogTranspond(final Context context, String articleId, String articleTitle, String articleDesc, String image) {
        Intent intent = new Intent(context, BlogTranspondActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putString("article_title", articleTitle);
        bundle.putString("article_desc", articleDesc);
        if (!TextUtils.isEmpty(image)) {
            bundle.putString("image", image);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same reader extras as the other reader starters, but with is_favourite set to true.
     */
    public static void startFavouriteReaderPage(Context context, String articleId, String blogUid, String articleDesc) {
        Intent intent = buildReaderPageIntentFull(context, articleId, blogUid, articleDesc, true);
        context.startActivity(intent);
    }



    /**
     * Native routing is tried first. handleInternalUrl returns true only after it has started a
     * screen, so the web page opens only for links that match no rule. A null or empty url also
     * falls through to the web page.
     */
    public static void openUrl(Context context, String url) {
        if (!handleInternalUrl(context, url)) {
            startJsBridgePage(context, url);
        }
    }

    /**
     * Returned unstarted so the caller can add flags or extras, or wrap it, before launching.
     */
    public static Intent buildMainIntent(final Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent buildCameraIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }


    /**
     * The four values go in as flat extras. The boolean uses the IS_NEED_EMPTY key, the same key
     * several message screens below use for their own flag.
     */
    public static void startMessageSend(Context context, String uid, String nick, String paperId, boolean isNeedEmpty) {
        Intent send = new Intent(context, MessageSendActivity.class);
        send.putExtra("BUNDLE_UID", uid);
        send.putExtra("BUNDLE_NICK", nick);
        send.putExtra("BUNDLE_PAPER_ID", paperId);
        send.putExtra("IS_NEED_EMPTY", isNeedEmpty);
        context.startActivity(send);
    }



    /**
     * Opens an article by id alone. Uid and description are empty strings rather than null, so
     * both keys are present.
     */
    public static void startReaderPageById(Context context, String articleId) {
        Intent intent = buildReaderPageIntent(context, articleId, "", "");
        context.startActivity(intent);
    }

    /**
     * Non-favourite shorthand. Because the intent is returned unstarted, callers such as
     * startReaderPageWithNumber and startReaderPageFromOutbox can add their own extras before
     * starting it.
     */
    public static Intent buildReaderPageIntent(Context context, String articleId, String blogUid, String articleDesc) {
        return buildReaderPageIntentFull(context, articleId, blogUid, articleDesc, false);
    }

    /**
     * Base builder for every ReaderPageActivity intent in this class except the push route in
     * buildPushJumpIntent, which copies the push payload instead. All four extras are always
     * written, even when a value is null or empty, so the reader always finds the keys.
     */
    public static Intent buildReaderPageIntentFull(Context context, String articleId, String blogUid, String articleDesc, boolean isFromFavouriteList) {
        Intent intent = new Intent(context, ReaderPageActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("blog_uid", blogUid);
        intent.putExtra("article_desc", articleDesc);
        intent.putExtra("is_favourite", isFromFavouriteList);
        return intent;
    }

    /**
     * Adds article_read_number on top of the base reader extras; handleInternalUrl passes 0 here
     * for linked articles.
     */
    public static void startReaderPageWithNumber(Context context, String articleId, String blogUid, String articleDesc, int readNum) {
        Intent intent = buildReaderPageIntent(context, articleId, blogUid, articleDesc);
        intent.putExtra("article_read_number", readNum);
        context.startActivity(intent);
    }

    /**
     * The only extra is blog_uid. The two starters below reuse this builder, and one of them adds
     * article_id.
     */
    public static Intent buildUserCenterIntent(Context context, String blogUid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("blog_uid", blogUid);
        return intent;
    }

    public static void startUserCenter(Context context, String blogUid) {
        Intent intent = buildUserCenterIntent(context, blogUid);
        context.startActivity(intent);
    }

    public static void startUserCenterWithArticle(Context context, String blogUid, String articleId) {
        Intent intent = buildUserCenterIntent(context, blogUid);
        intent.putExtra("article_id", articleId);
        context.startActivity(intent);
    }

    /**
     * Delegates with isNewTask false, so no flags are set and the existing back stack stays under
     * MainActivity.
     */
    public static void startMainActivity(Context context) {
        startMainClearTask(context, false);
    }

    /**
     * discover_child_index is an int passed through unchanged; no range check is made here.
     */
    public static void startMainDiscover(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("discover_child_index", index);
        context.startActivity(intent);
    }

    /**
     * With isNewTask true, NEW_TASK and CLEAR_TASK together finish every activity already in the
     * task, leaving MainActivity as its only entry. With false it is a plain start stacked on the
     * current task.
     */
    public static void startMainClearTask(Context context, boolean isNewTask) {
        Intent mainActivity = new Intent(context, MainActivity.class);
        if (isNewTask) {
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(mainActivity);
    }

    /**
     * With CLEAR_TOP, if a SplashActivity is already in the task, the activities above it are
     * finished and it receives this intent. SINGLE_TOP is not set, so the platform recreates that
     * instance instead of reusing it. Without an existing instance, a new one is simply started.
     */
    public static void startSplashClearTop(Context context) {
        Intent mainActivity = new Intent(context, SplashActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainActivity);
    }

    public static void startEditUserInfo(Context context) {
        Intent setting = new Intent(context, SettingEditUserInfoActivity.class);
        context.startActivity(setting);
    }

    /**
     * The three report starters share BlogReportActivity and differ only in which keys they fill:
     * mid alone here, article fields in the next method, and paper_id in the one after.
     */
    public static void startBlogReport(Context context, String mid) {
        Intent intent = new Intent(context, BlogReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mid", mid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startBlogReportForArticle(Context context, String articleId, String blogUid, String userNick, String articleTitle) {
        Intent intent = new Intent(context, BlogReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putString("user_nick", userNick);
        bundle.putString("blog_uid", blogUid);
        bundle.putString("article_title", articleTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startBlogReportForPaper(Context context, String blogUid, String userNick, String paperId) {
        Intent intent = new Intent(context, BlogReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("blog_uid", blogUid);
        bundle.putString("user_nick", userNick);
        bundle.putString("paper_id", paperId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Routing example: an article with had_deliver_times 0 goes to the contribute list with its id
     * and theme info; one with 2 opens ContributeArticleActivity with bundle_fragment_article_id.
     * The raw cast requires getTheme_info to return an ArrayList at runtime, or a
     * ClassCastException is thrown.
     */
    public static void startContributeArticle(Context context, Article article) {
        //尚未投稿过时进入投稿列表
        if (article != null && article.getHad_deliver_times() <= 0) {
            startContributeArticleList(context, article.getArticle_id(), (ArrayList) article.getTheme_info());
            return;
        }
        // Reached for a null article or one already delivered at least once. With null, the
        // activity starts without an article id extra.
        Intent intent = new Intent(context, ContributeArticleActivity.class);
        if (article != null) {
            intent.putExtra("bundle_fragment_article_id", article.getArticle_id());
        }
        context.startActivity(intent);
    }

    /**
     * Passes the article id under the same bundle_fragment_article_id key that
     * ContributeArticleActivity receives above.
     */
    public static void startContributeAttentionTheme(Context context, String articleId) {
        Intent intent = new Intent(context, ContributeAttentionThemeActivity.class);
        intent.putExtra("bundle_fragment_article_id", articleId);
        context.startActivity(intent);
    }

    /**
     * msg must be non-null. The channel is fixed to blog, the message's msg_id fills the mid slot,
     * and position -1 marks that no list row is involved.
     */
    public static void startCommentForMessage(Activity activity, UserMessage msg, int whichListActivity) {
        ActivityNavigator.startCommentReplyForResult(activity, "blog", msg.getComment_user_name(),
                msg.getArticle_id(), msg.getMsg_id(), false, -1, whichListActivity);

    }

    /**
     * Thin wrapper that fixes position to -1 for callers that reply from outside a list row.
     */
    public static void startCommentReplyDialog(Activity activity, String channel, String userNick, String articleId, String mid, int whichListActivity) {
        ActivityNavigator.startCommentReplyForResult(activity, channel, userNick,
                articleId, mid, false, -1, whichListActivity);
    }

    /**
     * reply must be non-null. Its nick and mid fill the user and mid slots, and position carries
     * the caller's row index into the dialog's extras.
     */
    public static void startReplyToComment(Activity activity, String channel, String articleId, CommentReply reply, int position, int whichListActivity) {
        ActivityNavigator.startCommentReplyForResult(activity, channel, reply.getNick(),
                articleId, reply.getMid(), true, position, whichListActivity);
    }


    /**
     * like_num is passed under article_like_number as-is.
     */
    public static void startReaderLikeList(Context context, String articleId, int like_num) {
        Intent intent = new Intent(context, ReaderLikeListActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("article_like_number", like_num);
        context.startActivity(intent);
    }

    /**
     * Shared by the three reply starters above. BUNDLE_IS_ARTICLE_COMMENT_LIST is always true, and
     * whichListActivity goes under BUNDLE_THEME_MODE.
     */
    public static void startCommentReplyForResult(Activity activity, String channel, String userNick, String articleId, String mid, boolean isComment, int position, int whichListActivity) {

        Intent intent = new Intent(activity, CommentReplyDialogActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("user_nick", userNick);
        intent.putExtra("article_id", articleId);
        intent.putExtra("mid", mid);
        intent.putExtra("BUNDLE_IS_ARTICLE_COMMENT_LIST", true);
        intent.putExtra("position", position);
        intent.putExtra("BUNDLE_THEME_MODE", whichListActivity);

        // The request code is always 0, so the caller's onActivityResult must recognise this
        // dialog's result by code 0.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * The id and mid use BUNDLE_ARTICLE_ID and BUNDLE_MID keys, not the lowercase keys that the
     * reader and reply screens use.
     */
    public static void startCommentDetail(Activity activity, String articleId, String mid, String channel) {
        Intent intent = new Intent(activity, CommentDetailActivity.class);
        intent.putExtra("BUNDLE_ARTICLE_ID", articleId);
        intent.putExtra("BUNDLE_MID", mid);
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other reader starters, the description is passed as null, not an empty string.
     * The progress value and the ordering flag are added for serial reading.
     */
    public static void startReaderPageWithProgress(Context context, String articleId, String blogUid, int progress, boolean isInAscSequence) {
        Intent intent = buildReaderPageIntent(context, articleId, blogUid, null);
        intent.putExtra("article_read_progress", progress);
        intent.putExtra("serial_index_sequence_positive", isInAscSequence);
        context.startActivity(intent);
    }

    /**
     * position indexes into dataList and is not checked against its size here. All values travel
     * in one Bundle added with putExtras.
     */
    public static void startReaderPicture(Activity activity, String articleId, int position, ArrayList<String> dataList) {
        Intent intent = new Intent(activity, ReaderPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putInt("position", position);
        bundle.putStringArrayList("data_list", dataList);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Delegates to PhotoAlbumActivity's own launch helper, so its extra keys live there; the
     * Fragment variant below sends the result to the fragment.
     */
    public static void startPhotoAlbum(Activity activity, int requestCode, int maxCount) {
        PhotoAlbumActivity.launchFromActivity(activity, requestCode, maxCount);
    }

    public static void startPhotoAlbumFromFragment(Fragment fragment, int requestCode, int maxCount) {
        PhotoAlbumActivity.launchFromFragment(fragment, requestCode, maxCount);
    }

    /**
     * Defaults the multiplier to 1.0f and the event type to null, then follows the chain down to
     * startChoosePicWithType.
     */
    public static void startChoosePic(Activity activity, int requestCode, int whichActivity) {
        startChoosePicWithMultiplier(activity, requestCode, whichActivity, 1.0f);
    }

    public static void startChoosePicWithMultiplier(Activity activity, int requestCode, int whichActivity, float multiplier) {
        startChoosePicWithType(activity, requestCode, whichActivity, multiplier, null);
    }

    /**
     * bundle_key_mode is always 2. The event type crosses the intent as its toString text and is
     * absent when null, so the picker must treat a missing key as no event.
     */
    public static void startChoosePicWithType(Activity activity, int requestCode, int whichActivity, float multiplier, EventType eventType) {
        Intent choosePic = new Intent(activity, MediaChoosePicActivity.class);
        choosePic.putExtra("bundle_key_mode", 2);
        choosePic.putExtra("BUNDLE_THEMEMODE", whichActivity);
        choosePic.putExtra("BUNDLE_MULTIPLIER", multiplier);
        if (eventType != null) {
            choosePic.putExtra("BUNDLE_EVENT_TYPE", eventType.toString());
        }
        activity.startActivityForResult(choosePic, requestCode);
    }

    public static void startCropPic(Context context, MediaInfo mediaInfo, float scale) {
        startCropPicWithType(context, mediaInfo, scale, null);
    }

    /**
     * Started with plain startActivity, not for a result, so the crop screen does not return its
     * output through onActivityResult. The event type is handled the same way as in the picker
     * starter.
     */
    public static void startCropPicWithType(Context context, MediaInfo mediaInfo, float scale, EventType eventType) {

        Intent intent = new Intent(context, CropPicActivity.class);
        intent.putExtra("bundle_key_data", mediaInfo);
        intent.putExtra("BUNDLE_MULTIPLIER", scale);
        if (eventType != null) {
            intent.putExtra("BUNDLE_EVENT_TYPE", eventType.toString());
        }
        context.startActivity(intent);
    }


    /**
     * theme must be non-null; its id, name and uid are read without a check.
     */
    public static void startThemeFromSample(Context context, ThemeInfoSample theme) {
        startThemeInfo(context, theme.getChannel_id(), theme.getChannel_name(), theme.getChannel_uid());
    }

    public static void startThemeFromSampleWithOptions(Context context, ThemeInfoSample theme, boolean needCloseHeader, int enterWhere) {
        startThemeInfoWithOptions(context, theme.getChannel_id(), theme.getChannel_name(), theme.getChannel_uid(), needCloseHeader, enterWhere);
    }

    /**
     * Defaults needCloseHeader to false and enterWhere to 0.
     */
    public static void startThemeInfo(Context context, String channel_id, String channel_name, String channel_uid) {
        startThemeInfoWithOptions(context, channel_id, channel_name, channel_uid, false, 0);
    }

    /**
     * Holds only channel_id, so callers that have nothing but an id can still build a launchable
     * intent.
     */
    public static Intent buildThemeInfoIntent(Context context, String channelId) {
        Intent intent = new Intent(context, ThemeInfoActivity.class);
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    /**
     * All theme starters end here. Name and uid are written even when they are empty, as
     * handleInternalUrl passes them.
     */
    public static void startThemeInfoWithOptions(Context context, String channel_id, String channel_name, String channel_uid, boolean needCloseHeader, int enterWhere) {
        Intent intent = buildThemeInfoIntent(context, channel_id);
        intent.putExtra("is_header_close", needCloseHeader);
        intent.putExtra("channel_name", channel_name);
        intent.putExtra("channel_uid", channel_uid);
        intent.putExtra("page_from", enterWhere);
        context.startActivity(intent);
    }


    /**
     * A null theme returns silently with no screen and no message; the same guard is used by the
     * two member starters below.
     */
    public static void startThemeContribute(Context context, ThemeHeaderInfo theme) {
        if (theme == null) {
            return;
        }
        Intent intent = new Intent(context, ThemeContributeActivity.class);
        intent.putExtra("CHANNEL_ID", theme.getChannel_id());
        context.startActivity(intent);
    }

    public static void startThemeMembers(Context context, ThemeHeaderInfo theme) {
        if (theme == null) {
            return;
        }
        Intent intent = new Intent(context, ThemeMembersActivity.class);
        intent.putExtra("CHANNEL_ID", theme.getChannel_id());
        intent.putExtra("CREATOR_UID", theme.getChannel_uid());
        intent.putExtra("CREATOR_NAME", theme.getUser_nick());
        intent.putExtra("CREATOR_PIC", theme.getCreater_pic());
        context.startActivity(intent);

    }

    /**
     * Carries the same creator fields as startThemeMembers plus the whole header object under
     * theme_header_info.
     */
    public static void startThemeMembersEdit(Context context, ThemeHeaderInfo theme) {
        if (theme == null) {
            return;
        }
        Intent intent = new Intent(context, ThemeMembersEditActivity.class);
        intent.putExtra("CHANNEL_ID", theme.getChannel_id());
        intent.putExtra("CREATOR_UID", theme.getChannel_uid());
        intent.putExtra("CREATOR_NAME", theme.getUser_nick());
        intent.putExtra("CREATOR_PIC", theme.getCreater_pic());
        intent.putExtra("theme_header_info", theme);
        context.startActivity(intent);
    }

    /**
     * Fixes fromWhich to 0; shareSinaWeibo further down uses 3 for the same screen.
     */
    public static void shareToWeibo(Context context, String articleId, String articleTitle, String userNick, String coverPic, String url) {
        startSinaWeiboShare(context, articleId, articleTitle, userNick, coverPic, url, 0);
    }

    /**
     * The cover image key is written only when non-empty. fromWhich travels as BUNDLE_TYPE_FROM,
     * so each caller's value tells the screen where the share began.
     */
    public static void startSinaWeiboShare(Context context, String articleId, String articleTitle, String userNick, String coverPic, String url, int fromWhich) {
        Intent intent = new Intent(context, SinaWeiboShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putString("article_title", articleTitle);
        bundle.putString("user_nick", userNick);
        bundle.putString("url", url);
        bundle.putInt("BUNDLE_TYPE_FROM", fromWhich);
        if (!TextUtils.isEmpty(coverPic)) {
            bundle.putString("image", coverPic);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Takes an Activity but only calls startActivity on it.
     */
    public static void startTopicHotRank(Activity context) {
        Intent intent = new Intent(context, TopicThemeHotRankActivity.class);
        context.startActivity(intent);
    }

    public static void startSearch(Context context, int from) {
        Intent search = new Intent(context, SearchActivity.class);
        search.putExtra("page_from", from);
        context.startActivity(search);
    }

    /**
     * The article is queued before the service is started, so it is already in the queue when the
     * service runs. startService can throw, for example when the platform refuses background
     * service starts; the exception is printed and swallowed, and the article is not removed from
     * the queue here.
     */
    public static void uploadArticleInBackground(final Context context, Article article) {
        //加入到队列
        ArticleUploadService.addArticle(article);
        //启动服务做上传任务
        Intent uploadService = new Intent(context, ArticleUploadService.class);
        try {
            context.startService(uploadService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the service matched by class; a service that is not running makes this a no-op.
     */
    public static void stopArticleUploadService(final Context context) {
        Intent uploadService = new Intent(context, ArticleUploadService.class);
        context.stopService(uploadService);
    }

    /**
     * updateConfig is passed under bundle_key_data. As with the upload service, any failure to
     * start is printed and swallowed, so callers get no signal.
     */
    public static void startTemplateService(Context context, UpdateConfig updateConfig) {
        try {
            Intent templateService = new Intent(context, TemplateService.class);
            templateService.putExtra("bundle_key_data", updateConfig);
            context.startService(templateService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Choice order: a saved login type above 0 together with a daysBetween result under 60 opens
     * quick login whatever isRegistered is; otherwise isRegistered picks MainActivity in a cleared
     * new task, or else LoginActivity. For example, type 1 with a result of 10 opens quick login,
     * and a result of 60 falls through. page_from is added in all three cases.
     */
    public static void startLoginWithSource(Context from, boolean isRegistered, String pageFrom) {
        Intent login;
        if (DataConfig2.getLoginType() > 0 && TimeFormatUtils.daysBetween(System.currentTimeMillis(), DataConfig2.getLoginTime()) < 60) {
            login = new Intent(from, QuickLoginActivity.class);
        } else {
            if (isRegistered) {
                login = new Intent(from, MainActivity.class);
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                login = new Intent(from, LoginActivity.class);
            }
        }
        login.putExtra("page_from", pageFrom);
        from.startActivity(login);
        // overridePendingTransition exists only on Activity, so the slide animation is skipped for
        // other contexts.
        if (from instanceof Activity) {
            ((Activity) from).overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
        }
    }


    /**
     * enterWhere 1 appends day=night to the page that is shown, while the share url stays the
     * plain one. needLogin is false.
     */
    public static void shareSerialApplication(Context context, int enterWhere) {
        String url = "http://blog.mobile.example/dpool/blog/newblog/html/serial/index.php";
        String desc ="我正在示例平台申请连载，敬请期待我的作品吧～";
        // 夜间模式
        if (enterWhere == 1) {
            url += "?day=night";
        }
        startShareHyperLink(context, "申请连载", url, desc, "http://blog.mobile.example/dpool/blog/newblog/html/serial/index.php", false);
    }


    /**
     * adData must be non-null. Its display title and url plus share title and url are passed on
     * with needLogin set to true.
     */
    public static void shareH5Ad(Context from, H5AdData adData) {
        shareHyperLinkWithLogin(from, adData.getTitle(), adData.getUrl(), adData.getShare_title(), adData.getShare_url());
    }

    /**
     * Web fallback used by openUrl; the url goes in unchanged under BUNDLE_URL.
     */
    public static void startJsBridgePage(Context context, String url) {
        Intent intent = new Intent(context, CommonJsBridgeActivity.class);
        intent.putExtra("BUNDLE_URL", url);
        context.startActivity(intent);
    }

    public static void startShareLink(Context context, String url) {

        context.startActivity(buildShareLinkIntent(context, url));
    }

    /**
     * Sets only the url and needLogin false; the title and share keys that startShareHyperLink
     * writes are absent here.
     */
    public static Intent buildShareLinkIntent(Context context, String url) {
        Intent intent = new Intent(context, ShareHyperLinkActivity.class);
        intent.putExtra("BUNDLE_URL", url);
        intent.putExtra("BUNDLE_NEED_LOGIN", false);
        return intent;
    }

    /**
     * NEW_TASK lets the returned intent be started from a non-Activity context.
     */
    public static Intent buildJumpIntent(Context context) {
        Intent pushIntent = new Intent(context, JumpIntentActivity.class);
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return pushIntent;
    }

    public static void shareHyperLinkWithLogin(Context from, String h5ADTitle, String h5ADUrl, String shareTitle, String shareUrl) {
        startShareHyperLink(from, h5ADTitle, h5ADUrl, shareTitle, shareUrl, true);
    }

    /**
     * All five values are written even when null, so the activity always finds every key.
     */
    public static void startShareHyperLink(Context from, String h5ADTitle, String h5ADUrl, String shareTitle, String shareUrl, boolean needLogin) {
        Intent intent;
        intent = new Intent(from, ShareHyperLinkActivity.class);
        intent.putExtra("BUNDLE_TITLE", h5ADTitle);
        intent.putExtra("BUNDLE_URL", h5ADUrl);
        intent.putExtra("BUNDLE_SHARE_TITLE", shareTitle);
        intent.putExtra("BUNDLE_SHARE_URL", shareUrl);
        intent.putExtra("BUNDLE_NEED_LOGIN", needLogin);
        from.startActivity(intent);
    }



    /**
     * Same three-way choice as startLoginWithSource, including the 60-day check and the
     * Activity-only animation, but without the page_from extra.
     */
    public static void startLoginOrMain(Context from, boolean isRegistered) {
        Intent login;

        if (DataConfig2.getLoginType() > 0 && TimeFormatUtils.daysBetween(System.currentTimeMillis(), DataConfig2.getLoginTime()) < 60) {
            login = new Intent(from, QuickLoginActivity.class);
        } else {
            if (isRegistered) {
                login = new Intent(from, MainActivity.class);
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                login = new Intent(from, LoginActivity.class);
            }
        }
        from.startActivity(login);
        if (from instanceof Activity) {
            ((Activity) from).overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
        }
    }

    /**
     * Plays the same slide-in animation as the other login starters; the result comes back under
     * the caller's requestCode.
     */
    public static void startLoginForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
    }


    public static void startRegisterForResult(Activity activity, int requestCode) {
        Intent register = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(register, requestCode);
    }

    public static void startGuide(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads the push's jump string and picks one of five targets; a null or unknown value matches
     * no branch and null is returned, so callers must check for it. Each branch copies the push
     * extras wholesale, so the target must read the same keys that the push payload carries.
     */
    public static Intent buildPushJumpIntent(Context context, Intent pushIntent) {
        Intent jumpIntent = null;
        String jump = pushIntent.getStringExtra("jump");
        if (PushConfig.JUMP_ARTICLE.equals(jump)) {
            jumpIntent = new Intent(context, ReaderPageActivity.class);
            Bundle extras = pushIntent.getExtras();
            if (extras != null) {
                jumpIntent.putExtras(extras);
            } else {
                // When getExtras is null, this overload has nothing to copy, so the target starts
                // with no extras.
                jumpIntent.putExtras(pushIntent);
            }
        } else if (PushConfig.JUMP_BLOG_USER.equals(jump)) {
            jumpIntent = new Intent(context, UserCenterActivity.class);
            Bundle extras = pushIntent.getExtras();
            if (extras != null) {
                jumpIntent.putExtras(extras);
            } else {
                jumpIntent.putExtras(pushIntent);
            }
        } else if (PushConfig.JUMP_THEME.equals(jump)) {
            jumpIntent = new Intent(context, ThemeInfoActivity.class);
            Bundle extras = pushIntent.getExtras();
            if (extras != null) {
                jumpIntent.putExtras(extras);
            } else {
                jumpIntent.putExtras(pushIntent);
            }
        } else if (PushConfig.JUMP_WEB_VIEW.equals(jump)) {
            jumpIntent = new Intent(context, CommonJsBridgeActivity.class);
            Bundle extras = pushIntent.getExtras();
            if (extras != null) {
                jumpIntent.putExtras(extras);
            } else {
                jumpIntent.putExtras(pushIntent);
            }
        } else if (PushConfig.JUMP_LOGIN.equals(jump)) {
            jumpIntent = new Intent(context, LoginActivity.class);
            Bundle extras = pushIntent.getExtras();
            if (extras != null) {
                jumpIntent.putExtras(extras);
            } else {
                jumpIntent.putExtras(pushIntent);
            }
        }
        return jumpIntent;
    }

    public static Intent buildMessageIntent(Context context) {
        return new Intent(context, MessageActivity.class);
    }

    public static void startSettings(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void startSettingAbout(Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }


    /**
     * MyTheme_bloguid is added only for a non-empty uid; with null or "" the key is absent.
     */
    public static void startMyThemeList(Context context, String uid) {
        Intent myThemeList = new Intent(context, MyThemeListActivity.class);
        if (!TextUtils.isEmpty(uid)) {
            myThemeList.putExtra("MyTheme_bloguid", uid);
        }
        context.startActivity(myThemeList);
    }

    public static void startArticleDraftList(Context context) {
        Intent secretIntent = new Intent(context, ArticleDraftListActivity.class);
        context.startActivity(secretIntent);
    }


    /**
     * Raw Class parameter: any Activity class works, and no extras are added.
     */
    public static void startActivityOfClass(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    public static void startDraftLoading(Context context, String articleId) {
        Intent intent = new Intent(context, DraftLoadingActivity.class);
        intent.putExtra("article_id", articleId);
        context.startActivity(intent);
    }


    /**
     * jumpType goes under user_center_jump. The three starters below use 1, 2 and 3.
     */
    public static Intent buildSecretIntent(Context context, int jumpType) {
        Intent secretIntent = new Intent(context, SecretActivity.class);
        secretIntent.putExtra("user_center_jump", jumpType);
        return secretIntent;
    }

    /**
     * The attention info is attached only when non-null, so the secret screen may open with just
     * the jump type 1.
     */
    public static void startSecretAttention(Context context, IAttention attentionInfo) {
        Intent secretIntent = buildSecretIntent(context, 1);
        if (attentionInfo != null) {
            secretIntent.putExtra("SecretFragment.BUNDLE_BLOG_INFO", attentionInfo);
        }
        context.startActivity(secretIntent);
    }

    public static void startSecretCenter(Context context) {
        context.startActivity(buildSecretIntent(context, 2));
    }

    public static void startSecretThirdTab(Context context) {
        context.startActivity(buildSecretIntent(context, 3));
    }

    /**
     * The gate compares the cached theme count with the cached maximum: count 4 with max 5 opens
     * the editor, while count 5 with max 5 shows the limit toast formatted with 5. With no cached
     * user info, nothing happens and no toast is shown.
     */
    public static void startThemeCreateIfAllowed(Context context) {
        UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
        if (userInfo != null) {
            if (userInfo.getTheme_count() < userInfo.getMax_theme_num()) {
                context.startActivity(new Intent(context, ThemeCreateActivity.class));
            } else {
                String toat_str = context.getString(R.string.theme_num_upperlimit, userInfo.getMax_theme_num());
                ToastUtils.makeShortToast(context, toat_str);
            }
        }
    }

    /**
     * Same gate, but the owned count comes from the list fragment instead of the cached count. A
     * null fragment or null user info does nothing.
     */
    public static void startThemeCreateFromList(Context context, MyThemeListFragment fragment) {
        if (fragment != null) {
            UserInfo userInfo = UserInfoSP.getInstance().loadUserInfo();
            if (userInfo != null) {
                if (fragment.getOwnerCount() < userInfo.getMax_theme_num()) {
                    context.startActivity(new Intent(context, ThemeCreateActivity.class));
                } else {
                    String toat_str = context.getString(R.string.theme_num_upperlimit, userInfo.getMax_theme_num());
                    ToastUtils.makeShortToast(context, toat_str);
                }
            }
        }
    }

    /**
     * headerInfo is stored with putSerializable and may be null, in which case the key holds null.
     */
    public static void startThemeCreateWithInfo(Context context, ThemeHeaderInfo headerInfo) {
        Intent intent = new Intent(context, ThemeCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("theme_header_info", headerInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startThemeAddTag(Context context) {
        context.startActivity(new Intent(context, ThemeAddTagActivity.class));
    }


    /**
     * The tags array travels under article_edit_tags; the edited result returns under requestCode.
     */
    public static void startTagsEdit(Activity activity, int requestCode, String[] tags) {
        activity.startActivityForResult(new Intent(activity, TagsEditActivity.class).putExtra("article_edit_tags", tags), requestCode);
    }


    /**
     * The dark-mode flag travels under the IS_NEED_EMPTY key, the same key the other message
     * screens use for their boolean.
     */
    public static void startSubmitThemeList(Context context, boolean isDarkModel) {
        Intent intent = new Intent(context, SubmitThemeListActivity.class);
        intent.putExtra("IS_NEED_EMPTY", isDarkModel);
        context.startActivity(intent);
    }

    public static void startMsgComment(Context context, boolean isDarkModel) {
        Intent intent = new Intent(context, MsgCommentActivity.class);
        intent.putExtra("IS_NEED_EMPTY", isDarkModel);
        context.startActivity(intent);
    }


    public static void startMyThemeTopicAttention(Context context) {
        Intent intent = new Intent(context, MyThemeTopicAttentionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Three separate flags go under IS_NEED_EMPTY, IS_NEED_EMPTY2 and IS_NEED_EMPTY3, in the order
     * theme, attention and system.
     */
    public static void startMsgTheme(Context context, boolean isThemeNight, boolean isAttentionNight, boolean isSystemNight) {
        Intent intent = new Intent(context, MsgThemeActivity.class);
        intent.putExtra("IS_NEED_EMPTY", isThemeNight);
        intent.putExtra("IS_NEED_EMPTY2", isAttentionNight);
        intent.putExtra("IS_NEED_EMPTY3", isSystemNight);
        context.startActivity(intent);
    }

    public static void startMsgOther(Context context, boolean isDarkModel) {
        Intent intent = new Intent(context, MsgOtherActivity.class);
        intent.putExtra("IS_NEED_EMPTY", isDarkModel);
        context.startActivity(intent);
    }

    /**
     * The three fan counts are passed as-is next to the dark-mode flag.
     */
    public static void startMsgFans(Context context, boolean isDarkModel, int user_fans, int theme_fans, int serial_fans) {
        Intent intent = new Intent(context, MsgFansActivity.class);
        intent.putExtra("IS_NEED_EMPTY", isDarkModel);
        intent.putExtra("FANS_NUM_USER", user_fans);
        intent.putExtra("FANS_NUM_THEME", theme_fans);
        intent.putExtra("FANS_NUM_SERIAL", serial_fans);
        context.startActivity(intent);
    }

    public static void startMsgArticle(Context context, boolean isDarkModel) {
        Intent intent = new Intent(context, MsgArticleActivity.class);
        intent.putExtra("IS_NEED_EMPTY", isDarkModel);
        context.startActivity(intent);
    }

    /**
     * A null info returns silently. Otherwise seven fields are copied as flat extras, so the
     * screen needs no further lookup for its header.
     */
    public static void startMsgSubmit(Context context, AdminThemeMsgInfo themeMsgInfo) {
        if (themeMsgInfo == null) {
            return;
        }
        Intent intent = new Intent(context, MsgSubmitActivity.class);
        intent.putExtra("channel_id", themeMsgInfo.getChannel_id());
        intent.putExtra("channel_name", themeMsgInfo.getChannel_name());
        intent.putExtra("channel_uid", themeMsgInfo.getChannel_uid());
        intent.putExtra("theme_pic", themeMsgInfo.getTheme_pic());
        intent.putExtra("theme_user_name", themeMsgInfo.getUser_nick());
        intent.putExtra("theme_article_count", themeMsgInfo.getBlog_count());
        intent.putExtra("theme_attention_count", themeMsgInfo.getFocus_count());
        context.startActivity(intent);
    }

    public static void startThemeAddAdmin(Context context) {
        context.startActivity(new Intent(context, ThemeAddAdminActivity.class));
    }

    public static void startThemeAddAdminWithList(Context context, List<String> uidList) {
        context.startActivity(new Intent(context, ThemeAddAdminActivity.class));
    }

    public static void startTimeAxis(Context context, String uid) {
        Intent intent = new Intent(context, TimeAxisActivity.class);
        intent.putExtra("blog_uid", uid);
        context.startActivity(intent);
    }

    public static void startSerialApplyClassify(Context context) {
        Intent intent = new Intent(context, SerialApplyClassifyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both SerialApply starters open the same activity. A new application carries a Parcelable
     * class under BUNDLE_ARTICLE_CLASS, while the next method carries a Serializable detail under
     * BUNDLE_SERIAL_DETAIL, so which key is present separates the two cases.
     */
    public static void startSerialApplyWithClass(Context context, ArticleClass articleClass) {
        Intent intent = new Intent(context, SerialApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_ARTICLE_CLASS", articleClass);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startSerialApplyWithDetail(Context context, SerialDetail serialDetail) {
        Intent intent = new Intent(context, SerialApplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_SERIAL_DETAIL", serialDetail);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Uses the current login uid with empty class and article ids.
     */
    public static void startCurrentUserSerialList(Context context) {
        startMySerialList(context, BlogApplication.getInstance().getLoginUid(), "", "");
    }

    public static void startMySerialList(Context context, String blogUid, String bigClassId, String articleId) {
        Intent intent = new Intent(context, MySerialListActivity.class);
        intent.putExtra("BUNDLE_BLOG_UID", blogUid);
        intent.putExtra("BUNDLE_CLASS_ID", bigClassId);
        intent.putExtra("BUNDLE_ARTICLE_ID", articleId);
        context.startActivity(intent);
    }

    public static void startSerialAttentionList(Context context) {
        Intent intent = new Intent(context, SerialAttentionListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same screen as startSerialAttentionList, plus a page_from string.
     */
    public static void startSerialAttentionListFrom(Context context, String pageFrom) {
        Intent intent = new Intent(context, SerialAttentionListActivity.class);
        intent.putExtra("page_from", pageFrom);
        context.startActivity(intent);
    }

    public static void startSerialClassified(Context context, String classificationId, String classificationName) {
        Intent intent = new Intent(context, SerialClassifiedBlogActivity.class);
        intent.putExtra("classification_id", classificationId);
        intent.putExtra("classification_name", classificationName);
        context.startActivity(intent);
    }

    public static void startSerialDetail(Context context, String authorUid, String serialId) {
        Intent intent = new Intent(context, SerialDetailActivity.class);
        intent.putExtra("serial_author_uid", authorUid);
        intent.putExtra("serial_id", serialId);
        context.startActivity(intent);
    }

    /**
     * Same as startSerialDetail, plus from_where. handleInternalUrl uses the version without it.
     */
    public static void startSerialDetailFrom(Context context, String authorUid, String serialId, String fromWhere) {
        Intent intent = new Intent(context, SerialDetailActivity.class);
        intent.putExtra("serial_author_uid", authorUid);
        intent.putExtra("serial_id", serialId);
        intent.putExtra("from_where", fromWhere);
        context.startActivity(intent);
    }

    /**
     * With a non-null fragment the fragment starts the screen, so the result reaches the
     * fragment's onActivityResult; otherwise the activity receives it. A negative selectedClassId,
     * e.g. -1, leaves PARAM_SELECTED_CLASS_ID absent.
     */
    public static void startArticleClassList(Activity activity, Fragment fragment, int bundle_key, int selectedClassId, int requestCode) {
        Intent intent = new Intent(activity, ArticleClassListActivity.class);
        intent.putExtra("which_page_bundle_key", bundle_key);
        if (selectedClassId >= 0) {
            //该参数是处理，如果文章已经在某个分类下，需要显示出来
            intent.putExtra("PARAM_SELECTED_CLASS_ID", selectedClassId);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startArticleOutbox(Context context) {
        context.startActivity(new Intent(context, ArticleOutBoxActivity.class));
    }

    public static void startSerialHotList(Context context) {
        Intent intent = new Intent(context, SerialHotListActivity.class);
        context.startActivity(intent);
    }

    public static void startArticleTrash(Context context) {
        context.startActivity(new Intent(context, ArticleTrashActivity.class));
    }

    /**
     * bundle_which_activity 1 means create with no class fields; the edit starter below uses 2 and
     * adds the class id and name.
     */
    public static void startEditClassForCreate(Context context) {
        Intent intent = new Intent(context, EditClassActivity.class);
        intent.putExtra("bundle_which_activity", 1);
        context.startActivity(intent);
    }

    public static void startEditClassForEdit(Context context, int id, String className) {
        Intent intent = new Intent(context, EditClassActivity.class);
        intent.putExtra("bundle_which_activity", 2);
        intent.putExtra("bundle_class_id_key", id);
        intent.putExtra("bundle_class_name_key", className);
        context.startActivity(intent);
    }


    /**
     * TAG_INDEX is passed through unchecked.
     */
    public static void startHomeChannel(Context context, int index) {
        Intent intent = new Intent(context, HomeChannelActivity.class);
        intent.putExtra("TAG_INDEX", index);
        context.startActivity(intent);
    }

    public static boolean handleInternalUrl(Context context, String requestUrl) {
        // 站内的用户、专题、连载和文章链接直接打开本地页面
        boolean result = false;
        if (!TextUtils.isEmpty(requestUrl)) {
            Uri uri = Uri.parse(requestUrl);
            // Each id read from the query may be null when the parameter is missing, and it is
            // passed on as is.
            if (requestUrl.startsWith(USER_CONTROLLER_URL)) {
                String uid = uri.getQueryParameter("uid");
                startUserCenter(context, uid);
                result = true;
            } else if (requestUrl.startsWith(ARTICLE_TOPIC_URL)) {
                String topicId = uri.getQueryParameter("topicId");
                // The theme opens with an empty name and uid, so the theme screen has only the id.
                startThemeInfo(context, topicId, "", "");
                result = true;
            } else if (requestUrl.startsWith(ARTICLE_SERIAL_URL)) {
                String blog_uid = uri.getQueryParameter("blog_uid");
                // The class_id query value is used as the serial id.
                String serial_id = uri.getQueryParameter("class_id");
                startSerialDetail(context, blog_uid, serial_id);
                result = true;
            } else {
                String host = uri.getHost();
                if (TextUtils.isEmpty(host)) {
                    uri = Uri.parse("http://" + requestUrl);
                    host = uri.getHost();
                }
                if (!TextUtils.isEmpty(host)) {
                    // contains is a substring test, so any host that includes this text matches,
                    // including subdomains.
                    if (host.contains("blog.desktop.example")) {
                        // The pattern is compiled on every call. The lazy group ends at the first
                        // place followed by any one character and html, e.g. path
                        // /s/blog_4a5b.html gives article id 4a5b.
                        Pattern p = Pattern.compile("/s/blog_(\\w+?).html");
                        Matcher m = p.matcher(uri.getPath());
                        if (m.find()) {
                            String articleId = m.group(1);
                            ActivityNavigator.startReaderPageWithNumber(context, articleId, "", "", 0);
                            result = true;
                        } else {
                            // find searches anywhere in the path, e.g. /u/12345 or a longer path
                            // containing it gives uid 12345.
                            p = Pattern.compile("/u/(\\d+)");
                            m = p.matcher(uri.getPath());
                            if (m.find()) {
                                String uid = m.group(1);
                                ActivityNavigator.startUserCenter(context, uid);
                                result = true;
                            }
                        }
                    } else if (host.contains("blog.mobile.example")) {
                        Pattern p;
                        Matcher m;
                        // The blogid value in the query wins over the path, e.g. a query of
                        // vt=4&blogid=4a5b opens article 4a5b.
                        p = Pattern.compile("blogid=(\\w+)");
                        String query = uri.getQuery();
                        if (!TextUtils.isEmpty(query)) {
                            m = p.matcher(query);
                            if (m.find()) {
                                String articleId = m.group(1);
                                ActivityNavigator.startReaderPageWithNumber(context, articleId, "", "", 0);
                                result = true;
                            } else {
                                // When the query has no blogid, the same article path rule as the
                                // first host is tried.
                                String path = uri.getPath();
                                p = Pattern.compile("/s/blog_(\\w+?).html");
                                if(!TextUtils.isEmpty(path)) {
                                    m = p.matcher(path);
                                    if (m.find()) {
                                        String articleId = m.group(1);
                                        ActivityNavigator.startReaderPageWithNumber(context, articleId, "", "", 0);
                                        result = true;
                                    }
                                }
                            }
                        }else{
                                // With no query at all, only the article path rule is tried.
                                p = Pattern.compile("/s/blog_(\\w+?).html");
                                String path = uri.getPath();
                                if(!TextUtils.isEmpty(path)) {
                                    m = p.matcher(path);
                                    if (m.find()) {
                                        String articleId = m.group(1);
                                        ActivityNavigator.startReaderPageWithNumber(context, articleId, "", "", 0);
                                        result = true;
                                    }
                                }
                        }
                    }
                }
            }
        }
        // false for an empty url, a url with no usable host, or a host or path that no rule
        // matched; openUrl then shows the page in the web view.
        return result;
    }

    public static void startPrivacy(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    public static void startPrivacyExplain(Context context) {
        Intent intent = new Intent(context, PrivacyExplainActivity.class);
        context.startActivity(intent);
    }

    /**
     * fromWhich is 3 and the article id and nick are empty, so the share screen receives only the
     * title, cover and url.
     */
    public static void shareSinaWeibo(Context context, String title, String coverPic, String url) {
        ActivityNavigator.startSinaWeiboShare(context, "", title, "", coverPic, url, 3);
    }

    public static void startFavouriteList(Context context) {
        Intent intent = new Intent(context, FavouriteListActivity.class);
        context.startActivity(intent);
    }

    public static void startQualityMine(Context context) {
        Intent intent = new Intent(context, QualityMineActivity.class);
        context.startActivity(intent);
    }

    /**
     * The request code is always 10. The password extra is added only when it is non-empty.
     */
    public static void startOpenBlogForResult(Activity activity, String uid, String pwd) {
        Intent intent = new Intent(activity, OpenBlogActivity.class);
        intent.putExtra("login_uid", uid);
        if (!TextUtils.isEmpty(pwd)) {
            intent.putExtra("login_pwd", pwd);
        }
        activity.startActivityForResult(intent, 10);
    }

    /**
     * The toast appears only for a non-null article that is local; otherwise nothing is shown.
     */
    public static void showDraftSavedToast(Context context, Article articleInfo) {
        if (articleInfo != null && articleInfo.isLocal()) {
            ToastUtils.makeShortToastRes(context, R.string.draft_article_save);
        }
    }

    /**
     * The two video-album starters share cur_video_size; one adds a single path, the other a list
     * under data_list.
     */
    public static void startVideoAlbumWithPath(Activity activity, String videoPath, int curVideoSize) {
        Intent intent = new Intent(activity, VideoAlbumActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("cur_video_size", curVideoSize);
        activity.startActivity(intent);
    }

    public static void startVideoAlbumWithList(Activity activity, int curVideoSize, ArrayList<String> dataList) {
        Intent intent = new Intent(activity, VideoAlbumActivity.class);
        intent.putExtra("cur_video_size", curVideoSize);
        intent.putStringArrayListExtra("data_list", dataList);
        activity.startActivity(intent);
    }

    public static void startVideoDirectory(Activity activity, int curVideoSize) {
        Intent intent = new Intent(activity, VideoDirectoryActivity.class);
        intent.putExtra("cur_video_size", curVideoSize);
        activity.startActivity(intent);
    }

    /**
     * The search words are trimmed only after an emptiness check, so "  ab " becomes "ab", while
     * whitespace-only input is stored as "" rather than left absent.
     */
    public static void startSearchMoreTheme(Context context, String stringExtra) {
        Intent intent = new Intent(context, SearchMoreThemeActivity.class);
        if (!TextUtils.isEmpty(stringExtra)) {
            intent.putExtra("KEY_SEARCH_WORDS", stringExtra.trim());
        }
        context.startActivity(intent);
    }

    public static void startSearchMoreUser(Context context, String stringExtra) {
        Intent intent = new Intent(context, SearchMoreUserActivity.class);
        if (!TextUtils.isEmpty(stringExtra)) {
            intent.putExtra("KEY_SEARCH_WORDS", stringExtra.trim());
        }
        context.startActivity(intent);
    }


    /**
     * MyTheme_NeedRecommendTheme is always true, and the article id goes under MyTheme_article_id.
     */
    public static void startContributeArticleList(Context context, String article_id, ArrayList<ThemeInfoInArticle> infos) {
        Intent intent = new Intent(context, ContributeArticleListActivity.class);
        intent.putExtra("MyTheme_article_id", article_id);
        intent.putExtra("MyTheme_NeedRecommendTheme", true);
        context.startActivity(intent);
    }

    public static void startContributeSearch(Context context, String article_id) {
        Intent intent = new Intent(context, ContributeSearchActivity.class);
        intent.putExtra("BUNDLE_ARTICLE_ID", article_id);
        context.startActivity(intent);
    }

    /**
     * isAllowComment is passed under its own name so the list screen receives the caller's value.
     */
    public static void openComments(Context context, String articleId, boolean isAllowComment) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("isAllowComment", isAllowComment);
        context.startActivity(intent);
    }

    /**
     * The column id, name and q text go in as flat extras to the column article list.
     */
    public static void openArticleList(Context context, String columnId, String columnName, String q) {
        Intent intent = new Intent(context, ColumnArticleListBundleActivity.class);
        intent.putExtra("column_id", columnId);
        intent.putExtra("column_name", columnName);
        intent.putExtra("column_q", q);
        context.startActivity(intent);
    }
}
