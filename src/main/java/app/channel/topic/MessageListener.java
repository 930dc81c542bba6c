/*
 * Receives each dispatched message as uuid, resolved topic and content.
 */
package app.channel.topic;

public interface MessageListener {
    void onMessage(String uuid, String topic, String data);
}
