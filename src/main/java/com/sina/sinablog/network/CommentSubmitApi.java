/*
 * Posts a new comment or reply to the comment service's cmnt/submit endpoint. submitComment always
 * sends channel (defaulting to blog), usertype blogapp and utf-8 encodings. It adds parent, mid,
 * imgs, format and type only when given, attaches them with setParamsNoSign and runs the task
 * through executeRefresh. CommentSubmitTask passes an isOauthLogin string on to ApiRequest and
 * parses the reply as DataCommentSubmit.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import android.text.TextUtils;

import com.sina.sinablog.models.jsondata.DataCommentSubmit;

import java.util.HashMap;

public class CommentSubmitApi extends ApiService {
	@Override
	protected String getApiUrl() {
		return BlogConfig.COMMENT_URL + "cmnt/submit";
	}

    /**
     * 提交评论
     * @param task 执行相关任务的回调等
     * @param channel 频道，为空时使用blog
     * @param newsid 对象ID
     * @param content 内容
     * @param parent 回复父评论的ID
     * @param mid 评论ID
     * @param imgs 图片地址
     * @param format 接口返回数据格式
     * @param type 类型
     * */
	public void submitComment(CommentSubmitTask task, String channel,
                              String newsid, String content, String parent,
                              String mid, String imgs, String format, int type) {
		HashMap<String, String> params = createCommonParams();
        // A null or empty channel falls back to "blog", so the channel field is always present.
        if (TextUtils.isEmpty(channel))
            params.put("channel", "blog");
        else
            params.put("channel", channel);
		// newsid and content are put without checks; a null goes into the map as a null value.
		params.put("newsid", newsid);
		params.put("content", content);
        params.put("usertype", "blogapp");
		params.put("ie", "utf-8");
		params.put("oe", "utf-8");
        if (!TextUtils.isEmpty(parent))
            params.put("parent", parent);
        if (!TextUtils.isEmpty(mid))
            params.put("mid", mid);
        if (!TextUtils.isEmpty(imgs)) {
            params.put("imgs", imgs);
        }
        if (!TextUtils.isEmpty(format))
            params.put("format", format);
        // A type of 0 is sent, while any negative type leaves the field out.
        if (type >= 0)
            params.put("type", String.valueOf(type));
		task.setUrl(getApiUrl());
		task.setRequestTime(System.currentTimeMillis());
		task.setParamsNoSign(params);
		// The first flag is false here, while the vote and delete calls pass true for both flags.
		executeRefresh(task, false, true);
	}

	public static abstract class CommentSubmitTask extends ApiRequest<DataCommentSubmit> {
        public CommentSubmitTask(Object cancelTag, String isOauthLogin) { super(cancelTag, isOauthLogin); }

		@Override
		public Class<DataCommentSubmit> getClassForJsonData() {
			return DataCommentSubmit.class;
		}
	}
}
