/*
 * Forwards Paho service trace output to both Android Log and MessageChannel, one MessageChannel
 * call per trace level.
 */
package com.sina.messagechannel.channel.mqtt.provider;

import android.util.Log;

import app.channel.MessageChannel;

import org.eclipse.paho.android.service.MqttTraceHandler;

/**
 * Mqtt Debug 信息监听.
 */
public class MqttTraceCallback implements MqttTraceHandler {
    private static final String TAG = "MqttTraceCallback";

    @Override
    public void traceDebug(String tag, String message) {
        Log.e(tag, message);
        MessageChannel.getInstance().notifyLog(tag, message, null);
    }

    @Override
    public void traceError(String tag, String message) {
        Log.i(tag, message);
        // Trace errors reach MessageChannel through notifyTopicUnsubscribed, the same call
        // Connection uses for per-message reports.
        MessageChannel.getInstance().notifyTopicUnsubscribed(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
        // The tag is joined directly to the message with no separator.
        MessageChannel.getInstance().notifyError(tag + message, e);
    }
}
