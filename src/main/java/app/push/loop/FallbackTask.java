/*
 * Stops loop polling, then has the MQTT channel refetch its broker and reconnect.
 */
package app.push.loop;

import app.push.mqtt.MqttChannel;

public class FallbackTask implements Runnable {
    @Override
    public void run() {


        LoopChannel.getInstance().stop();
        MqttChannel.getInstance().refreshBroker();


    }
}
