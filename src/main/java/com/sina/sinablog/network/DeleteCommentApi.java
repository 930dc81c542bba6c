/*
 * Deletes a comment through the comment service. deleteComment sends channel, newsid, mid, the
 * numeric type under the key opertype, and utf-8 encodings. It adds format, source and
 * access_token only when non-empty. Like the vote call, it attaches params with setParamsNoSign
 * and runs executeRefresh(task, true, true). Replies are parsed as DataCommentSubmit.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataCommentSubmit;

import java.util.HashMap;

public class DeleteCommentApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.COMMENT_URL + "/api/cmnt/delete";
	}

    /**
     * 删除评论
     * @param task 执行相关任务的回调等
     * @param newsid 对象ID
     * @param mid 评论ID
     * @param channel 频道
     * @param type 操作类型
     * @param format 接口返回数据格式
     * @param source 评论来源
     * @param access_token 用户token
     * */
	public void deleteComment(DeleteCommentTask task, String newsid,
                              String mid, String channel,
                              int type, String format,
                              String source, String access_token) {
		HashMap<String, String> params = createCommonParams();
		// Unlike the submit and vote calls, no default is applied here, so a null channel is
		// stored as null.
		params.put("channel", channel);
		params.put("newsid", newsid);
		params.put("mid", mid);
		// The int is sent as text under opertype, e.g. type 1 becomes opertype=1. Negatives are
		// sent too, since there is no range check.
		params.put("opertype", String.valueOf(type));
		params.put("ie", "utf-8");
		params.put("oe", "utf-8");
		if (!TextUtils.isEmpty(format))
			params.put("format", format);
		if (!TextUtils.isEmpty(source))
			params.put("source", source);
		if (!TextUtils.isEmpty(access_token))
			params.put("access_token", access_token);
		// 没有签名规则
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		task.setParamsNoSign(params);
		executeRefresh(task, true, true);
	}

	public static abstract class DeleteCommentTask extends ApiRequest<DataCommentSubmit> {
		public DeleteCommentTask(Object cancelTag) {
			super(cancelTag);
		}

		@Override
		public Class<DataCommentSubmit> getClassForJsonData() {
			return DataCommentSubmit.class;
		}
	}
}
