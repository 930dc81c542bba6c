/*
 * Static helpers that interpret the integer codes from ChannelType; getChannelName also checks
 * whether the MQTT singleton currently holds a broker.
 */
package app.push;

import app.push.mqtt.MqttChannel;

public class ChannelUtils {
    public static String getChannelName(int channel) {
        String next;
        // LOOP becomes "MQTT" once a broker is known. MQTT without a broker, and NONE, yield null.
        // FALLBACK and any other code yield "LOOP".
        switch (channel) {
            // 0 轮询
            case ChannelType.LOOP:
                if (MqttChannel.getInstance().hasBroker()) {
                    next = "MQTT";
                } else {
                    next = "LOOP";
                }
                break;
            //1 MQTT
            case ChannelType.MQTT:
                if (MqttChannel.getInstance().hasBroker()) {
                    next = "MQTT";
                } else {
                    next = null;
                }
                break;
            case ChannelType.NONE:
                next = null;
                break;
            default:
                next = "LOOP";
                break;
        }
        return next;
    }

    /**
     * Both LOOP and MQTT count as polling here, so isPolling(ChannelType.MQTT) is true.
     */
    public static boolean isPolling(int channel) {
        return channel == ChannelType.MQTT || channel == ChannelType.LOOP;
    }

    public static boolean isFallback(int channel) {
        return channel == ChannelType.FALLBACK;
    }

    public static boolean isMqtt(int channel) {
        return channel == ChannelType.MQTT;
    }
}
