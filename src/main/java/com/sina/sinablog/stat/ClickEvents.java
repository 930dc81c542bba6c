/*
 * Holds string identifiers for click and source events as public static final constants, grouped
 * by screen under comment banners, with no methods or state, so callers only read the fields. Most
 * values are BS_ followed by an upper-case name. Some short lower-case values such as home, feed,
 * push and search sit beside them and are marked as sources. Each field is a compile-time
 * constant, so Java copies its value into every class that reads it. A changed value therefore
 * takes effect only in code recompiled against it.
 */
package com.sina.sinablog.stat;

/**
 * 点击事件ID
 * 
 */
public class ClickEvents {
	/***************************************************************************************************/
	/** 个人中心主页面 start **/
	/** 公用 **/
	public static final String UCENTER_OPEN_CLICK = "BS_UCENTER_OPEN_CLICK";// 点击我的好库
	
	/**
	 * Each UCENTER value is its field name with BS_ in front, for example UCENTER_ACTIVITIES_CLICK
	 * holds BS_UCENTER_ACTIVITIES_CLICK. Keeping that pattern lets a value be found from its field
	 * name.
	 */
	public static final String UCENTER_ACTIVITIES_CLICK = "BS_UCENTER_ACTIVITIES_CLICK";// 点击我参与的活动
	
	public static final String UCENTER_SECRET_CLICK = "BS_UCENTER_SECRET_CLICK";// 点击悄悄话
	
	public static final String UCENTER_DRAFT_CLICK = "BS_UCENTER_DRAFT_CLICK";// 点击草稿箱
	
	public static final String UCENTER_COLLECTION_CLICK = "BS_UCENTER_COLLECTION_CLICK";// 点击我的收藏
	
	public static final String UCENTER_SETTING_CLICK = "BS_UCENTER_SETTING_CLICK";// 点击设置
	
	public static final String UCENTER_THEME_CLICK = "BS_UCENTER_THEME_CLICK";	// 点击生活主题
	/** 个人中心主页面 end **/
	
	/***************************************************************************************************/
	/** 发现推荐页 start **/
	/** 公用 **/
	// 推荐 新闻
	public static final String DISCOVERY_TUIJIAN_NEWS_CLICK = "BS_DISCOVERY_TUIJIAN_NEWS_CLICK";
	// 推荐 金融
	public static final String DISCOVERY_TUIJIAN_FINANCE_CLICK = "BS_DISCOVERY_TUIJIAN_FINANCE_CLICK";
	// 推荐 体育
	public static final String DISCOVERY_TUIJIAN_SPORTS_CLICK = "BS_DISCOVERY_TUIJIAN_SPORTS_CLICK";
	// 推荐 教育
	public static final String DISCOVERY_TUIJIAN_EDUCATION_CLICK = "BS_DISCOVERY_TUIJIAN_EDUCATION_CLICK";
	// 推荐 健康
	public static final String DISCOVERY_TUIJIAN_HEALTH_CLICK = "BS_DISCOVERY_TUIJIAN_HEALTH_CLICK";
	// 推荐 视频
	public static final String DISCOVERY_TUIJIAN_VIDEO_CLICK = "BS_DISCOVERY_TUIJIAN_VIDEO_CLICK";
	// 推荐 历史
	public static final String DISCOVERY_TUIJIAN_HISTORY_CLICK = "BS_DISCOVERY_TUIJIAN_HISTORY_CLICK";
	// 推荐 美食
	public static final String DISCOVERY_TUIJIAN_FOOD_CLICK = "BS_DISCOVERY_TUIJIAN_FOOD_CLICK";
	// 推荐 娱乐
	public static final String DISCOVERY_TUIJIAN_ENTERTAINMENT_CLICK = "BS_DISCOVERY_TUIJIAN_ENTERTAINMENT_CLICK";
	// 推荐 星座
	public static final String DISCOVERY_TUIJIAN_CONSTELLATION_CLICK = "BS_DISCOVERY_TUIJIAN_CONSTELLATION_CLICK";
	// 推荐 育儿
	public static final String DISCOVERY_TUIJIAN_PARENTING_CLICK = "BS_DISCOVERY_TUIJIAN_PARENTING_CLICK";
	// 推荐 军事
	public static final String DISCOVERY_TUIJIAN_MILITARY_CLICK = "BS_DISCOVERY_TUIJIAN_MILITARY_CLICK";
	// 推荐 旅游
	public static final String DISCOVERY_TUIJIAN_TOURISM_CLICK = "BS_DISCOVERY_TUIJIAN_TOURISM_CLICK";
	// 推荐 搜索
	public static final String DISCOVERY_TUIJIAN_SEARCH_CLICK = "BS_DISCOVERY_TUIJIAN_SEARCH_CLICK";
	// 推荐 话题
	public static final String DISCOVERY_TUIJIAN_TOPIC_CLICK = "BS_DISCOVERY_TUIJIAN_TOPIC_CLICK";
	//时尚
	public static final String DISCOVERY_TUIJIAN_FASHION_CLICK = "BS_DISCOVERY_TUIJIAN_FASHION_CLICK";
	//情感
	public static final String DISCOVERY_TUIJIAN_EMOTION_CLICK = "BS_DISCOVERY_TUIJIAN_EMOTION_CLICK";
	//专题
	public static final String DISCOVERY_TOPIC_CLICK = "BS_DISCOVERY_TOPIC_CLICK";
	//专题文章
	public static final String DISCOVERY_TOPIC_ARTICLE_CLICK = "BS_DISCOVERY_TOPIC_ARTICLE_CLICK";
	//专题关注
	public static final String DISCOVERY_TOPIC_ATTENTION_CLICK = "BS_DISCOVERY_TOPIC_ATTENTION_CLICK";
	//发现文章
	public static final String DISCOVERY_ARTICLE_CLICK = "BS_DISCOVERY_ARTICLE_CLICK";
	//抽奖
	public static final String DISCOVERY_LUCKY_DRAW_CLICK = "BS_DISCOVERY_LUCKY_DRAW_CLICK";
	//所有连载
	public static final String DISCOVERY_SERIAL_CLICK = "BS_DISCOVERY_SERIAL_CLICK";
	//最新
	public static final String DISCOVERY_SERIAL_NEWEST_CLICK = "BS_DISCOVERY_SERIAL_NEWEST_CLICK";
	//分类
	public static final String DISCOVERY_SERIAL_CATEGORY_CLICK = "BS_DISCOVERY_SERIAL_CATEGORY_CLICK";
	//更多
	public static final String DISCOVERY_SERIAL_MORE_CLICK = "BS_DISCOVERY_SERIAL_MORE_CLICK";
	//精选
	public static final String DISCOVERY_SERIAL_SELECTION_CLICK = "BS_DISCOVERY_SERIAL_SELECTION_CLICK";
	//大家在关注
	public static final String DISCOVERY_SERIAL_ATTENTION_CLICK = "BS_DISCOVERY_SERIAL_ATTENTION_CLICK";
	//连载榜
	public static final String DISCOVERY_SERIAL_RANK_CLICK = "BS_DISCOVERY_SERIAL_RANK_CLICK";
	//大师
	public static final String DISCOVERY_SERIAL_MASTER_CLICK = "BS_DISCOVERY_SERIAL_MASTER_CLICK";
	//连载榜关注
	public static final String DISCOVERY_SERIAL_RANK_ATTENTION_CLICK = "BS_DISCOVERY_SERIAL_RANK_ATTENTION_CLICK";
	//申请连载
	public static final String DISCOVERY_SERIAL_APPLY_CLICK = "BS_DISCOVERY_SERIAL_APPLY_CLICK";
	//关注连载
	public static final String DISCOVERY_SERIAL_ATTENTION_SERIAL_CLICK = "BS_DISCOVERY_SERIAL_ATTENTION_SERIAL_CLICK";
	//立即申请
	public static final String APPLY_NOW_CLICK = "BS_APPLY_NOW_CLICK";
	//立即申请 下一步
	public static final String APPLY_NOW_NEXT_CLICK = "BS_APPLY_NOW_NEXT_CLICK";
	/** 发现 推荐页 end **/
	
	/***************************************************************************************************/
	/** 关注页 start **/
	/** 公用 **/
	public static final String ATTENTION_CLICK = "BS_ATTENTION_CLICK";// 点击tab关注
	/**
	 * ATTENTION_USERLOGO and ATTENTION_FLUSH have no _CLICK suffix in either name or value. Only
	 * the string counts, so look values up here rather than building them from a pattern.
	 */
	public static final String ATTENTION_USERLOGO = "BS_ATTENTION_USERLOGO";// 点击用户头像
	public static final String ATTENTION_FLUSH = "BS_ATTENTION_FLUSH";// 下拉关注Feed列表，刷新Feed列表
	/**
	 * This key and the later SERIAL_, USER_ and TOPIC_ATTENTION_ALL_CLICK keys all end in
	 * ATTENTION_ALL_CLICK, so a suffix match alone catches all four.
	 */
	public static final String ATTENTION_ALL_CLICK = "BS_ATTENTION_ALL_CLICK";// 全部关注
	// 关注页二级页面
	public static final String TAB_ATTENTION_CLICK = "BS_TAB_ATTENTION_CLICK";// 点击tab关注
	/**
	 * TAB_ATTENTION_CLICK, just above, has the same description as ATTENTION_CLICK but a different
	 * string. Swapping one field for the other changes the key that results.
	 */
	public static final String TAB_ATTENTION_USERFEED_CLICK = "BS_TAB_ATTENTION_USERFEED_CLICK";// 进入全部关注用户feed列表页
	public static final String TAB_ATTENTION_USER_CLICK = "BS_TAB_ATTENTION_USER_CLICK";// 点击关注用户
	public static final String TAB_ATTENTION_TOPIC_CLICK = "BS_TAB_ATTENTION_TOPIC_CLICK";// 点击关注的话题标签
	public static final String TAB_ATTENTION_SERIAL_CLICK = "BS_TAB_ATTENTION_SERIAL_CLICK";// 点击关注的连载标签
	/** 关注页 end **/

	/***************************************************************************************************/
	/** 底部Dock栏 start **/
	public static final String HOME_CLICK = "BS_HOME_CLICK";// 底部Dock栏，点击首页图标进入首页
	/**
	 * HOME is a bare lower-case word with no BS_ prefix. USER_CENTER, APPLAUNCHER, SETTING,
	 * SEARCH, FEED and the other fields marked as sources use the same style, which sets them
	 * apart from the BS_ click keys around them.
	 */
	public static final String HOME = "home";// 主页来源
	/**
	 * HOME_SELF, HOME_OTHER, HOME_FANS and HOME_LIKES differ only in the last word after BS_HOME_.
	 * The caller picks the field for each case, since no value is built from parts.
	 */
	public static final String HOME_SELF = "BS_HOME_SELF";// 主页 自己
	public static final String HOME_OTHER = "BS_HOME_OTHER";// 主页 其他用户
	public static final String HOME_FANS = "BS_HOME_FANS";// 主页 熟人粉丝
	public static final String HOME_LIKES = "BS_HOME_LIKES";// 主页 熟人关注
	public static final String USER_CENTER = "user_center";// 个人中心来源
	public static final String APPLAUNCHER = "applauncher";// 启动来源
	/**
	 * APP_LAUNCH_S is camel case, unlike the lower-case APPLAUNCHER above it. Java string equality
	 * is case-sensitive, so values must be compared exactly as written.
	 */
	public static final String APP_LAUNCH_S = "appLaunchS";// 启动APP
	public static final String SETTING = "setting";// 设置来源

	/**
	 * SEARCH and SEARCH_CLICK are two different strings: the first is the bare source word, the
	 * second the BS_ key for the dock icon.
	 */
	public static final String SEARCH = "search";// 搜索来源
	public static final String SEARCH_CLICK = "BS_SEARCH_CLICK";// 底部Dock栏，点击搜索图标
	public static final String SETTING_APPSWITCH = "BS_SETTING_APPSWITCH";// 设置，经营模式的开关
	public static final String SETTING_APPOPEN = "BS_SETTING_APPOPEN";// 设置，开启推送的开关
	public static final String SETTING_APPDOWLON = "BS_SETTING_APPDOWLON";// 设置，点击多端APP下载
	/** 底部Dock栏 end **/
	
	/***************************************************************************************************/
	/** 首页Feed start **/
	public static final String LAUNCH_SPLASH = "launch_splash";// 广告启动来源
	/**
	 * LAUNCH_SPLASH_CLICK and LAUNCH_SPLASH_SKIP_CLICK are distinct strings for the open and skip
	 * outcomes of the same splash ad. Neither is a prefix of the other.
	 */
	public static final String LAUNCH_SPLASH_CLICK = "BS_LAUNCH_SPLASH_CLICK";// 点击启动广告
	public static final String LAUNCH_SPLASH_SKIP_CLICK = "BS_LAUNCH_SPLASH_SKIP_CLICK";// 跳过启动广告
	/**
	 * FEED holds feed, the same string as PageCodes.FEED, so a raw value alone cannot show which
	 * of the two fields produced it.
	 */
	public static final String FEED = "feed";// 首页信息feed来源
	public static final String FEED_CLICK = "BS_FEED_CLICK";// 首页Feed，点击Feed卡片
	public static final String FEED_USERLOGO = "BS_FEED_USERLOGO";// 首页Feed，点击用户头像
	public static final String FEED_PROGRAM_CLICK = "BS_FEED_PROGRAM_CLICK";// 首页Feed，点击Feed卡片中的连载
	public static final String FEED_FLUSH = "BS_FEED_FLUSH";// 首页Feed，刷新Feed
	public static final String FEED_SEARCH = "BS_FEED_SEARCH";// 首页搜索，搜索作者
	/**
	 * DY_CLICK has a lower-case tail after BS_. Copy it exactly; it cannot be derived by
	 * upper-casing or reformatting its field name.
	 */
	public static final String DY_CLICK = "BS_dyclick";
	/** 首页Feed end **/

	/***************************************************************************************************/
	/** 写写主页 start **/
	/** 公用 **/
	public static final String WRITE = "write";// 点击写写
	
	/**
	 * WRITE_CLICK holds BS_WRITE, not BS_WRITE_CLICK, so here the field name does not predict the
	 * string.
	 */
	public static final String WRITE_CLICK = "BS_WRITE";// 点击写写二级入口来源
	/**
	 * Mixed case inside a value, as in BS_WRITE_text_ADD and BS_WRITE_riqian_ADD, is part of the
	 * key. Normalising the case would produce a different string.
	 */
	public static final String WRITE_TEXT_ADD = "BS_WRITE_text_ADD";// 点击写文字
	public static final String WRITE_IMG_VIDEO_ADD = "BS_WRITE_IMG_VIDEO_ADD";// 点击写图片视频
	public static final String WRITE_RIQIAN_ADD = "BS_WRITE_riqian_ADD";// 点击写签名
	public static final String WRITE_RELEASE = "BS_WRITE_RELEASE";// 点击写发布
	public static final String WRITE_RELEASE_SUCCESS = "BS_WRITE_RELEASE_SUCCESS";// 点击写成功发布
	public static final String WRITE_SAVE = "BS_WRITE_SAVE";// 保存
	public static final String WRITE_BACK = "BS_WRITE_BACK";// 退出
	public static final String WRITE_BY_SOUND = "BS_WRITE_BY_SOUND";// 语音写连载
	public static final String WRITE_BY_VIDEO = "BS_WRITE_BY_VIDEO";// 视频写连载
	
	public static final String WRITE_UL_DEFAULT = "BS_WRITE_UL_DEFAULT";// 分栏目
	public static final String WRITE_UL_NUM = "BS_WRITE_UL_NUM";// 分栏目坐标
	
	/**
	 * WRITE_IMG through WRITE_ITALIC share BS_WRITE_ with the editor keys above, so only the word
	 * after that prefix tells them apart.
	 */
	public static final String WRITE_IMG = "BS_WRITE_IMG";// 图片
	public static final String WRITE_LINK = "BS_WRITE_LINK";// 链接
	public static final String WRITE_COMMENT = "BS_WRITE_COMMENT";// 评论
	public static final String WRITE_BOLD = "BS_WRITE_BOLD";// 加粗
	public static final String WRITE_ITALIC = "BS_WRITE_ITALIC";// 斜体
	/**
	 * WORDINPUT and DARK break the upper-case BS_ pattern in different ways: one is BS_ plus lower
	 * case, the other a bare word. Neither can be rebuilt from its field name.
	 */
	public static final String WORDINPUT = "BS_wordinput";// 编辑框
	public static final String DARK = "dark";// 暗黑模式
	/** 写写主页 end **/

	/***************************************************************************************************/
	/** 发表页 start **/
	public static final String DISPOSE = "Dispose";// 发表
	/**
	 * DISPOSE, CANCEL, SHARE and CLOSE are capitalised words with no BS_ prefix. They are a third
	 * style, beside the BS_ keys and the lower-case sources.
	 */
	public static final String CANCEL = "Cancel";// 取消
	public static final String SHARE = "Share";// 分享
	/**
	 * The field names number the CODE_KEY_ values one to five, but the strings follow no shared
	 * pattern and must be kept exactly as written.
	 */
	public static final String CODE_KEY_ONE = "DlsbS";// 内容
	public static final String CODE_KEY_TWO = "BdsbS";// 作者信息
	public static final String CODE_KEY_THREE = "Fjx";// 分享内容
	public static final String CODE_KEY_FOUR = "Tgbg";// 推广部分
	public static final String CODE_KEY_FIVE = "Fxwx";// 发现我的文章推荐到这里
	public static final String CLOSE= "Close";// 关闭
	
	/**
	 * The OUTBOX keys sit under the publish banner but use their own BS_OUTBOX_ prefix.
	 */
	public static final String OUTBOX_SUBMISSION_CLICK = "BS_OUTBOX_SUBMISSION_CLICK";// 发件箱 投稿
	public static final String OUTBOX_ARTICLESHARE_CLICK = "BS_OUTBOX_ARTICLESHARE_CLICK";// 发件箱 文章分享
	
	/**
	 * These five keys share the BS_SETTING_ prefix with SETTING_APPSWITCH, SETTING_APPOPEN and
	 * SETTING_APPDOWLON in the dock section. All eight must stay distinct strings even though they
	 * sit under different banners.
	 */
	public static final String SETTING_FONT = "BS_SETTING_FONT";// 字号
	public static final String SETTING_LOGO = "BS_SETTING_LOGO";// 头像
	public static final String SETTING_NICK = "BS_SETTING_NICK";// 昵称
	public static final String SETTING_MARK = "BS_SETTING_MARK";// 个性签名
	public static final String SETTING_CLEARCACHE = "BS_SETTING_CLEARCACHE";// 清理缓存
	
	/**
	 * PUSH is the bare source word. PUSH_EVENT holds BS_Push in mixed case, while PUSH_RECEIVE and
	 * PUSH_OPENAPP are upper case. Comparisons are case-sensitive, so BS_Push does not match
	 * BS_PUSH.
	 */
	public static final String PUSH = "push";
	public static final String PUSH_EVENT = "BS_Push";
	public static final String PUSH_RECEIVE = "BS_PUSH_RECEIVE";
	public static final String PUSH_OPENAPP = "BS_PUSH_OPENAPP";
	
	/**
	 * ACCOUNT follows the same split as HOME and PUSH: a bare account word plus BS_ACCOUNT_ keys.
	 */
	public static final String ACCOUNT = "account";
	public static final String ACCOUNT_REG = "BS_ACCOUNT_REG";
	public static final String ACCOUNT_MSG = "BS_ACCOUNT_MSG";
	public static final String ACCOUNT_WB = "BS_ACCOUNT_WB";
	/**
	 * ACCOUNT_LOGINFAIL and ACCOUNT_LOGIN differ only by the FAIL suffix, so startsWith on
	 * BS_ACCOUNT_LOGIN is true for both.
	 */
	public static final String ACCOUNT_LOGINFAIL = "BS_ACCOUNT_LOGINFAIL";
	public static final String ACCOUNT_LOGIN = "BS_ACCOUNT_LOGIN";
	public static final String ACCOUNT_WBLOGIN = "BS_ACCOUNT_WBLOGIN";
	/**
	 * ACCOUNT_WBLOGIN, ACCOUNT_WB and ACCOUNT_WEIBO_LOGIN are three separate strings, so none of
	 * them stands in for another.
	 */
	public static final String ACCOUNT_QQ_LOGIN = "BS_ACCOUNT_QQ_LOGIN";
	public static final String ACCOUNT_WECHAT_LOGIN = "BS_ACCOUNT_WECHAT_LOGIN";
	public static final String ACCOUNT_WEIBO_LOGIN = "BS_ACCOUNT_WEIBO_LOGIN";
	
	/**
	 * ERROR and TEL_VER_LOGIN sit in the publish group. TEL_VER_LOGIN has no BS_ prefix and is
	 * camel case.
	 */
	public static final String ERROR = "BS_ERROR";
	public static final String TEL_VER_LOGIN = "TelVerLogin";
	/** 发表页 end **/
	
	/******************************************************************************************************/
	/** 分享 start **/
	public static final String ARTICLE = "article";
	/**
	 * ARTICLE is the bare source word for this group, and its name is also the prefix of the
	 * BS_ARTICLE_ keys below.
	 */
	public static final String ARTICLE_USERLOGO = "BS_ARTICLE_USERLOGO";// 点击用户头像
	public static final String ARTICLE_VIDEO_PLAY = "BS_ARTICLE_VIDEO_PLAY";// 观看视频
	public static final String ARTICLE_DIANZAN = "BS_ARTICLE_DIANZAN";// 边栏点赞
	public static final String ARTICLE_COMMENT_RELEASE = "BS_ARTICLE_COMMENT_RELEASE";// 评论内容，点击发表
	/**
	 * ARTICLE_CLICK and FEED_CLICK describe the same action but hold different strings, so the
	 * field chosen decides which key results.
	 */
	public static final String ARTICLE_CLICK = "BS_ARTICLE_CLICK";// 点击Feed卡片
	public static final String ARTICLE_IMG_CLICK = "BS_ARTICLE_IMG_CLICK";// 点击图片
	public static final String ARTICLE_IMG_SAVE = "BS_ARTICLE_IMG_SAVE";// 保存图片
	public static final String ARTICLE_INCLUDE_CLICK = "BS_ARTICLE_INCLUDE_CLICK";// 首页Feed，点击Feed卡片中的收录
	public static final String ARTICLE_LIKECARD_DIANZAN = "BS_ARTICLE_LIKECARD_DIANZAN";// 边栏点赞卡片点赞
	public static final String ARTICLE_COLLECT = "BS_ARTICLE_COLLECT";// 边栏收藏
	public static final String ARTICLE_SHARE = "BS_ARTICLE_SHARE";// 边栏分享
	/**
	 * The share targets WEIBOSHARE, WECHATSHARE, MORESHARE and SHARE_SCREENSHOTSHARE are strings
	 * separate from the generic ARTICLE_SHARE above them.
	 */
	public static final String ARTICLE_WEIBOSHARE = "BS_ARTICLE_WEIBOSHARE";// 新浪微博
	public static final String ARTICLE_WECHATSHARE = "BS_ARTICLE_WECHATSHARE";// 微信好友
	public static final String ARTICLE_MORESHARE = "BS_ARTICLE_MORESHARE";// 更多
	public static final String ARTICLE_SHARE_SCREENSHOTSHARE = "BS_ARTICLE_SHARE_SCREENSHOTSHARE";// 截图微信朋友圈
	/**
	 * ARTICLE_ATTENTION_USER_CLICK and ARTICLE_USER_ATTENTION_CLICK hold the same words in swapped
	 * order. They are different strings, so take care to pick the intended field.
	 */
	public static final String ARTICLE_ATTENTION_USER_CLICK = "BS_ARTICLE_ATTENTION_USER_CLICK";// 点击关注按钮
	public static final String ARTICLE_USER_ATTENTION_CLICK = "BS_ARTICLE_USER_ATTENTION_CLICK";// 点击作者个人关注按钮
	/** 分享 end **/
	
	/******************************************************************************************************/
	/** 正文页 start **/
	public static final String TEXT_SERIAL = "BS_TEXT_SERIAL";// 正文 连载
	/**
	 * TEXT_CATALOGUE_CLICK and TEXT_DIRECTORY_CLICK share one description yet hold different
	 * strings. Swapping them changes the key even though their comments match.
	 */
	public static final String TEXT_CATALOGUE_CLICK = "BS_TEXT_CATALOGUE_CLICK";// 正文 目录
	public static final String TEXT_DIRECTORY_CLICK = "BS_TEXT_DIRECTORY_CLICK";// 正文 目录
	public static final String TEXT_CHECK_CLICK = "BS_TEXT_CHECK_CLICK";// 正文 查看
	public static final String TEXT_INCLUDE_CLICK = "BS_TEXT_INCLUDE_CLICK";// 正文 收录
	/** 正文页 end **/
	
	/******************************************************************************************************/
	/** 话题页面 start **/
	/** 公用 **/
	// 搜索话题关注
	public static final String SEARCH_TOPIC_ATTENTION_CLICK = "BS_SEARCH_TOPIC_ATTENTION_CLICK";
	// 发现-推荐-新闻
	public static final String DISCOVERY_TUIJIAN_NEWS_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_NEWS_ARTICLE_CLICK";
	// 发现-推荐-金融
	public static final String DISCOVERY_TUIJIAN_FINANCE_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_FINANCE_ARTICLE_CLICK";
	// 发现-推荐-体育
	public static final String DISCOVERY_TUIJIAN_SPORTS_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_SPORTS_ARTICLE_CLICK";
	// 发现-推荐-教育
	public static final String DISCOVERY_TUIJIAN_EDUCATION_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_EDUCATION_ARTICLE_CLICK";
	// 发现-推荐-健康
	public static final String DISCOVERY_TUIJIAN_HEALTH_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_HEALTH_ARTICLE_CLICK";
	// 发现-推荐-历史
	public static final String DISCOVERY_TUIJIAN_HISTORY_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_HISTORY_ARTICLE_CLICK";
	// 发现-推荐-美食
	public static final String DISCOVERY_TUIJIAN_FOOD_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_FOOD_ARTICLE_CLICK";
	// 发现-推荐-娱乐
	public static final String DISCOVERY_TUIJIAN_ENTERTAINMENT_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_ENTERTAINMENT_ARTICLE_CLICK";
	// 发现-推荐-星座
	public static final String DISCOVERY_TUIJIAN_CONSTELLATION_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_CONSTELLATION_ARTICLE_CLICK";
	// 发现-推荐-育儿
	public static final String DISCOVERY_TUIJIAN_PARENTING_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_PARENTING_ARTICLE_CLICK";
	// 发现-推荐-军事
	public static final String DISCOVERY_TUIJIAN_MILITARY_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_MILITARY_ARTICLE_CLICK";
	// 发现-推荐-旅游
	public static final String DISCOVERY_TUIJIAN_TOURISM_ARTICLE_CLICK = "BS_DISCOVERY_TUIJIAN_TOURISM_ARTICLE_CLICK";
	//时尚
	public static final String DISCOVERY_TUIJIAN_FASHION_ARTICLE_CLICK="BS_DISCOVERY_TUIJIAN_FASHION_ARTICLE_CLICK";
	//情感
	public static final String DISCOVERY_TUIJIAN_EMOTION_ARTICLE_CLICK="BS_DISCOVERY_TUIJIAN_EMOTION_ARTICLE_CLICK";
	
	// 关注用户
	public static final String ATT_USER_CNL_CLK = "BS_ATT_USER_CNL_CLK";
	// 关注连载
	public static final String ATT_SERL_CNL_CLK = "BS_ATT_SERL_CNL_CLK";
	// 关注话题
	public static final String ATT_TOPIC_CNL_CLK = "BS_ATT_TOPIC_CNL_CLK";
	// 全部连载
	public static final String SERIAL_ATTENTION_ALL_CLICK = "BS_SERIAL_ATTENTION_ALL_CLICK";
	// 全部用户
	public static final String USER_ATTENTION_ALL_CLICK = "BS_USER_ATTENTION_ALL_CLICK";
	// 全部话题
	public static final String TOPIC_ATTENTION_ALL_CLICK = "BS_TOPIC_ATTENTION_ALL_CLICK";
	// 创建话题
	public static final String CREATE_TOPIC_CLICK = "BS_CREATTOPIC_CLICK";
	// 点击发表
	public static final String DETAIL_WRITE_CLICK = "BS_DETAIL_WRITE_CLICK";
	/**
	 * The DETAIL_ keys share the BS_DETAIL_ prefix with DETAIL_WRITE_CLICK above, and each one
	 * ends in _CLICK.
	 */
	public static final String DETAIL_ORDER_CLICK = "BS_DETAIL_ORDER_CLICK";
	public static final String DETAIL_ARTICLE_CLICK = "BS_DETAIL_ARTICLE_CLICK";
	public static final String DETAIL_SHARE_CLICK = "BS_DETAIL_SHARE_CLICK";
	public static final String DETAIL_ATTENTION_CLICK = "BS_DETAIL_ATTENTION_CLICK";
	// 关注编辑页
	// 点击话题
	public static final String ATTENTIONAL_TOPIC_CLICK = "BS_ATTENTIONAL_TOPIC_CLICK";
	public static final String ATTENTIONAL_TOPIC_ARTICLE_CLICK = "BS_ATTENTIONAL_TOPIC_ARTICLE_CLICK";
	// 关注推荐用户 话题feed打开来源
	public static final String TOPICHOME_ATTENTION_CLICK = "BS_TOPICHOME_ATTENTION_CLICK";
	// 栏目
	public static final String COLUMN = "column";
	/**
	 * COLUMN pairs the bare column source word with the BS_COLUMN_CLICK key, the same pairing used
	 * for HOME, FEED, PUSH and ACCOUNT.
	 */
	public static final String COLUMN_CLICK = "BS_COLUMN_CLICK";
	// 标签页来源
	public static final String TAG_ATTENTION = "TAG_ATTENTION";
	/**
	 * The TAG_ values repeat their field names exactly and have no BS_ prefix. They form their own
	 * set, apart from both the click keys and the lower-case sources.
	 */
	public static final String TAG_DISCOVERY = "TAG_DISCOVERY";
	public static final String TAG_TOPIC = "TAG_TOPIC";
	/** 话题页面 end **/
	
	/******************************************************************************************************/
	/** 关注连载 start **/
	/** 公用 **/
	// 推荐关注
	public static final String RECOMMEND_SERIAL_ATTENTION_CLICK = "BS_RECOMMEND_SERIAL_ATTENTION_CLICK";
	// 更多列表
	public static final String SEARCH_SERIAL_ATTENTION_CLICK = "BS_SEARCH_SERIAL_ATTENTION_CLICK";
	// 排行榜
	public static final String RANKING_SERIAL_ATTENTION_CLICK = "BS_RANKING_SERIAL_ATTENTION_CLICK";
	// 作者个人页
	public static final String USERHOME_SERIAL_ATTENTION_CLICK = "BS_USERHOME_SERIAL_ATTENTION_CLICK";
	// 作者个人页 话题
	public static final String USERHOME_TOPIC_ATTENTION_CLICK = "BS_USERHOME_TOPIC_ATTENTION_CLICK";
	// 个人中心界面
	public static final String USERHOME_ATTENTION_CLICK = "BS_USERHOME_ATTENTION_CLICK";
	// 关注页
	public static final String ATTENTIONAL_ADD_USER_CLICK = "BS_ATTENTIONAL_ADD_USER_CLICK";
	/**
	 * The ATTENTIONAL_ADD_ keys differ only in their middle words, for example TUIJIANUSER against
	 * HOTUSER_TUIJIAN. Check the whole list before adding an entry so that no string repeats.
	 */
	public static final String ATTENTIONAL_ADD_TOPIC_CLICK = "BS_ATTENTIONAL_ADD_TOPIC_CLICK";
	public static final String ATTENTIONAL_ADD_TUIJIANUSER_ATTENTION_CLICK = "BS_ATTENTIONAL_ADD_TUIJIANUSER_ATTENTION_CLICK";
	public static final String ATTENTIONAL_ADD_TUIJIANTOPIC_ATTENTION_CLICK = "BS_ATTENTIONAL_ADD_TUIJIANTOPIC_ATTENTION_CLICK";
	public static final String ATTENTIONAL_ADD_HOTUSER_TUIJIAN_ATTENTION_CLICK = "BS_ATTENTIONAL_ADD_HOTUSER_TUIJIAN_ATTENTION_CLICK";
	public static final String ATTENTIONAL_ADD_HOTTOPIC_TUIJIAN_ATTENTION_CLICK = "BS_ATTENTIONAL_ADD_HOTTOPIC_TUIJIAN_ATTENTION_CLICK";
	public static final String ATTENTIONAL_USER_ARTICLE_CLICK = "BS_ATTENTIONAL_USER_ARTICLE_CLICK";
	public static final String ATTENTIONAL_SERIAL_ARTICLE_CLICK = "BS_ATTENTIONAL_SERIAL_ARTICLE_CLICK";
	public static final String ATTENTIONAL_USER_CLICK = "BS_ATTENTIONAL_USER_CLICK";
	public static final String ATTENTIONAL_USERFEED_ARTICLE_CLICK = "BS_ATTENTIONAL_USERFEED_ARTICLE_CLICK";
	public static final String ATTENTIONAL_USERFEED_USER_CLICK = "BS_ATTENTIONAL_USERFEED_USER_CLICK";
	/**
	 * This key starts with ATTENTION_ rather than ATTENTIONAL_, so a prefix match on
	 * BS_ATTENTIONAL_ leaves it out.
	 */
	public static final String ATTENTION_SERIAL_ARTICLELIST_CLICK = "BS_ATTENTION_SERIAL_ARTICLELIST_CLICK";
	public static final String SEARCH_USER_ATTENTION_CLICK = "BS_SEARCH_USER_ATTENTION_CLICK";
	public static final String ME_FANS_ATTENTION_CLICK="BS_ME_FANS_ATTENTION_CLICK";
	public static final String SERIALHOME_FANS_ATTENTION_CLICK="BS_SERIALHOME_FANS_ATTENTION_CLICK";
	public static final String USERHOME_FANS_ATTENTION_CLICK="BS_USERHOME_FANS_ATTENTION_CLICK";
	/**
	 * These USERHOME_FOLLOW_ keys and the earlier USERHOME_ keys all share the BS_USERHOME_
	 * prefix, so a prefix match on it picks up both groups.
	 */
	public static final String USERHOME_FOLLOW_TOPIC_ATTENTION_CLICK="BS_USERHOME_FOLLOW_TOPIC_ATTENTION_CLICK";
	public static final String USERHOME_FOLLOW_SERIAL_ATTENTION_CLICK="BS_USERHOME_FOLLOW_SERIAL_ATTENTION_CLICK";
	public static final String USERHOME_FOLLOW_USER_ATTENTION_CLICK="BS_USERHOME_FOLLOW_USER_ATTENTION_CLICK";
	// 关注页搜索
	public static final String ATTENTIONAL_SEARCH_CLICK = "BS_ATTENTIONAL_SEARCH_CLICK";
	
	// 推荐用户点击用户详情
	public static final String RECOMMEND_USER_ATTENTION_CLICK = "BS_RECOMMEND_USER_ATTENTION_CLICK";
	// 推荐话题点击话题详情
	public static final String RECOMMEND_TOPIC_ATTENTION_CLICK = "BS_RECOMMEND_TOPIC_ATTENTION_CLICK";
	// 发现页大家都在连载
	public static final String DISCOVERY_HOTRECOMMEND_TOPIC_ATTENTION_CLICK="BS_DISCOVERY_HOTRECOMMEND_TOPIC_ATTENTION_CLICK";
	// 我的页面--我的内容
	public static final String USERHOMEPAGE_CONTENTS = "BS_USERHOMEPAGE_CONTENTS";
	// 我的内容--时间线切换，点击
	public static final String CONTENTS_TIMENODE = "BS_CONTENTS_TIMENODE";
	// 我的内容--时间排序切换，点击
	public static final String CONTENTS_TIMESORT = "BS_CONTENTS_TIMESORT";
	// 我的内容--想想-写文章
	public static final String CONTENTS_ARTICLE = "BS_CONTENTS_ARTICLE";
	
	// 我的页面--我的喜欢
	public static final String LIKEPAGE = "BS_LIKEPAGE";
	// 我的喜欢--子模块切换
	public static final String LIKEPAGE_ATTENTION = "BS_LIKEPAGE_ATTENTION";	
	/** 关注连载 end **/
	
	
	/***************************************************************************************************/
	/** 焦点页 start **/
	public static final String FOCUS = "focus";// 焦点页来源 三个地方
	/**
	 * FOCUS and FOCUS_CLICK end the class with the usual pair of a bare source word and a BS_
	 * click key.
	 */
	public static final String FOCUS_CLICK = "BS_FOCUS_CLICK";// 焦点页，点击Feed卡片
	
	/** 焦点页 end **/

	/******************************************************************************************************/
}
