/*
 * Bundles one comment reply: the target reply panel, the reply text, nick, uid, mid and an int
 * scroll position. The single six-argument constructor sets all of them.
 */
package com.sina.sinablog.models.event;

public class CmntReplyEvent {

    public CmntReplyEvent(String replyListPanel, String content, String nick, String uid, String mid, int position) {
        this.replyListPanel = replyListPanel;
        this.content = content;
        this.nick = nick;
        this.uid = uid;
        this.mid = mid;
        this.position = position;
    }

    public String replyListPanel;//回复的评论列表
    public String content;//回复的内容
    public String nick;
    public String uid;
    public String mid;
    public int position;//滚动位置

}
