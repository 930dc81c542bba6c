/*
 * Removes one follower. removeFan adds that follower's blog_uid to the common parameters, targets
 * fans_remove.php via getApiUrl and queues the task with enqueueRefresh. RemoveFanTask parses the
 * reply as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

public class RemoveFanApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.API_URL + "user/fans_remove.php";
	}

	/**
	 * 移除粉丝
     * @param blog_uid 移除粉丝的UID
     */
	public void removeFan(RemoveFanTask task, String blog_uid) {
		HashMap<String, String> params = createCommonParams();
		// Here blog_uid is the fan being removed, not a blog owner.
		params.put("blog_uid", blog_uid);
		task.setParams(params);
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		enqueueRefresh(task);
	}

	public static abstract class RemoveFanTask extends ApiRequest<DataString> {
		public RemoveFanTask(Object cancelTag) {
			super(cancelTag);
		}

		@Override
		public Class<DataString> getClassForJsonData() {
			return DataString.class;
		}
	}
}
