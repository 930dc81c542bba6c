/*
 * Clears single unread-message counters on the server. Each public clear method passes one key
 * constant to requestEmptyUnread. That method sends the key with the value "0" and, when the
 * response decodes as a successful DataMsgEmptyUnread, posts an EmptyUnreadUpdate carrying the
 * same key to the default EventBus so subscribers can reset that counter. A failed request posts
 * nothing.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.event.EmptyUnreadUpdate;
import com.sina.sinablog.models.jsondata.DataMsgEmptyUnread;

import java.util.HashMap;

public class EmptyUnreadApi extends ApiService {

    /**
     * Each constant is used both as the request parameter name and as the key carried by
     * EmptyUnreadUpdate, so renaming one changes both the server field and the event subscribers
     * match on.
     */
    public static final String themeAdminNum = "theme_admin_num";
    public static final String attentionUsersNum = "attention_users_num";// 关注的人
    public static final String articleCommentNum = "article_comment_num";// 评论
    public static final String articleQuoteNum = "article_quote_num";//@
    public final static String favouriteNum = "favourite_num";// 收藏
    public final static String likeNum = "like_num";// 赞
    public final static String themeFollowNum = "theme_follow_num";// 关注
    public final static String tougaoMsgNum = "tougao_msg_num";//投稿
    public final static String otherMsgNum = "other_msg_num";// 其他消息
    public final static String noteNum = "note_num";//便签
    public final static String attentionSerialNum = "attention_serial_num";//关注的节目

    /**
     * The tag embeds the key, so each counter's request gets its own tag; for example, clearLike
     * uses "HttpMsgEmptyUnread_count_like_num".
     */
    private void requestEmptyUnread(final String callbackKey) {
        EmptyUnreadRequest callback = new EmptyUnreadRequest("HttpMsgEmptyUnread_count_" + callbackKey) {

            @Override
            public void onRequestSucc(Object responseContent) {
                // The event is posted only when the payload is a DataMsgEmptyUnread and isSucc is
                // true. Any other payload, or a reply reporting failure, is dropped without
                // notice.
                if (responseContent instanceof DataMsgEmptyUnread) {
                    DataMsgEmptyUnread decodedData = (DataMsgEmptyUnread) responseContent;
                    if (decodedData.isSucc()) {
                        de.greenrobot.event.EventBus.getDefault().post(new EmptyUnreadUpdate(callbackKey));
                    }
                }
            }

            // Left empty on purpose in effect: no event is posted, so listeners keep showing the
            // old count.
            @Override
            public void onRequestFail(ResponseResult<DataMsgEmptyUnread> response) {
            }
        };

        HashMap<String, String> baseMap = createCommonParams();
        // Only the single counter named by callbackKey is sent, always with "0"; the other
        // counters are not touched.
        baseMap.put(callbackKey, "0");

        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        callback.setParams(baseMap);

        executeRefresh(callback);
    }


    /**
     * Every clear method below is a one-line wrapper that selects one counter key; each call sends
     * one separate request.
     */
    public void clearTougao() {
        requestEmptyUnread(tougaoMsgNum);
    }

    public void clearThemeFollow() {
        requestEmptyUnread(themeFollowNum);
    }

    public void clearThemeAdmin() {
        requestEmptyUnread(themeAdminNum);
    }

    public void clearOtherMsg() {
        requestEmptyUnread(otherMsgNum);
    }

    public void clearNote() {
        requestEmptyUnread(noteNum);
    }

    public void clearAttentionUsers() {
        requestEmptyUnread(attentionUsersNum);
    }

    public void clearAttentionSerial() {
        requestEmptyUnread(attentionSerialNum);
    }

    public void clearArticleComment() {
        requestEmptyUnread(articleCommentNum);
    }

    public void clearLike() {
        requestEmptyUnread(likeNum);
    }

    public void clearFavourite() {
        requestEmptyUnread(favouriteNum);
    }

    public void clearArticleQuote() {
        requestEmptyUnread(articleQuoteNum);
    }

    @Override
    protected String getApiUrl() {
        return "http://app.blog.sina.com.cn/api/message/empty_unread_message.php";
    }

    /**
     * 清除消息
     */
    public static abstract class EmptyUnreadRequest extends RequestCallback<DataMsgEmptyUnread> {

        public EmptyUnreadRequest(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataMsgEmptyUnread> getClassForJsonData() {
            return DataMsgEmptyUnread.class;
        }
    }
}
