/*
 * Holds the subscription state for one topic: the listeners to notify, the highest message id
 * seen, and flags for history use, QoS level, push readiness and full consumption. The constructor
 * starts readyToPush and allConsume as true with an empty listener list, while useHistory and
 * qosLevel keep their defaults of false and 0. getMaxId returns "0" until a maxId is set, so it
 * can be used as a starting id. The getters read the fields directly, so changes made through the
 * setters are visible to any holder of the same instance.
 */
package com.sina.messagechannel.bean;

import app.channel.topic.MessageListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicConfigBean implements Serializable {
    private String topic;
    private String maxId;
    private List<MessageListener> observerList;
    private boolean useHistory;
    private int qosLevel;
    private boolean isReadyToPush;
    private boolean isAllConsume;

    public TopicConfigBean(String topic) {
        this.isReadyToPush = true;
        this.isAllConsume = true;
        this.topic = topic;
        this.observerList = new ArrayList<>();
    }

    public String getTopic() {
        return topic == null ? "" : topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMaxId() {
        return maxId == null ? "0" : maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public List<MessageListener> getObserverList() {
        // Returns the stored list itself, so adding to it registers a listener. After
        // setObserverList(null), each call returns a new empty list and anything added to it is
        // lost.
        return observerList == null ? new ArrayList<>() : observerList;
    }

    public void setObserverList(List<MessageListener> observerList) {
        this.observerList = observerList;
    }

    public boolean isUseHistory() {
        return useHistory;
    }

    public void setUseHistory(boolean useHistory) {
        this.useHistory = useHistory;
    }

    public int getQosLevel() {
        return this.qosLevel;
    }

    public void setQosLevel(int qosLevel) {
        this.qosLevel = qosLevel;
    }

    public boolean isReadyToPush() {
        return isReadyToPush;
    }

    public void setReadyToPush(boolean readyToPush) {
        isReadyToPush = readyToPush;
    }

    public boolean isAllConsume() {
        return isAllConsume;
    }

    public void setAllConsume(boolean allConsume) {
        isAllConsume = allConsume;
    }


}
