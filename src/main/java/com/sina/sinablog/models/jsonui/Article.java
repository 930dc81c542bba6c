/*
 * Full article model used both for server data and for local editing and upload. Editor changes go
 * into local_* fields, and getters such as getRealTitle and getLocal_class_id fall back to the
 * server values while the local one is unset (-1, null or empty); uploadSucc folds the local
 * values back in. Upload tracking uses editStatus, retryCount and a ';'-separated media summary
 * whose sizes calcTotalSize adds up, cached by getArticleFileTotalSize. Follow state builds on the
 * attentionState inherited from ArticleSample, but here it is backed by is_attention and keyed by
 * blog_uid.
 */
package com.sina.sinablog.models.jsonui;

import android.text.TextUtils;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.serial.ArticleSerialInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeInfoInArticle;
import com.sina.sinablog.util.Logger;

import java.util.List;

/**
 * 文章
 */
public class Article extends ArticleSample {

    /**
     * Values for editStatus; getArticleStatusRes maps each to a status string, and any value
     * outside these keeps the default string.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_SUCC = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_POSTING = 3; //正在上传
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_QUEUED = 5;

    /**
     * Retry limit for retryCount, which this class itself only stores and returns.
     */
    public static final int MAX_RETRY_COUNT = 3; //失败最大重发数

    private String blog_uid;
    private String user_nick;
    private String user_pic;
    private String user_bgpic;
    private String article_body;
    /**
     * allow_comment and allow_repost start at 1 (YES), so an article that never had them set
     * allows both.
     */
    private int allow_comment = 1;
    private int allow_repost = 1;
    private int vip_type;
    private int class_id = 0;
    private int sort_id = 117;
    private int is_like;//是否喜欢
    private int is_repost;
    private int is_pic = 0;
    private ArticleSerialInfo serial_info; // 专栏
    private List<ThemeInfoInArticle> theme_info;//主题
    private String blog_name;//博客名称
    private int article_read_num;
    private int comment_count;//评论数
    private int is_favourite;//是否收藏
    private int is_attention;//是否关注
    private int is_attention_by;
    private int had_deliver_times;//已经投稿的次数
    private int allow_deliver_times;//允许投稿的次数
    private String article_uppdate;//最后编辑时间
    /**
     * Built by setAlbums as a comma-terminated list of album ids; it stays null until the first
     * setAlbums call, so getAlbums can return null.
     */
    private StringBuilder albums; // 相册ID

    private int editStatus = STATUS_DEFAULT;
    private int is_local; // 0非本地草稿 1本地草稿
    private int retryCount = 0; // 重试发布次数

    /**
     * 以下字段是在编辑器中修改的字段，先暂存
     */
    private int local_allow_comment = -1;
    /**
     * -1 means not edited: getLocal_allow_repost and getLocal_class_id, like
     * getLocal_allow_comment, then return the server value instead.
     */
    private int local_allow_repost = -1;
    private int local_class_id = -1;
    /**
     * No sentinel here: local_is_to_weibo starts at 0 and its getter returns it unchanged.
     */
    private int local_is_to_weibo = 0;
    /**
     * local_title and local_body count as unset when null or empty (TextUtils.isEmpty), and
     * getRealTitle and getRealBody then use the server title and body.
     */
    private String local_title;
    private String local_body;
    private long local_update;

    /**
     * 模块日志相关用基本信息
     */
    private int is_module_write = 0;

    public Article(){

    }
    /**
     * Starts an article for the given blog owner; every other field keeps its default.
     */
    public Article(String uid) {
        this.blog_uid = uid;
    }

    /**
     * 获取用户昵称
     * @return
     */
    public String getUser_nick() {
        return user_nick;
    }

    /**
     * 设置用户昵称
     * @param user_nick
     */
    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    /**
     * 获取用户头像
     * @return
     */
    public String getUser_pic() {
        return user_pic;
    }

    /**
     * 用户头像
     * @param user_pic
     */
    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    /**
     * 获取用户背景
     * @return
     */
    public String getUser_bgpic() {
        return user_bgpic;
    }

    /**
     * 设置用户背景
     * @param user_bgpic
     */
    public void setUser_bgpic(String user_bgpic) {
        this.user_bgpic = user_bgpic;
    }

    /**
     * 获取文章内容
     * @return
     */
    public String getArticle_body() {
        return article_body;
    }

    /**
     * 设置文章内容
     * @param article_body
     */
    public void setArticle_body(String article_body) {
        this.article_body = article_body;
    }

    /**
     * 获取博客名称
     * @return
     */
    public String getBlog_name() {
        return blog_name;
    }

    /**
     * 设置博客名称
     * @param blog_name
     */
    public void setBlog_name(String blog_name) {
        this.blog_name = blog_name;
    }

    /**
     * 获取当前文章阅读量
     * @return
     */
    public int getArticle_read_num() {
        return article_read_num;
    }

    /**
     * 设置当前文章阅读量
     * @param article_read_num
     */
    public void setArticle_read_num(int article_read_num) {
        this.article_read_num = article_read_num;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * 获取vip标识位
     * @return
     */
    public int getVip_type() {
        return vip_type;
    }

    public void setVip_type(int vip_type) {
        this.vip_type = vip_type;
    }

    /**
     * 是否允许评论
     * @return
     */
    public int getAllow_comment() {
        return allow_comment;
    }

    public boolean allowComment(){
        // Reads the server value, not the editor's copy; getLocal_allow_comment gives the edited
        // value.
        return YES == allow_comment;
    }

    public void setAllow_comment(int allow_comment) {
        this.allow_comment = allow_comment;
    }

    /**
     * 是否允许转载
     * @return
     */
    public int getAllow_repost() {
        return allow_repost;
    }

    public void setAllow_repost(int allow_repost) {
        this.allow_repost = allow_repost;
    }

    /**
     * 获取文章类别
     * @return
     */
    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getSort_id() {
        return sort_id;
    }

    public void setSort_id(int sort_id) {
        this.sort_id = sort_id;
    }

    /**
     * 是否喜欢
     * @return
     */
    public int getIs_like() {
        return is_like;
    }
    public boolean isLike(){
        return YES == is_like;
    }
    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    /**
     * 是否包含图片
     * @return
     */
    public int getIs_pic() {
        return is_pic;
    }
    public boolean hasPic(){
        return YES == is_pic;
    }
    public void setIs_pic(int is_pic) {
        this.is_pic = is_pic;
    }

    /**
     * 是否被转载
     * @return
     */
    public int getIs_repost() {
        return is_repost;
    }

    public void setIs_repost(int is_repost) {
        this.is_repost = is_repost;
    }

    /**
     * 所属专栏
     * @return
     */
    public ArticleSerialInfo getSerial_info() {
        return serial_info;
    }

    public void setSerial_info(ArticleSerialInfo serial_info) {
        this.serial_info = serial_info;
    }

    /**
     * 所属主题
     * @return
     */
    public List<ThemeInfoInArticle> getTheme_info() {
        return theme_info;
    }

    public void setTheme_info(List<ThemeInfoInArticle> theme_info) {
        this.theme_info = theme_info;
    }

    /**
     * 是否已经收藏了
     * @return
     */
    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    /**
     * 是否关注
     * @param is_attention
     */
    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public int getIs_attention() {
        return is_attention;
    }

    public int getIs_attention_by() {
        return is_attention_by;
    }

    public void setIs_attention_by(int is_attention_by) {
        this.is_attention_by = is_attention_by;
    }

    /**
     * 投稿相关
     * @return
     */
    public int getHad_deliver_times() {
        return had_deliver_times;
    }

    public void setHad_deliver_times(int had_deliver_times) {
        this.had_deliver_times = had_deliver_times;
    }

    public int getAllow_deliver_times() {
        return allow_deliver_times;
    }

    public void setAllow_deliver_times(int allow_deliver_times) {
        this.allow_deliver_times = allow_deliver_times;
    }

    public String getArticle_uppdate() {
        return article_uppdate;
    }

    public void setArticle_uppdate(String article_uppdate) {
        this.article_uppdate = article_uppdate;
    }

    public StringBuilder getAlbums() {
        return albums;
    }
    public int getIs_local() {
        return is_local;
    }

    public void setIs_local(int is_local) {
        this.is_local = is_local;
    }
    public boolean isLocal() {
        return YES == is_local;
    }

    public int getLocal_allow_comment(){
        // Example: after setLocal_allow_comment(0) this returns 0; before any set it returns
        // allow_comment, which is 1 by default.
        if(-1 == local_allow_comment) {
            return getAllow_comment();
        }
        return local_allow_comment;
    }

    public void setLocal_allow_comment(int local_allow_comment){
        this.local_allow_comment = local_allow_comment;
    }

    public int getLocal_allow_repost(){
        if(-1 == local_allow_repost) {
            return getAllow_repost();
        }
        return local_allow_repost;
    }

    public void setLocal_allow_repost(int local_allow_repost){
        this.local_allow_repost = local_allow_repost;
    }


    public int getLocal_class_id() {
        if(-1 == local_class_id) {
            return getClass_id();
        }
        return local_class_id;
    }

    public void setLocal_class_id(int local_class_id){
        this.local_class_id = local_class_id;
    }

    public int getLocal_is_to_weibo(){
        return local_is_to_weibo;
    }

    public void setLocal_is_to_weibo(int local_is_to_weibo){
        this.local_is_to_weibo = local_is_to_weibo;
    }

    public String getLocal_title() {
        return local_title;
    }

    public void setLocal_title(String local_title) {
        this.local_title = local_title;
    }

    public String getLocal_body() {
        return local_body;
    }

    public void setLocal_body(String local_body) {
        this.local_body = local_body;
    }

    public String getLocalContent(){
        // Prefers the local title and falls back to the local body, which may itself be null or
        // empty; server fields are never consulted.
        if(TextUtils.isEmpty(local_title )) {
            return local_body;
        }
        return local_title;
    }
    public String getRealTitle(){
        if(TextUtils.isEmpty(local_title)) {
            return getArticle_title();
        }
        return local_title;
    }

    public String getRealBody(){
        if(TextUtils.isEmpty(local_body)) {
            return getArticle_body();
        }
        return local_body;
    }

    public long getLocal_update() {
        return local_update;
    }

    public void setLocal_update(long local_update) {
        this.local_update = local_update;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public boolean isModuleWrite() {
        return 1 == is_module_write;
    }

    public void setIs_module_write(int is_module_write) {
        this.is_module_write = is_module_write;
    }

    public int getIs_module_write() {
        return is_module_write;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Starts from the default string, so STATUS_DEFAULT, STATUS_POSTING and unknown values all
     * show it. Every other case picks the "2" variant when the article is a draft (article_status
     * 3) or private. Example: STATUS_FAIL with is_secret 1 gives article_status_fail2. For
     * STATUS_SUCC the isLocal test comes first, so a local article shows the default string even
     * when it is a draft.
     */
    public int getArticleStatusRes() {
        int res = R.string.article_status_default;
        switch (editStatus) {
            case STATUS_SUCC:
                res = isLocal()? R.string.article_status_default: (isDraft() || isSecret()) ? R.string.article_status_succ2 :R.string.article_status_succ;
                break;
            case STATUS_FAIL:
                res = (isDraft() || isSecret()) ? R.string.article_status_fail2:R.string.article_status_fail;
                break;
            case STATUS_POSTING:
                //上传中不显示状态文字
                break;
            case STATUS_ERROR:
                res = (isDraft() || isSecret()) ? R.string.article_status_error2:R.string.article_status_error;
                break;
            case STATUS_QUEUED:
                res = (isDraft() || isSecret()) ? R.string.article_status_queued2:R.string.article_status_queued;
                break;
        }
        return res;
    }

    /**
     * Order matters: the real title and body are read before the local copies are cleared.
     * Clearing them to "" makes later getRealTitle and getRealBody return the server fields, and
     * is_local becomes NO, so isLocal is false.
     */
    public void uploadSucc(){
        setArticle_title(getRealTitle());
        setArticle_body(getRealBody());
        setLocal_title("");
        setLocal_body("");
        setIs_local(NO);
    }

    /**
     * Appends rather than replaces: each call adds the value and a comma, so calls with "12" and
     * then "34" leave "12,34,".
     */
    public void setAlbums(String albums) {
        if(this.albums == null) {
            this.albums = new StringBuilder();
        }

        this.albums.append(albums).append(",");
    }

    /**
     * 获取关注状态
     *
     * @return
     */
    @Override
    public int getAttentionState() {
        // Same fallback as in ArticleSample, but backed by is_attention instead of status: while
        // attentionState is -1 the server flag is returned.
        return this.attentionState != -1 ? this.attentionState : this.getIs_attention();
    }

    @Override
    public String getAttentionOptionId() {
        // Follow actions on an article target its author's blog_uid, not the article id that
        // ArticleSample uses.
        return this.getBlog_uid();
    }

    public String getBlog_uid() {
        return blog_uid;
    }

    public void setBlog_uid(String blog_uid) {
        this.blog_uid = blog_uid;
    }

    /**
     * 设置关注状态
     *
     * @param state
     */
    @Override
    public void setAttentionState(int state) {
        // Every state is cached in attentionState, and every state except 110 is also written to
        // is_attention. A 110 therefore changes only what getAttentionState reports, until
        // retAttentionState resets the cache to -1.
        this.attentionState = state;
        if(state != 110){
            this.setIs_attention(state);
        }
    }

    /**
     * 上传文件总大小
     */
    private long mUploadTotalSize;
    /**
     * 文件大小
     * @return
     */
    public long getArticleFileTotalSize(){
        // Computed lazily and cached, with zero meaning not yet computed. Because calcTotalSize
        // adds 5120, the cached value is normally nonzero, so changes to mUploadMediaSummary after
        // the first call don't alter the result.
        if(mUploadTotalSize == 0){
            mUploadTotalSize = calcTotalSize();
        }
        return mUploadTotalSize;
    }

    /**
     * 当前上传总进度
     */
    public float mUploadProgress = 0;

    private float mUploadTempProgress = 0;

    public int mVideoUploadCode;

    /**
     * 文章上传进度
     */
    private int articleProgress;

    private String mUploadErrorMsg;

    /**
     * 获取草稿上传进度
     */
    public int getArticleProgress() {
        return articleProgress;
    }

    /**
     * 设置草稿上传进度
     */
    public void setArticleProgress(int articleProgress) {
        this.articleProgress = articleProgress;
    }

    public void setUploadTempProgress(float uploadTempProgress) {
        mUploadTempProgress = uploadTempProgress;
    }

    public float getUploadTempProgress() {
        return mUploadTempProgress;
    }

    public String getUploadErrorMsg() {
        return mUploadErrorMsg;
    }

    public void setUploadErrorMsg(String uploadErrorMsg) {
        mUploadErrorMsg = uploadErrorMsg;
    }

    /**
     * 上传媒体信息，各项以;分隔，每项中@后的最后一段为文件大小
     */
    public StringBuilder mUploadMediaSummary = new StringBuilder();

    public String getUploadMediaSummary() {
        return mUploadMediaSummary.toString();
    }

    /**
     * A null or empty argument clears the whole summary. Any other value is appended as is, so
     * callers must supply their own ';' separators.
     */
    public void setUploadMediaSummary(String uploadMediaSummary) {
        if(TextUtils.isEmpty(uploadMediaSummary)){
            mUploadMediaSummary.delete(0, mUploadMediaSummary.length());
        }
        else {
            mUploadMediaSummary.append(uploadMediaSummary);
        }
    }

    public void removeUploadMediaSummary(String uploadMediaSummary){
        // Removes the first match plus the one character after it. Example: removing "a@100" from
        // "a@100;b@200;" leaves "b@200;". StringBuilder.delete clamps an end past the length, so a
        // match at the very end also works, and no match leaves the summary unchanged.
        int index = mUploadMediaSummary.indexOf(uploadMediaSummary);
        if(index > -1){
            mUploadMediaSummary.delete(index,index + 1 + uploadMediaSummary.length());
        }
    }

    /**
     * 计算文件大小
     * @return
     */
    public long calcTotalSize() {
        // Example: "a@100;b@x@200;c" splits into three items. The last '@' segments give 100 and
        // 200, and c has no '@' so it is skipped, giving 300 + 5120 = 5420. An empty summary
        // returns just 5120.
        String summary = getUploadMediaSummary();
        if(TextUtils.isEmpty(summary)){
            return 5120L;
        }
        String[] result = summary.split(";");
        long total = 0;
        if(result.length > 0){
            for(String s : result) {
                Logger.debug("Article","计算文件大小：" + s);
                String[] details = s.split("@");
                if(details.length > 1){
                    try {
                        // A size that does not parse is printed and skipped, and the total keeps
                        // the other items.
                        total += Long.parseLong(s.split("@")[details.length - 1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return total + 5120L;
    }

    /**
     * 旅游统计
     */
    private String mTravelArticle;

    public String getTravelArticle() {
        return mTravelArticle;
    }

    public void setTravelArticle(String travelArticle) {
        mTravelArticle = travelArticle;
    }

    private boolean mProgressNeedChangeUI = false;

    public boolean isProgressNeedChangeUI() {
        return mProgressNeedChangeUI;
    }

    public void setProgressNeedChangeUI(boolean progressNeedChangeUI) {
        mProgressNeedChangeUI = progressNeedChangeUI;
    }

    private boolean mProgressShouldShowUI = false;

    public boolean isProgressShouldShowUI() {
        return mProgressShouldShowUI;
    }

    public void setProgressShouldShowUI(boolean progressShouldShowUI) {
        mProgressShouldShowUI = progressShouldShowUI;
    }
}
