package com.sina.sinablog.models.event;

/**
 * 应用事件分类
 */
public enum EventType {

    /**
     * Reordering these constants changes their ordinal() values, which matters anywhere ordinals
     * are stored or compared.
     */
    TYPE_ARTICLE_API,//api接口的扫描信息
    TYPE_ARTICLE_REMOTE_FORMAT,//服务器端模板信息
    TYPE_ARTICLE_LOCAL_FORMAT,//本地编辑文章信息
    TYPE_ARTICLE_SIMPLE,//文章简单信息
    TYPE_ARTICLE_EDIT,//编辑文章
    TYPE_ARTICLE_DEL_SUCC,//文章删除成功
    TYPE_ARTICLE_LOCAL_DEL,//本地草稿删除成功
    TYPE_ARTICLE_REPOST,//文章转载成功
    TYPE_ARTICLE_PUBLISH_SUCC,//发表文章成功
    TYPE_ARTICLE_PUBLISH_FAIL,//发表文章失败
    TYPE_ARTICLE_PUBLISH_PROGRESS,//发表文章进度
    TYPE_ARTICLE_PUBLISH_COUNT,//发表文章数量
    TYPE_SPLASH,//广告
    TYPE_LOGIN,//登录
    TYPE_LOGIN_BIND_PHONE,//登录绑定手机
    TYPE_LOGOUT,//登出
    TYPE_CHANGE_USER_NICK,//修改名字
    TYPE_CHANGE_USER_RESUME,//修改简介
    TYPE_CHANGE_USER_BG_PIC,//修改背景图片
    TYPE_CHANGE_PIC,//修改头像
    TYPE_COMMENTS,//评论
    TYPE_CHANGE_COMMENT_NUM,//修改评论数
    /**
     * This constant has no note; only its uses give it meaning.
     */
    TYPE_HIDE_SUBSCRIBE,
    TYPE_CLASS_ADD,//分类添加
    TYPE_CLASS_EDIT,//分类修改
    TYPE_CLASS_DELETE,//分类删除

    TYPE_MODULE_TITLE_EDIT_IMAGE,//模块图片编辑
    TYPE_MODULE_EXECUTE_IMAGE,//模块执行
    TYPE_MODULE_ADD_TEXT,//添加文本
    TYPE_MODULE_EDIT_TEXT,//编辑文本
    TYPE_MODULE_ADD_MEDIA,//添加媒体
    TYPE_MODULE_EDIT_IMAGE,//编辑图片
    TYPE_MODULE_EDIT_VIDEO,//编辑视频
    TYPE_MODULE_EDIT_LOCATION_OTHER,//编辑非编辑器模块
    TYPE_MODULE_EDIT_LOCATION_EDITOR,//编辑编辑器模块
    TYPE_MODULE_LAUNCH_ACTIVITY,//启动activity

    TYPE_MESSAGE_UPDATE_MESSAGECOUNT,//我的消息

    /**
     * Appending new constants after this one leaves earlier ordinals unchanged.
     */
    TYPE_CHANGE_CICLE_COVER // 修改级别封面图
}
