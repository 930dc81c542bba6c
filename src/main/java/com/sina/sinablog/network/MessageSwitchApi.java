/*
 * Reads and updates the user's push-notification switches. getMessageSwitch sends only the common
 * parameters to get_message_switch.php and parses the reply as DataGetMsgSwitch. setMessageSwitch
 * sends any subset of ten switch values to set_message_switch.php and expects a DataString. Both
 * attach params with setParams and set their own URL, since getApiUrl supplies none. Both run
 * through executeRefresh rather than a queue.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataGetMsgSwitch;
import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

public class MessageSwitchApi extends ApiService {

    @Override
    protected String getApiUrl() {
        return null;
    }

    /**
     * 获取推送消息状态
     * @param task 执行相关任务的回调等
     */
    public void getMessageSwitch(GetMessageSwitchTask task) {
        HashMap<String, String> params = createCommonParams();
        task.setParams(params);
        task.setUrl(BlogConfig.API_URL + "apptoken/get_message_switch.php");
        task.setRequestTime(System.currentTimeMillis());
        executeRefresh(task);
    }

    /**
     * 设置推送消息状态，小于0的值不提交
     * @param task 执行相关任务的回调等
     * @param is_comment 是否提示评论
     * @param is_attention_user 是否提示关注用户
     * @param is_attention_theme 是否提示关注话题
     * @param is_tougao 是否提示投稿
     * @param is_admin 是否提示管理消息
     * @param is_other 是否提示其他消息
     * @param is_like 是否提示文章点赞
     * @param is_save 是否提示文章转载
     * @param is_paper 是否提示paper消息
     * @param is_replay 是否提示回复消息
     */
    public void setMessageSwitch(SetMessageSwitchTask task,
                                 int is_comment, int is_attention_user,
                                 int is_attention_theme, int is_tougao,
                                 int is_admin, int is_other,
                                 int is_like, int is_save,
                                 int is_paper, int is_replay) {
        // Each switch is sent only when it is 0 or above, so callers pass -1 for switches they do
        // not want in the request. For example, is_comment=1, is_like=0 and -1 for the rest sends
        // just is_comment=1 and is_like=0.
        HashMap<String, String> params = createCommonParams();
        if (is_comment >= 0)
            params.put("is_comment", String.valueOf(is_comment));
        if (is_attention_user >= 0)
            params.put("is_attention_user", String.valueOf(is_attention_user));
        if (is_attention_theme >= 0)
            params.put("is_attention_theme", String.valueOf(is_attention_theme));
        if (is_tougao >= 0)
            params.put("is_tougao", String.valueOf(is_tougao));
        if (is_admin >= 0)
            params.put("is_admin", String.valueOf(is_admin));
        if (is_other >= 0)
            params.put("is_other", String.valueOf(is_other));
        if (is_like >= 0)
            params.put("is_like", String.valueOf(is_like));
        if (is_save >= 0)
            params.put("is_save", String.valueOf(is_save));
        if (is_paper >= 0)
            params.put("is_paper", String.valueOf(is_paper));
        if (is_replay >= 0)
            params.put("is_replay", String.valueOf(is_replay));
        // Nothing checks that at least one switch was set; with every argument at -1 the request
        // carries only the common parameters.
        task.setParams(params);
        task.setUrl(BlogConfig.API_URL + "apptoken/set_message_switch.php");
        task.setRequestTime(System.currentTimeMillis());
        executeRefresh(task);
    }

    public static abstract class GetMessageSwitchTask extends ApiRequest<DataGetMsgSwitch> {
        public GetMessageSwitchTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataGetMsgSwitch> getClassForJsonData() {
            return DataGetMsgSwitch.class;
        }

    }

    public static abstract class SetMessageSwitchTask extends ApiRequest<DataString> {
        public SetMessageSwitchTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }
    }

}
