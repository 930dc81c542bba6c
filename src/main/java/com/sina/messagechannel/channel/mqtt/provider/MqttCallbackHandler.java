/*
 * Bridges the paho client's connection-wide callbacks to one Connection: a lost link updates its
 * status, and each incoming message is passed on with its topic unchanged.
 */
package com.sina.messagechannel.channel.mqtt.provider;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/** The client's callbacks: a lost link marks the connection DISCONNECTED, messages go to it. */
public class MqttCallbackHandler implements MqttCallback {

    private final Connection connection;

    public MqttCallbackHandler(Context context, Connection connection) {
        this.connection = connection;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A lost link is marked DISCONNECTED rather than ERROR, and the cause is not recorded.
        connection.setStatus(Connection.ConnectionStatus.DISCONNECTED);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        connection.handleMessage(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
