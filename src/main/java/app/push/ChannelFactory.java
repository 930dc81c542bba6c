/*
 * Turns a channel type string into the matching shared singleton channel.
 */
package app.push;

import app.push.loop.LoopChannel;
import app.push.mqtt.MqttChannel;

public class ChannelFactory {

    public static Channel create(String channelType) {

        switch (channelType) {
            case "LOOP":
                return LoopChannel.getInstance();
            case "MQTT":
                return MqttChannel.getInstance();
            // Any other type falls back to MQTT; a null string throws NullPointerException from
            // the switch.
            default:
                return MqttChannel.getInstance();
        }
    }
}
