/*
 * Holds the message count and the message list as received; comment_count is stored separately, so
 * it need not equal my_comment_list.size(), and the list is null if never set.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

/**
 * 该类用于返回用户收到的消息拿取的Json数据类。
 */
public class UserMessageList {
    //列表数据数量
    public int comment_count;
    //数据列表
    public List<UserMessage> my_comment_list;

    public int getComment_count() {
        return comment_count;
    }

    public List<UserMessage> getMy_comment_list() {
        return my_comment_list;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setMy_comment_list(List<UserMessage> my_comment_list) {
        this.my_comment_list = my_comment_list;
    }
}
