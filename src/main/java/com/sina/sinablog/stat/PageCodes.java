/*
 * Holds short string codes for app pages as public static final constants, grouped by section
 * under comment banners, with no methods or state. Unlike most ClickEvents values, these have no
 * BS_ prefix. Most are lower camel case, such as zySx or lzSqF. As compile-time constants they are
 * copied into the classes that read them, so a changed code reaches only code recompiled against
 * it.
 */
package com.sina.sinablog.stat;

/**
 * 页面ID
 * 
 */
public class PageCodes {
	/**
	 * WEB_PAGE and FEED are plain words rather than short codes. FEED holds the same string as
	 * ClickEvents.FEED.
	 */
	public static final String WEB_PAGE = "webPage";//webPage
	public static final String FEED = "feed";// 首页feed
	/** 写写主页 **/
	public static final String ZY_SX = "zySx";
	/**
	 * The ZY_ codes all start with zy and differ only in the capitalised pair after it.
	 */
	public static final String ZY_ZT = "zyZt";
	public static final String ZY_GZ = "zyGz";
	public static final String ZY_LZ = "zyLz";

	/** 写作页 **/
	public static final String WZX = "wzx";// 写作编辑页
	// 写作页
	public static final String WZX_JB = "wzxJb";// 加标签
	/**
	 * Each WZX_ code adds a capitalised suffix to wzx, for example WZX_JB holds wzxJb. WZX_3 and
	 * WZX_2 further down add a digit instead.
	 */
	public static final String WZX_XH = "wzxXh";// 选话题
	public static final String WZX_SR = "wzxSr";// 日选择发表日历
	public static final String WZX_YDSZ = "wzxYdsz";// 语调设置
	
	public static final String WJMM = "wjmm";
	/** 注册页面 **/
	public static final String REGISTER = "register";
	

	/** 语录 **/
	public static final String LZX = "lzx";// 语录墙列表
	public static final String BZX = "bzx";// 标注墙列表
	public static final String ZTX = "ztx";// 专题墙列表
	public static final String FSY = "fsy";// 发送页
	/**
	 * ZT begins with a capital letter, and Java string comparison treats Zt and zt as different.
	 */
	public static final String ZT = "Zt";
	
	/*************** 首次板块赏料 , 热点 *************/
	public static final String MY_DY = "myDy";
	/**
	 * RM_2 holds rm with no digit, so the suffix in the field name does not appear in the string.
	 */
	public static final String RM_2 = "rm";
	public static final String TPZH = "tpzh";
	public static final String FXLM = "fxlm";
	public static final String FXWB = "fxwb";
	public static final String FXJP = "fxjp";// 发现精彩
	public static final String FX_LZ = "fxLz";
	public static final String BKSL = "bksl";// 板块赏料
	public static final String BKSX = "bksx";
	/***********写作*************/
	public static final String WZX_3 = "wzx3";
	/********************二次登录***************************/
	public static final String LOGIN = "login";
	
	/**************************** 语录 所有页面code start ****************************/
	public static final String LZ_NEW = "lzNew";//语录页--最新列表
	public static final String LZ_SQ = "lzSq";//语录页--三劝列表
	public static final String LZ_SQ_F = "lzSqF";//语录页--三劝-翻书
	public static final String LZ_SQ_S = "lzSqS";//语录页--三劝-搜索列表
	public static final String LZ_FL = "lzFl";//语录页--语录分类
	public static final String LZ_FLX = "lzFlx";//语录页--分句选句
	public static final String LZ_MY = "lzMy";//语录页--我的语录列表
	public static final String LZ_PH = "lzPh";//语录页--排行榜
	/**************************** 语录 所有页面code end ****************************/

	/*********************** 分享编辑器(wzx2) *****************************/
	public static final String WZX_2 = "wzx2";
	
	/*********************** 标注评论(msg) ***********************/
	public static final String MSG = "msg";
	/**
	 * Each MSG_ code is msg plus a capitalised suffix of two to four letters, for example msgTgjg.
	 * ALL_PL holds allPl and does not use that prefix.
	 */
	public static final String MSG_PL = "msgPl";
	public static final String MSG_TGJG = "msgTgjg";
	public static final String MSG_TG = "msgTg";
	public static final String MSG_SC = "msgSc";
	public static final String MSG_FS = "msgFs";
	public static final String MSG_ZZ = "msgZz";
	public static final String MSG_XH = "msgXh";
	public static final String MSG_YQ = "msgYq";
	public static final String MSG_QT = "msgQt";
	public static final String ALL_PL = "allPl";// 全部评论

	/**************************** 话题 start ************************/
	public static final String ZTX_TG = "ztxTg";// 话题墙推广
	public static final String ZTX_MEM = "ztxMem";// 话题墙成员
	public static final String ZTX_YQ = "ztxYq";// 话题墙邀请页面
	public static final String ZTX_YC = "ztxYc";// 话题墙盐池页面
	/**************************** 话题 end ************************/
	
	/*********************************** 关注连载 start **********************************/
	public static final String GZ = "gz";// 关注
	public static final String GZ_ZT = "gzZt";// 关注-专题
	public static final String GZ_BZ = "gzBz";// 关注-标注
	/**
	 * GZ_BZ_2 holds gzBz, the same string as GZ_BZ above, so code that receives that value cannot
	 * tell the two pages apart.
	 */
	public static final String GZ_BZ_2 = "gzBz";// 关注-标注-标注详情
	public static final String GZ_BYQ = "gzByq";// 关注-补阳气
	/*********************************** 关注连载 end **********************************/

	/*********************************** 发现推荐 start **********************************/
	public static final String TJ_BZ = "tjBz";// 推荐-标注
	public static final String TJ_ZT = "tjZt";// 推荐-专题
	public static final String TJ_LZ = "tjLz";// 推荐-语录

	/*********************************** 发现推荐 end **********************************/
	/*********************************** 私信 start **********************************/

	// 私信
	public static final String SZ = "sz";
	// 私信-翻书
	public static final String SZ_ZM = "szZm";
	// 私信-给自己发私信
	public static final String SZ_ZH = "szZh";
	// 私信-投诉
	public static final String SZ_TZ = "szTz";
	// 私信-意见反馈
	public static final String SZ_YJFK = "szYjfk";

	/*********************************** 私信 end **********************************/
	/***********************设置 start************************/
	public static final String SSJG = "ssjg";// 设置主页
	/**
	 * The BJ_ codes all start with bj, and that includes bjTjfl below, which sits after a blank
	 * line.
	 */
	public static final String BJ = "bj";// 背景
	public static final String BJ_TW = "bjTw";// 纹理
	public static final String BJ_RQ = "bjRq";// 日签
	public static final String BJ_SZ = "bjSz";// 设置
	public static final String BJ_FL = "bjFl";// 分类
	
	public static final String BJ_TJFL = "bjTjfl";// 推荐分类
	
	/**
	 * FJX and FJX_TG have the same description but hold fjx and fjxTg, so only the string tells
	 * them apart.
	 */
	public static final String FJX = "fjx";// 分句select
	public static final String FJX_TG = "fjxTg";// 分句select
	/***********************设置 end************************/

	/**************************** 个人主页 start ************************/
	public static final String HOME_CENTER = "home_center";// 从个人主页进入
	/**************************** 个人主页 end ************************/

	/**************************** 个人中心 start ************************/
	public static final String GR_SM = "grSm";// 个人说明
	public static final String GR_ZT = "grZt";// 个人专题
	public static final String GR_LZ = "grLz";// 个人标签
	public static final String GR_XJZT = "grXjzt";// 新建专题
	public static final String GR_CGX = "grCgx";// 日记承更新
	public static final String GR_SC = "grSc";// 日记收藏
	public static final String GR_HD = "grHd";// 个人活动
	public static final String GR_BJ = "grBj";// 个人背景
	public static final String GR_BJ_NC = "grBjnc";// 个人简介 昵称
	public static final String GR_BJ_JJ = "grBjjj";// 个人简介简介
	public static final String GR_GK = "grGk";// 个人公开
	/**************************** 个人中心 end ************************/
	
	
}
