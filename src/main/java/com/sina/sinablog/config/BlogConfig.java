/*
 * Holds the app's network settings: base addresses, endpoint addresses in ApiUrls, request
 * parameter names in ParamNames, and two User-Agent strings. Many ApiUrls entries are compile-time
 * constants made by joining API_URL or COMMENT_URL with a relative path. Some pages and outside
 * services are written out in full, so they do not follow the base constants. getUserAgent and
 * getFallbackUserAgent each build their string once, keep it in its own static field, and return
 * that stored string on every later call. getUserAgent may have to create a WebView to read the
 * platform's browser agent.
 */
package com.sina.sinablog.config;

import android.os.Build;
import android.webkit.WebView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.utils.AppInfoUtils;

import java.util.Locale;

/**
 * Has only static members and is never instantiated in the shown code; everything is reached
 * through the class name or its two nested classes.
 */
public class BlogConfig {
    /**
     * ApiUrls never reads this constant; every relative endpoint there is joined to API_URL
     * instead.
     */
    public static final String TEST_API_URL = "http://10.13.3.115:8088/api/";
    /**
     * Bare host name with no scheme or path. The address constants write the host out in their own
     * literals rather than reading it from here.
     */
    public static final String HOST = "app.blog.sina.com.cn";
    /**
     * Same value as API_URL, but ApiUrls joins its paths to API_URL only, so changing this
     * constant alone moves none of those endpoints.
     */
    public static final String API_BASE_URL = "http://app.blog.sina.com.cn/api/";
    /**
     * Ends with a slash, so the paths joined to it in ApiUrls start without one. Because it is a
     * static final literal, each API_URL + "..." is folded into a single constant at compile time
     * and copied into every class that reads it, so changing this value means recompiling those
     * callers.
     */
    public static final String API_URL = "http://app.blog.sina.com.cn/api/";

    //评论接口
    public static final String COMMENT_URL = "http://comment5.news.sina.com.cn/";

    //投票
    public static final String VOTE_UP = "up";
    public static final String VOTE_DOWN = "down";

    /**
     * The theme endpoints in ApiUrls are built as API_URL + "theme/..." rather than from this
     * prefix, so editing it does not move them.
     */
    public static final String THEME_API_URL = "http://app.blog.sina.com.cn/api/theme/";
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * As with THEME_API_URL, the cms paths in ApiUrls come from API_URL directly, so this prefix
     * and those entries can drift apart.
     */
    public static final String CMS_API_URL = "http://app.blog.sina.com.cn/api/cms/";
    /**
     * 接口地址
     */
    public static class ApiUrls{
        /**
         * Each relative entry resolves as API_URL followed directly by its path. For example, this
         * one becomes the API base plus circle/recommend_circle_list.php, with the slash supplied
         * by API_URL.
         */
        public static final String recommendCircleList = API_URL + "circle/recommend_circle_list.php";
        public static final String myJoinCircleList = API_URL + "circle/my_join_circle_list.php";

        public static final String serialIndex = API_URL + "serial/get_serial_index.php";
        public static final String recommendSquareList = API_URL + "cms/get_recommend_square_list.php";
        public static final String serialClass = API_URL + "serial/get_serial_class.php";
        public static final String serialHotList = API_URL + "serial/get_serial_hot_list.php";
        public static final String serialListByRecent = API_URL + "serial/get_serial_list_by_recent.php";
        public static final String classChildrenList = API_URL + "serial/get_class_children_list.php";
        public static final String serialDetail = API_URL + "serial/get_serial_detail.php";
        public static final String moreRecommendSerialList = API_URL + "serial/get_more_recommend_serial_list.php";
        public static final String addDelMyAttentionSerialList = API_URL + "serial/add_del_my_attention_serial_list.php";
        public static final String serialArticleList = API_URL + "serial/get_serial_article_list.php";
        public static final String mySerialApply = API_URL + "serial/my_serial_apply.php";
        public static final String mySerialList = API_URL + "serial/my_serial_list.php";
        public static final String mySerialEdit = API_URL + "serial/my_serial_edit.php";
        public static final String myAttentionSerialList = API_URL+"serial/my_attention_serial_list.php";
        public static final String serialFans = API_URL+"serial/get_serial_fans.php";
        public static final String addDelArticleToSerialList = API_URL+"serial/add_del_article_to_serial_list.php";
        /**
         * Absolute web page on its own host rather than an API_URL endpoint. It and
         * serialActivityBase stay put when API_URL changes.
         */
        public static final String serialIndexPage = "http://blog.sina.cn/dpool/blog/newblog/html/serial/index.php";
        public static final String serialActivityBase = "http://blog.sina.cn/dpool/blog/newblog/mblog/controllers/activitybase.php";

        /**
         * Lives in the kandian folder even though it sits next to the serial and cms entries. The
         * folder comes only from the path string, not from where the constant is placed.
         */
        public static final String recommendFeed = API_URL + "kandian/get_channel_feed.php";

        public static final String channelNav = API_URL + "cms/get_channel_nav.php";

        public static final String pmessageUnread = API_URL + "message/get_unread_message.php";

        public static final String pmessageEmpty = API_URL + "message/empty_unread_message.php";

        public static final String favouriteAdd = API_URL + "favourite/favourite_add.php";

        public static final String favouriteDel = API_URL + "favourite/favourite_del.php";

        public static final String favouriteList = API_URL + "favourite/favourite_list.php";

        /**
         * This entry and the next three (userProtocol, dailyIndex, lawPage) are full page
         * addresses. Presumably they are shown as web pages rather than called as APIs, and none
         * of them depends on API_URL.
         */
        public static final String privacyProtocol = "http://blog.sina.cn/dpool/blog/newblog/html/safe/blog_privacy_protocol.html";

        public static final String userProtocol = "http://blog.sina.cn/dpool/blog/newblog/html/safe/blog_user_protocol.html";

        public static final String dailyIndex = "http://blog.sina.cn/dpool/blog/html/daily/index.html";

        public static final String lawPage = "http://blog.sina.cn/dpool/blog/newblog/html/safe/law.html";

        /**
         * This and the next three entries point at separate hosts and are fixed literals, so they
         * do not follow any base constant in this class.
         */
        public static final String clientDau = "http://api.sina.cn/util/client_dau.json";

        /**
         * Already carries a query string, so any extra parameters must be joined with '&' rather
         * than starting a new '?'.
         */
        public static final String searchApi = "http://api.search.sina.com.cn?c=blog&range=article";

        public static final String focusJson = "http://blogapp.sina.cn/api/focus.d.json";

        public static final String registerResponse = "http://blogapp.sina.cn/api/regspns.d.html";


        // PHP接口
        public static final String oauthLogin = API_URL + "othersite/oauth/oauthLogin.php";
        // 站外手机登录
        public static final String otherSiteLogin = API_URL + "othersite/sms/login.php";
        // 获取验证码
        public static final String sendSms = API_URL + "othersite/sms/sendSms.php";
        public static final String phoneSend = API_URL + "othersite/sms/phonesend.php";
        // v3.1 新版登录
        public static final String passportLogin = "https://appblog.sina.com.cn/api/passport/v3_1/login.php";
        // v3.1 新版注册
        public static final String passportRegister = "https://appblog.sina.com.cn/api/passport/v3_1/register.php";
        // v3 新版验证码
        public static final String passportSms = "https://appblog.sina.com.cn/api/passport/v3/sms.php";
        // v3.1 新版sub 2 cookie
        public static final String passportSubToCookie = "https://appblog.sina.com.cn/api/passport/v3_1/sub2cookie.php";
        public static final String searchBlogUserSuggest = API_URL + "search/search_bloguser_suggest.php";
        public static final String searchBlogUser = API_URL + "search/search_bloguser.php";//搜索blog用户
        public static final String searchThemeInfo = API_URL + "theme/search_theme_info.php";   //搜索blog专栏
        /**
         * Its fixed query parameters are built in, so the request adds further fields after '&'.
         */
        public static final String ssoGetSt = "http://login.sina.com.cn/sso/getst.php?entry=blog&service=tupian&cnt=1";
        //用户api接口
        public static final String sinaImageHost = "http://s1.sinaimg.cn/";
        public static final String userInfo = API_URL + "user/get_user_info.php";
        public static final String userInfoEdit = API_URL + "user/userinfo_edit.php";
        public static final String openBlog = API_URL + "user/open_blog.php";
        public static final String openBlogCheck = API_URL + "user/open_blog_check.php";
        public static final String userAttentionTheme = API_URL + "theme/get_user_attention_theme.php";
        public static final String userAttentionThemeDetail = API_URL + "theme/get_user_attention_theme_detail.php";
        public static final String userPrivate = API_URL + "user/get_user_private.php";
        public static final String attention = API_URL + "user/attention.php";
        public static final String attentionListAll = API_URL + "user/attention_list_all.php";
        public static final String fansList = API_URL + "user/fans_list.php";
        public static final String myAttentionUser = API_URL + "theme/get_my_attention_user.php";
        public static final String myCreateThemeList = API_URL + "theme/my_create_theme_list.php";
        /**
         * Points into the kandian folder despite sitting among the user entries; callers pick it
         * by constant name, not by grouping.
         */
        public static final String channelInfo = API_URL + "kandian/get_channel_info.php";
        public static final String articleArchiveYear = API_URL + "article/article_archive_year.php";
        public static final String articleAdd = API_URL + "article/article_add.php";
        public static final String articleEdit = API_URL + "article/article_edit.php";
        public static final String articleList = API_URL+"article/article_list.php";
        public static final String articleDel = API_URL + "article/article_del.php";
        public static final String articleClassList = API_URL + "article/article_class_list.php";
        public static final String articleClassAdd = API_URL + "article/article_class_add.php";
        public static final String articleClassDel = API_URL + "article/article_class_del.php";
        public static final String articleClassEdit = API_URL + "article/article_class_edit.php";
        public static final String articleRecycleDel = API_URL + "article/articlerecycle_del.php";
        public static final String articleRecycleRecover = API_URL + "article/articlerecycle_recover.php";
        public static final String articleQuote = API_URL + "article/article_quote.php";
        public static final String articleQuoteComment = API_URL + "article/articlequote_comment.php";
        public static final String articleLike = API_URL + "article/article_like.php";
        public static final String articleLikeCancel = API_URL + "article/article_like_cancel.php";
        public static final String articleLikeFans = API_URL + "article/article_like_fans.php";
        public static final String articleTags = API_URL + "article/article_tags.php";
        public static final String articleSubscribe = API_URL + "article/article_subscribe.php";
        public static final String articleSubscribeAll = API_URL + "article/article_subscribe_all.php";
        public static final String articleSubscribeList = API_URL + "article/article_subscribe_list.php";
        public static final String articleSubscribeEdit = API_URL + "article/article_subscribe_edit.php";
        public static final String serialArticleInfoNextPrev = API_URL + "article/get_serial_article_info_next_prev.php";
        public static final String userPrivateSet = API_URL + "user/user_private_set.php";
        public static final String blogTheme = API_URL + "theme/get_blog_theme.php";
        public static final String userArchiveList = API_URL+"user/user_archive_list.php";
        public static final String checkLikeArticle = API_URL+"user/check_like_article.php";
        public static final String attentionList = API_URL+"user/attention_list.php";
        public static final String feedList = API_URL+"user/feed_list.php";
        public static final String fansRemove = API_URL+"user/fans_remove.php";
        public static final String activeTimeSet = API_URL+"user/active_time_set.php";
        public static final String blacklistList = API_URL+"user/blacklist_list.php";
        public static final String blacklistSet = API_URL+"user/do_blacklist.php";
        public static final String activeTimeRankList = API_URL+"user/active_time_rank_list.php";
        public static final String activeTimeRankGet = API_URL+"user/active_time_rank_get.php";
        public static final String phoneUidCheck = API_URL+"user/phone_uid_check.php";
        public static final String userHeadPortraitVersion = API_URL+"user/user_head_portrait_version.php";
        /**
         * Different from articleClassList: this path is under the user folder, while the other is
         * under article, so the two constants are not interchangeable.
         */
        public static final String articleClassListUser = API_URL+"user/get_article_class_list.php";

        //主题相关接口
        public static final String themeRank = API_URL + "cms/get_theme_rank.php";
        //主题接口
        public static final String themeInfo = API_URL + "theme/theme_info.php";
        /**
         * The theme endpoints from here to themeAdminGet share the theme folder under API_URL.
         * Entries in the cms folder nearby, such as attentionRecommendTheme, only sit next to
         * them.
         */
        public static final String attentionTheme = API_URL + "theme/attention_theme.php";
        public static final String themeAdd = API_URL + "theme/theme_add.php";
        public static final String themeEdit = API_URL + "theme/theme_edit.php";
        public static final String themeBlogAdd = API_URL + "theme/themeblog_add.php";
        public static final String themeBlogEdit = API_URL + "theme/themeblog_edit.php";
        public static final String themeBlogGet = API_URL + "theme/themeblog_get.php";
        public static final String attentionThemeUser = API_URL + "theme/get_attention_theme_user.php";
        public static final String themeMessageList = API_URL + "theme/thememessage_list.php";
        public static final String themeMessage = API_URL + "theme/get_theme_message.php";
        public static final String themeAdminAgreeRefuse = API_URL + "theme/themeadmin_agree_refuse.php";
        public static final String themeAdminGet = API_URL + "theme/themeadmin_get.php";
        public static final String myAdminCreateThemeList = API_URL + "theme/my_admin_create_theme_list.php";
        public static final String myAdminCreateThemeListMsg = API_URL + "theme/my_admin_create_theme_list_msg.php";
        public static final String recommendThemeList = API_URL + "theme/get_recommend_theme_list.php";
        public static final String channelTag = API_URL + "theme/get_channel_tag.php";
        public static final String themeXyRecommend = API_URL + "theme/theme_xy_recommon.php";
        public static final String cmsRecommendFeed = API_URL + "theme/cms_recommend_feed.php";
        public static final String attentionRecommendTheme = API_URL + "cms/get_attention_recommend_theme.php";
        public static final String attentionRecommendUser = API_URL + "cms/get_attention_recommend_user.php";
        //主题标签接口
        public static final String tagHotTheme = API_URL + "cms/get_tag_hot_theme.php";
        public static final String tagHotUser = API_URL + "cms/get_tag_hot_user.php";

        /**
         * Has the same file name as kandianArticleInfo but a different folder (article versus
         * kandian), so they are separate endpoints.
         */
        public static final String articleInfo = API_URL + "article/get_article_info.php";
        public static final String paperList = API_URL + "paper/get_paper_list_all.php";
        public static final String sendPaperMessage = API_URL + "message/send_paper_message.php";
        public static final String checkOrderChannel = API_URL + "kandian/check_order_channel.php";
        public static final String orderChannel = API_URL + "kandian/order_channel.php";
        public static final String cancelOrderChannel = API_URL + "kandian/cancel_order_channel.php";
        public static final String orderChannelList = API_URL + "kandian/get_order_channel_list.php";
        public static final String channelModular = API_URL + "kandian/get_channel_modular.php";
        public static final String focusPoint = API_URL + "kandian/get_focus_point.php";
        public static final String addFocusCount = API_URL + "kandian/add_focus_count.php";
        public static final String surveyInfo = API_URL + "kandian/get_survey_info.php";
        public static final String castVote = API_URL + "kandian/cast_vote.php";
        /**
         * Keep apart from articleInfo; only the folder segment tells the two addresses apart.
         */
        public static final String kandianArticleInfo = API_URL + "kandian/get_article_info.php";

        public static final String paperPersonalList = API_URL + "paper/get_paper_list_personal.php";
        public static final String deletePaperSingle = API_URL + "paper/del_paper_single.php";

        public static final String getMessageSwitch = API_URL + "apptoken/get_message_switch.php";
        public static final String setMessageSwitch = API_URL + "apptoken/set_message_switch.php";
        public static final String setMyToken = API_URL + "apptoken/set_my_token.php";
        public static final String reportContent = API_URL + "other/report_content.php";

        //功能引导的接口
        public static final String guideAttention= API_URL + "other/guide_attention.php";

        /**
         * Ends with an empty ticket parameter, so the caller appends the ticket value straight
         * onto this string before uploading.
         */
        public static final String portraitUpload = "http://portrait.upload.photo.sina.com.cn/upload_portrait.php?product=blog&apply_all=0&ticket=";
        public static final String picUpload = "http://upload.photo.sina.com.cn/interface/pic_upload.php";

        /**
         * Holds a positional %1$s placeholder. It must go through String.format with the access
         * token, for example String.format(ssoTokenToCookie, token), before it is a usable
         * address.
         */
        public static final String ssoTokenToCookie = "https://login.sina.com.cn/sso/token2cookie?access_token=%1$s&type=1";
        /**
         * Outside service endpoints on their own host. They are fixed literals, independent of
         * API_URL and COMMENT_URL.
         */
        public static final String weiboUserShow = "https://api.weibo.com/2/users/show.json";
        public static final String weiboEndSession = "https://api.weibo.com/2/account/end_session.json";

        /**
         * Written with the same prefix as COMMENT_URL instead of being joined to it, so editing
         * COMMENT_URL moves commentInfo but not userMessage or pageInfo.
         */
        public static final String userMessage = "http://comment5.news.sina.com.cn/user/message";
        public static final String pageInfo = "http://comment5.news.sina.com.cn/page/info";
        /**
         * COMMENT_URL already ends with a slash, so the appended path begins without one.
         */
        public static final String commentInfo = COMMENT_URL + "cmnt/info";

        //身份认证
        public static final String securityAccount = "https://security.weibo.com/account/security?lang=zh_CN&entry=app_blog";
        /**
         * The entry parameter is already in these query strings; further fields need '&'.
         */
        public static final String securityMobileIndex = "https://security.weibo.com/mobile/index?entry=app_blog";
        public static final String forgotPassword = "https://passport.weibo.cn/forgot/forgot?entry=app_blog&from=3258_0024";

        //站外绑定登录接口
        public static final String isBind = API_URL + "othersite/isbind/isBind.php";
        // n.评论模块
        /**
         * 1.添加评论
         */
        public static final String commentAdd = API_URL + "comment/comment_add.php";

        /**
         * 2.获取评论列表
         */
        public static final String commentList = API_URL + "comment/comment_list.php";

        /**
         * 2.我的评论
         */
        public static final String myCommentList= API_URL + "message/my_comment_list.php";
        /**
         * 3.获取回复列表
         */
        public static final String commentReplyList = API_URL +  "comment/comment_reply_list.php";

        /**
         * 4.回复评论
         */
        public static final String commentReply = API_URL +  "comment/comment_reply.php";

        /**
         * Built on COMMENT_URL rather than API_URL, so these go to the comment service host. By
         * contrast, commentAdd, commentList and the reply entries above go through the API_URL
         * base.
         */
        public static final String commentVoteUrl = COMMENT_URL+"cmnt/vote";
        public static final String commentDel = COMMENT_URL+"/api/cmnt/delete";
        public static final String commentSubmit = COMMENT_URL+"cmnt/submit";
        public static final String userReply = COMMENT_URL+"user/reply";

        /**
         * Its query string is a single bare flag with no value, so any extra fields would follow
         * with '&'.
         */
        public static final String beaconGeneralError = "http://beacon.sina.com.cn/l.gif?generalerror";

        /**
         * Sits under the user folder of API_URL like the single-attention endpoint, but has its
         * own script name.
         */
        public static final String attentionMulti = API_URL + "user/attention_muti.php";
    }

    /**
     * 请求参数名称常量
     */
    public static class ParamNames{
        /**
         * Each value is the literal key placed in a request, and the Java name is only a readable
         * label. Several keys are shortened forms, such as t_size behind thumbSize and h_size
         * behind heightSize.
         */
        public static final String size = "size";
        public static final String thumbSize = "t_size";
        public static final String heightSize = "h_size";

        public static final String tagSort = "tsort";
        public static final String queryString = "qstr";

        public static final String sort = "sort";
        public static final String newsId = "newsid";

        public static final String parent = "parent";

        public static final  String callback = "callback";
        public static final  String format = "format";


        public static final String entry = "entry";
        public static final String source = "source";


        public static final String cookieFormat = "cookie_format";


        public static final String userNick = "user_nick";
        public static final String userBgPic = "user_bgpic";
        public static final String pushToWeibo = "push_to_weibo";

        public static final String accessToken = "access_token";
        /**
         * Same string as accessToken, so the two constants produce an identical key and either one
         * can be used.
         */
        public static final String accessTokenAlt = "access_token";
        public static final String userId = "uid";
        /**
         * Same string as userId, so both yield the key uid.
         */
        public static final String userIdAlt = "uid";
        public static final String pageSize = "pagesize";
        /**
         * Unlike the aliases above, this one really differs from pageSize: page_size has an
         * underscore and pagesize does not, so the constant chosen has to match the key the
         * receiving endpoint reads.
         */
        public static final String pageSizeAlt = "page_size";

        public static final String listId = "lid";
        public static final String page = "page";
        public static final String count = "count";
        public static final String thread = "thread";
        public static final String time = "time";

        public static final String lastMid = "last_mid";
        public static final String num = "num";

        public static final String channelId = "channel_id";
        public static final String tokenId = "token_id";
        public static final String tagId = "tag_id";
        public static final String className = "class_name";
        /**
         * class is a reserved word in Java, so this constant cannot be named after the key it
         * holds and is called classParam instead.
         */
        public static final String classParam = "class";
        public static final String channel = "channel";
        public static final String blogUserId = "blog_uid";
        public static final String range = "range";
        public static final String articleStatus = "article_status";
        public static final String year = "year";
        public static final String showVideo = "is_show_video";
        public static final String mark = "mark";

        public static final String paperId = "paper_id";

        public static final String allowComment = "allow_comment";
        public static final String modularId = "modular_id";

        /**
         * Java name and key differ: platform maps to the short key plt.
         */
        public static final  String platform = "plt";
        public static final  String message = "message";
        public static final  String action = "action";

        public static final  String  phone = "phone";
        public static final  String  code = "code";
        public static final  String  targetAddress = "targetaddr";

        public static final String SV_duration = "svrdur";
        public static final String oe = "oe";
        public static final String ie = "ie";
        public static final String duration = "dur";
        public static final String type = "type";
        public static final String key = "key";
        public static final String url = "url";

        public static final String pin = "pin";
        public static final String aid = "aid";
        /**
         * The password field goes out under the short key pwd, not under the constant's name.
         */
        public static final String password = "pwd";
        public static final String sms = "sms";

        public static final String vote = "vote";

        public static final String  articleId = "article_id";
        public static final String score = "score";
        public static final String surveyId = "survey_id";
        public static final String images = "imgs";
        public static final String content = "content";
        public static final String order = "order";
        public static final String mid = "mid";
        public static final String channelNo = "chno";
        public static final String sign = "sign";
        public static final String deviceId = "deviceid";
        public static final String appVersion = "appver";
        public static final String appKey = "appkey";
        public static final String group = "group";
        /**
         * Separate from userId: this key is login_uid, while userId and userIdAlt both give uid.
         */
        public static final String loginUserId= "login_uid";
        public static final String fake = "fake";
        public static final String act = "act";
        public static final String paperSet = "paper_set";

        public static final String userType = "usertype";

        public static final String commentId = "comment_id";
        public static final String commentContent = "comment_content";

        public static final String classId = "class_id";


        public static final String appId="appid";
        /**
         * Same string as appId, so the two constants are interchangeable.
         */
        public static final String appIdAlt="appid";
    }

    /**
     * Product token that opens the app's part of both user-agent strings. It is followed by a
     * slash and the version name from AppInfoUtils.
     */
    private static final String APP_TOKEN_NAME = "sinablog-android";

    /**
     * Cache for getUserAgent, null until its first call and then kept for the life of the process.
     * It is separate from userAgent so the two formats never overwrite each other.
     */
    private static String webUserAgent = null;
    /**
     * Cache for getFallbackUserAgent. It is filled on the first call independently of
     * webUserAgent, so either one or both may be set.
     */
    private static String userAgent = null;

    /**
     * 获得UA。包含WebView的UA
     */
    public static String getUserAgent(WebView webView) {
        // Only the first call builds anything. Later calls return the cached string even if they
        // pass a different WebView or null, so the WebView argument matters only once.
        if (webUserAgent == null) {
            BlogApplication app = BlogApplication.getInstance();
            boolean isTempWebView = false;

            // With no WebView from the caller, a throwaway one is made on the application context
            // just to read its default agent. Android expects WebView work on the main thread, so
            // a first call with null should come from there.
            if (webView == null) {
                webView = new WebView(app);
                isTempWebView = true;
            }
            String webUserAgentPrefix = webView.getSettings().getUserAgentString();
            // Only the temporary instance is destroyed; a WebView passed in by the caller stays
            // alive for the caller's own use.
            if (isTempWebView) {
                webView.destroy();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(webUserAgentPrefix);
            // Adds a space, the app token and the device details after the browser agent. For
            // example, version 2.0 on Android 7.1 with locale zh_CN gives the browser agent
            // followed by APP_TOKEN_NAME/2.0 (Android 7.1; zh_CN; manufacturer model/product).
            sb.append(' ')
                    .append(APP_TOKEN_NAME)
                    .append('/')
                    .append(AppInfoUtils.getVersionName(app))
                    .append(' ')
                    .append('(')
                    .append("Android ")
                    .append(Build.VERSION.RELEASE)
                    .append(';')
                    .append(' ')
                    .append(Locale.getDefault().toString())
                    .append(';')
                    .append(' ')
                    .append(Build.MANUFACTURER)
                    .append(' ')
                    .append(Build.MODEL)
                    .append('/')
                    .append(Build.PRODUCT)
                    .append(')');
            // Stored before returning, so the WebView lookup and version query do not run again in
            // this process.
            webUserAgent = sb.toString();
        }
        return webUserAgent;
    }

    /**
     * 获取默认UA，含系统版本和语言区域，但不包含WebView的UA（不用实例化WebView）
     */
    public static String getFallbackUserAgent() {
        // Same build-once pattern as getUserAgent, but it never creates or reads a WebView and
        // needs only the application instance for the version name.
        if (userAgent == null) {
            BlogApplication app = BlogApplication.getInstance();
            StringBuilder sb = new StringBuilder();
            // For version 2.0, Android 7.1 and locale zh_CN this gives APP_TOKEN_NAME/2.0 (Android
            // 7.1; zh_CN). That is the core of the WebView form without the browser prefix and the
            // manufacturer, model and product fields.
            sb.append(APP_TOKEN_NAME)
                    .append('/')
                    .append(AppInfoUtils.getVersionName(app))
                    .append(' ')
                    .append('(')
                    .append("Android ")
                    .append(Build.VERSION.RELEASE)
                    .append(';')
                    .append(' ')
                    .append(Locale.getDefault().toString())
                    .append(')');
            // Locale and version are read only once. The cached string keeps the locale in effect
            // at the first call even if the device locale changes later, and the same holds for
            // webUserAgent.
            userAgent = sb.toString();
        }
        return userAgent;
    }

    public static final int TIMEOUT_SECONDS = 30;

}
