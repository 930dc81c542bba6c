package com.sina.sinablog.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.EmptyUnreadUpdate;
import com.sina.sinablog.models.jsonui.MsgUnreadNum;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseFragment;

/**
 * The message centre: comments and replies, likes and favourites, new fans, and theme messages,
 * each with its unread count. Opening a kind with unread messages asks its screen to clear them.
 */
public class PrivateMessageFragment extends BaseFragment implements View.OnClickListener,
        MessageUnreadManager.UnreadCallback {

    private static final int[] ROW_IDS = {R.id.msg_center_comment, R.id.msg_center_like,
            R.id.msg_center_fans, R.id.msg_center_theme};
    private static final int[] TITLE_IDS = {R.id.msg_center_comment_title, R.id.msg_center_like_title,
            R.id.msg_center_fans_title, R.id.msg_center_theme_title};

    private View rootView;
    private TextView commentCountView, likeCountView, fansCountView, themeCountView;
    private MsgUnreadNum counts = new MsgUnreadNum();
    private int commentReplies;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_center;
    }

    @Override
    protected void initView(View view) {
        rootView = view;
        for (int id : ROW_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        commentCountView = (TextView) view.findViewById(R.id.msg_center_comment_count);
        likeCountView = (TextView) view.findViewById(R.id.msg_center_like_count);
        fansCountView = (TextView) view.findViewById(R.id.msg_center_fans_count);
        themeCountView = (TextView) view.findViewById(R.id.msg_center_theme_count);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageUnreadManager.getInstance().requestCommentUnread(this);
    }

    /** A screen opened from here cleared one kind of unread messages. */
    public void onEventMainThread(EmptyUnreadUpdate event) {
        MessageUnreadManager.getInstance().requestCommentUnread(this);
    }

    @Override
    public void onUnread(MsgUnreadNum unread, int replies) {
        counts = unread != null ? unread : new MsgUnreadNum();
        commentReplies = replies;
        if (getActivity() == null) {
            return;
        }
        showCount(commentCountView, commentCount());
        showCount(likeCountView, counts.getLike_num() + counts.getFavourite_num());
        showCount(fansCountView, counts.getAttention_users_num() + counts.getTheme_follow_num()
                + counts.getAttention_serial_num());
        showCount(themeCountView, counts.getTougao_msg_num() + counts.getTheme_admin_num()
                + counts.getOther_msg_num());
    }

    private int commentCount() {
        return counts.getArticle_comment_num() + commentReplies;
    }

    private void showCount(TextView view, int count) {
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        view.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.msg_center_comment) {
            ActivityNavigator.startMsgComment(getActivity(), commentCount() > 0);
        } else if (id == R.id.msg_center_like) {
            ActivityNavigator.startMsgArticle(getActivity(), counts.getLike_num() + counts.getFavourite_num() > 0);
        } else if (id == R.id.msg_center_fans) {
            int users = counts.getAttention_users_num(), themes = counts.getTheme_follow_num(),
                    serials = counts.getAttention_serial_num();
            ActivityNavigator.startMsgFans(getActivity(), users + themes + serials > 0, users, themes, serials);
        } else if (id == R.id.msg_center_theme) {
            ActivityNavigator.startMsgTheme(getActivity(), counts.getTougao_msg_num() > 0,
                    counts.getTheme_admin_num() > 0, counts.getOther_msg_num() > 0);
        }
    }

    @Override
    protected void applyTheme(int mode) {
        int textColor = mode == 1 ? 0xFF808080 : 0xFF333333;
        for (int id : TITLE_IDS) {
            ((TextView) rootView.findViewById(id)).setTextColor(textColor);
        }
    }
}
