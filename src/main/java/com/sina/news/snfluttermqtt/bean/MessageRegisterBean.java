/*
 * Public fields. toString wraps each value in quotes, so topic t and content c print as
 * MessageRegisterBean{topic='t', content='c'}.
 */
package com.sina.news.snfluttermqtt.bean;

/** A message of a subscribed topic, as the Flutter side gets it (JSON of topic and content). */
public class MessageRegisterBean {
    public String topic;
    public String content;

    @Override
    public String toString() {
        return "MessageRegisterBean{topic='" + topic + "', content='" + content + "'}";
    }
}
