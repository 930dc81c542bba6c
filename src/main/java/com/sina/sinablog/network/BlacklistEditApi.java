/*
 * Adds one blog owner to the blacklist or takes them off it in a single refresh POST: doBlacklist
 * puts both uids and the type into the common parameters, stamps the task with url, time and
 * parameters, and sends it, and the reply is parsed as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

/**
 * 加入、移除黑名单的接口
 */
public class BlacklistEditApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.API_URL + "user/do_blacklist.php";
	}

	/**
	 * 加入、移除黑名单的接口
	 * @param task 执行相关任务的回调等
     * @param login_uid 登陆用户的UID
     * @param blog_uid 博客主人的UID
	 * @param type 操作类型
	 **/
	public void doBlacklist(BlacklistTask task, String login_uid, String blog_uid, String type) {
		HashMap<String, String> params = createCommonParams();
		// Overwrites the login_uid from createCommonParams with the caller's value.
		params.put("login_uid", login_uid);
        params.put("blog_uid", blog_uid);
		params.put("type", type);
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		task.setParams(params);
		executeRefresh(task);
	}

	/**
	 * Extends ApiRequest, which only forwards the tag, rather than RequestCallback directly.
	 */
	public static abstract class BlacklistTask extends ApiRequest<DataString> {
		public BlacklistTask(Object cancelTag) {
			super(cancelTag);
		}

		@Override
		public Class<DataString> getClassForJsonData() {
			return DataString.class;
		}
	}
}
