/*
 * Pages through one blog owner's articles archived under a given year. getArchiveYear copies every
 * paging and filter argument into the common parameters, turning size and sort into text. It then
 * routes the task by direction: action "up" goes to enqueueRefresh and anything else to
 * enqueueLoadMore. Replies are parsed as DataTimeAxisArticle through ArchiveYearTask.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataTimeAxisArticle;

import java.util.HashMap;

public class ArchiveYearApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.API_URL + "article/article_archive_year.php";
	}

    /**
     * 按时间轴(年)归档获取文章列表
     * @param task 执行相关任务的回调等
     * @param blog_uid 使用用户UID
     * @param action 分页方向：up为刷新，其他为加载更多
     * @param mark 分页定位标识
     * @param size 每次分页数据的大小
     * @param year 查询的年份
     * @param sort 排序
     * */
	public void getArchiveYear(ArchiveYearTask task, String blog_uid, String action,
                               String mark,int size, String year, int sort) {
		HashMap<String, String> params = createCommonParams();
		params.put("blog_uid", blog_uid);
        params.put("action", action);
        params.put("mark", mark);
        params.put("size", String.valueOf(size));
        params.put("year", year);
        params.put("sort", String.valueOf(sort));
		task.setParams(params);
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		// The test is an exact, case-sensitive equals called on action. "Up" or "down" therefore
		// both count as load more. A null action throws here, after the params have already been
		// set on the task.
		if (action.equals("up")){
            enqueueRefresh(task);
        } else{
            enqueueLoadMore(task);
        }
	}

	public static abstract class ArchiveYearTask extends ApiRequest<DataTimeAxisArticle> {
		public ArchiveYearTask(Object cancelTag) {
			super(cancelTag);
		}

		@Override
		public Class<DataTimeAxisArticle> getClassForJsonData() {
			return DataTimeAxisArticle.class;
		}
	}
}
