/*
 * The contract for routing incoming messages and adding or removing subscriptions, which
 * TopicManager implements.
 */
package app.channel.topic;

import com.sina.messagechannel.bean.MessageItemBean;

public interface TopicRouter {
    // 消息分发
    void dispatch(MessageItemBean message);

    // 订阅主题
    void subscribe(Subscription subscription);

    // 取消订阅
    void unsubscribe(Subscription subscription);
}
