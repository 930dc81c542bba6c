/*
 * Reads and edits user profile data. getUserInfo and getPortraitVersion queue read requests with
 * enqueueRefresh. getUserInfo sends login_uid and blog_uid to getApiUrl's endpoint, while
 * getPortraitVersion sends blog_uid to the portrait version endpoint. editUserInfo is a shortcut
 * for editUserInfoDetailed with paper_set and allow_comment left out. The detailed method sends
 * only the fields it is given and runs through executeRefresh. Each task class fixes the reply
 * type: DataUserInfo, DataString or DataUserPortraitVersion.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsondata.DataUserInfo;
import com.sina.sinablog.models.jsondata.DataUserPortraitVersion;

import java.util.HashMap;

public class UserInfoApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.API_URL + "user/get_user_info.php";
	}

	/**
	 * 获取用户信息
     * @param task 执行相关任务的回调等
     * @param login_uid 登陆用户的UID
     * @param blog_uid 博客主人的UID
     * */
	public void getUserInfo(GetUserInfoTask task, String login_uid, String blog_uid) {
		HashMap<String, String> params = createCommonParams();
		params.put("login_uid", login_uid);
		params.put("blog_uid", blog_uid);
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		task.setParams(params);
		enqueueRefresh(task);
	}

	public static abstract class GetUserInfoTask extends ApiRequest<DataUserInfo> {
		public GetUserInfoTask(Object cancelTag) {
			super(cancelTag);
		}

		@Override
		public Class<DataUserInfo> getClassForJsonData() {
			return DataUserInfo.class;
		}
	}

    public void editUserInfo(EditUserInfoTask task, String user_nick,
                             String user_bgpic, String push_to_weibo) {
        // Passes -1 for paper_set and allow_comment, which the detailed method treats as not to be
        // sent.
        editUserInfoDetailed(task, user_nick, user_bgpic, push_to_weibo, -1, -1);
    }

    /**
     * 编辑用户信息接口，空值或小于0的值不提交
     * @param task 执行相关任务的回调等
     * @param user_nick 用户昵称
     * @param user_bgpic 用户背景头像
     * @param push_to_weibo 是否同步到微博
     * @param paper_set 文章设置
     * @param allow_comment 评论设置
     */
    public void editUserInfoDetailed(EditUserInfoTask task, String user_nick,
                                     String user_bgpic, String push_to_weibo, int paper_set, int allow_comment) {
        // Strings are dropped when null or empty and ints when negative, so 0 is a real value. For
        // example, allow_comment=0 sends allow_comment=0, while -1 omits it. With every field left
        // out, only the common parameters are sent.
        HashMap<String, String> params = createCommonParams();
        if (!TextUtils.isEmpty(user_nick))
            params.put("user_nick", user_nick);
        if (!TextUtils.isEmpty(user_bgpic))
            params.put("user_bgpic", user_bgpic);
        if (!TextUtils.isEmpty(push_to_weibo))
            params.put("push_to_weibo", push_to_weibo);
        if (paper_set>=0)
            params.put("paper_set", String.valueOf(paper_set));
        if (allow_comment>=0)
            params.put("allow_comment", String.valueOf(allow_comment));
        task.setParams(params);
        // The edit endpoint differs from getApiUrl, so it is set directly.
        task.setUrl(BlogConfig.API_URL + "user/userinfo_edit.php");
        task.setRequestTime(System.currentTimeMillis());
        executeRefresh(task);
    }

    public static abstract class EditUserInfoTask extends ApiRequest<DataString> {
        public EditUserInfoTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }

    /**
     * 获取头像版本
     * @param task 执行相关任务的回调等
     * @param blog_uid 博客主人的UID
     * */
    public void getPortraitVersion(PortraitVersionTask task, String blog_uid) {
        HashMap<String, String> params = createCommonParams();
        params.put("blog_uid", blog_uid);
        // The portrait version endpoint also differs from getApiUrl and is built here from
        // BlogConfig.API_URL.
        task.setUrl(BlogConfig.API_URL + "user/user_head_portrait_version.php");
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        enqueueRefresh(task);
    }

    public static abstract class PortraitVersionTask extends ApiRequest<DataUserPortraitVersion> {
        /**
         * Only this task in the file takes an isOauthLogin string, which it passes on to
         * ApiRequest with the cancel tag.
         */
        public PortraitVersionTask(Object cancelTag, String isOauthLogin) {
            super(cancelTag, isOauthLogin);
        }

        @Override
        public Class<DataUserPortraitVersion> getClassForJsonData() {
            return DataUserPortraitVersion.class;
        }

    }

}
