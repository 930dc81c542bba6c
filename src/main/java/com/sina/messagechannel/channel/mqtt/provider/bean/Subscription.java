/*
 * Records one subscribed topic with its QoS, both fixed at construction. The last message starts
 * null and is replaced by each setLastMessage call.
 */
package com.sina.messagechannel.channel.mqtt.provider.bean;

/** A topic the MQTT connection subscribed, with its QoS and the last message it brought. */
public class Subscription {

    private final String topic;
    private final int qos;
    private String lastMessage;

    public Subscription(String topic, int qos) {
        this.topic = topic;
        this.qos = qos;
    }

    public String getTopic() {
        return topic;
    }

    public int getQos() {
        return qos;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
