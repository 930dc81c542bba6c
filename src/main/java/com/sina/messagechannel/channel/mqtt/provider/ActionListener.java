/*
 * Turns the paho client's asynchronous callbacks for one action into connection status changes and
 * channel notifications. One instance serves one action: the constructor fixes the action, the
 * connection and the arguments, and paho later calls onSuccess or onFailure on it. Status is
 * always set before MqttChannel hears of the outcome, so the channel sees the new state when it
 * reacts.
 */
package com.sina.messagechannel.channel.mqtt.provider;

import android.content.Context;

import app.push.mqtt.MqttChannel;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * The outcome of one MQTT action: a connect moves the connection to CONNECTED or ERROR, a
 * disconnect to DISCONNECTED; every outcome is then reported to MqttChannel (the action on
 * success, an ActionFailure on failure), and a failed connect hands the channel over to polling
 * (MqttChannel.reconnect).
 */
public class ActionListener implements IMqttActionListener {

    /**
     * Only CONNECT and DISCONNECT change the connection status. The other three are logged and
     * reported but leave the status as it was.
     */
    public enum Action {
        CONNECT, DISCONNECT, SUBSCRIBE, UNSUBSCRIBE, PUBLISH
    }

    /** A failed action and why. */
    public static class ActionFailure {
        private final Action action;
        private final Throwable exception;

        public ActionFailure(Action action, Throwable exception) {
            this.action = action;
            this.exception = exception;
        }

        public Action getAction() {
            return action;
        }

        public Throwable getException() {
            return exception;
        }
    }

    private final Action action;
    private final Connection connection;
    /** The action's subject: the client id, the topics, or the payload and topic of a publish. */
    private final String[] additionalArgs;

    public ActionListener(Context context, Action action, Connection connection, String... additionalArgs) {
        this.action = action;
        this.connection = connection;
        this.additionalArgs = additionalArgs;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        if (action == Action.CONNECT) {
            connection.setStatus(Connection.ConnectionStatus.CONNECTED);
        } else if (action == Action.DISCONNECT) {
            connection.setStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
        // Arrays.toString renders the arguments: a subscribe to topics a and b logs SUBSCRIBE ok
        // [a, b], and no arguments log [].
        connection.log(action + " ok " + java.util.Arrays.toString(additionalArgs));
        MqttChannel.getInstance().onSuccess(action);
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        if (action == Action.CONNECT) {
            connection.setStatus(Connection.ConnectionStatus.ERROR);
        } else if (action == Action.DISCONNECT) {
            // A disconnect ends DISCONNECTED whether it succeeded or failed.
            connection.setStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
        connection.log(action + " failed " + java.util.Arrays.toString(additionalArgs));
        MqttChannel.getInstance().onError(new ActionFailure(action, exception));
        // reconnect runs after onError, so the failure is reported before reconnect is asked for.
        // Only a failed CONNECT triggers it.
        if (action == Action.CONNECT) {
            MqttChannel.getInstance().reconnect();
        }
    }
}
