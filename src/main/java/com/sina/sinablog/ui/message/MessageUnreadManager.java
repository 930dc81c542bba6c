package com.sina.sinablog.ui.message;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataMsgCommentUnread;
import com.sina.sinablog.models.jsondata.DataMsgUnRead;
import com.sina.sinablog.models.jsonui.MsgUnreadNum;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.UnreadMessageApi;
import com.sina.sinablog.network.UnreadCountApi;
import com.sina.sinablog.ui.account.LoginManager;

import de.greenrobot.event.EventBus;

/**
 * Reads the unread message counts: the app API's counts per message kind, then the unread replies
 * from the comment service. The sum of the kinds the message centre shows is posted as
 * TYPE_MESSAGE_UPDATE_MESSAGECOUNT, which drives the Me tab's red point. A guest has none.
 */
public class MessageUnreadManager {

    private static final String TAG = "MessageUnreadManager";

    private static MessageUnreadManager instance;

    /** Gets the counts; counts is null when the app API gave none. */
    public interface UnreadCallback {
        void onUnread(MsgUnreadNum counts, int commentReplies);
    }

    public static synchronized MessageUnreadManager getInstance() {
        if (instance == null) {
            instance = new MessageUnreadManager();
        }
        return instance;
    }

    /** callback may be null. */
    public void requestCommentUnread(final UnreadCallback callback) {
        if (LoginManager.getInstance().isGuest()) {
            report(null, 0, callback);
            return;
        }
        new UnreadCountApi().getUnreadMessage(new UnreadCountApi.UnreadMessageTask(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                MsgUnreadNum counts = null;
                if (data instanceof DataMsgUnRead && ((DataMsgUnRead) data).isSucc()) {
                    counts = ((DataMsgUnRead) data).data;
                }
                requestReplies(counts, callback);
            }

            @Override
            public void onRequestFail(ResponseResult<DataMsgUnRead> result) {
                requestReplies(null, callback);
            }
        });
    }

    private void requestReplies(final MsgUnreadNum counts, final UnreadCallback callback) {
        new UnreadMessageApi().loadUnreadMessages(new UnreadMessageApi.UnreadMessageRequest(TAG) {
            @Override
            public void onRequestSucc(Object data) {
                int replies = 0;
                if (data instanceof DataMsgCommentUnread) {
                    replies = ((DataMsgCommentUnread) data).reply;
                }
                report(counts, replies, callback);
            }

            @Override
            public void onRequestFail(ResponseResult<DataMsgCommentUnread> result) {
                report(counts, 0, callback);
            }
        }, 2, "get", "", "", BlogApplication.getInstance().getLoginUid(), 1, "");
    }

    private void report(MsgUnreadNum counts, int replies, UnreadCallback callback) {
        int total = Math.max(replies, 0);
        if (counts != null) {
            total += counts.getArticle_comment_num() + counts.getLike_num() + counts.getFavourite_num()
                    + counts.getAttention_users_num() + counts.getTheme_follow_num()
                    + counts.getAttention_serial_num() + counts.getTougao_msg_num()
                    + counts.getTheme_admin_num() + counts.getOther_msg_num();
        }
        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_MESSAGE_UPDATE_MESSAGECOUNT, total));
        if (callback != null) {
            callback.onUnread(counts, replies);
        }
    }
}
