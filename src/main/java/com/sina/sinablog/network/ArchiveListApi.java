/*
 * Requests the time-axis archive list of one blog owner. getArchiveList adds blog_uid to the
 * common parameters, targets getApiUrl's endpoint, stamps the time and queues the task with
 * enqueueRefresh. ArchiveListTask has the reply parsed as DataTimeAxis.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataTimeAxis;

import java.util.HashMap;

public class ArchiveListApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.API_URL + "user/user_archive_list.php";
	}

	/**
	 * 获取按时间轴归档文章列表接口
	 * @param task 执行相关任务的回调等
     * @param blog_uid 使用用户UID
     * */
	public void getArchiveList(ArchiveListTask task, String blog_uid) {
		HashMap<String, String> params = createCommonParams();
		params.put("blog_uid", blog_uid);
		task.setParams(params);
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		enqueueRefresh(task);
	}

	public static abstract class ArchiveListTask extends ApiRequest<DataTimeAxis> {
		public ArchiveListTask(Object cancelTag) {
			super(cancelTag);
		}

		@Override
		public Class<DataTimeAxis> getClassForJsonData() {
			return DataTimeAxis.class;
		}
	}
}
