/*
 * Runs the message channel against a real moquette broker that listens only for WebSocket
 * connections on a free local port, and tells ApiStubServer to name that port as the broker.
 * Paho's MqttService is bound through Robolectric so that the client's bindService succeeds. The
 * test waits for the channel to learn the broker and become active, publishes a retained message
 * to a topic that is not registered and then to the registered one, and expects only the second in
 * the log. It then queues a polling message on the server and stops the broker, and expects that
 * message to arrive by polling.
 */
package flutter.mqtt;

import static flutter.mqtt.MessageChannelJobTest.await;
import static flutter.mqtt.MessageChannelJobTest.delivered;
import static flutter.mqtt.MessageChannelJobTest.call;
import static flutter.mqtt.MessageChannelJobTest.initChannel;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import app.push.mqtt.MqttChannel;
import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import stubserver.ApiStubServer;

/**
 * The message channel with a broker (a class of its own: the channel is set up once a process).
 * The stand-in names a moquette broker on 127.0.0.1; the channel connects through Paho's
 * MqttAndroidClient and its service, which the host binds. A message that the server publishes to
 * a registered topic reaches the listener, one of another topic doesn't; with the broker stopped
 * the channel falls back to polling.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelMqttJobTest {

    private ApiStubServer server;
    /**
     * A new broker instance comes with each test instance, because JUnit creates the class anew
     * for every test.
     */
    private final Server broker = new Server();

    @Before
    public void startServers() throws Exception {
        server = ApiStubServer.start();
        int port;
        // Binding port 0 makes the OS pick a free port, and the socket is closed at once so the
        // broker can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        // The plain TCP listener is turned off, so the client can reach the broker only over
        // WebSocket on the chosen port.
        config.setProperty("port", "disabled");
        config.setProperty("websocket_port", String.valueOf(port));
        // No persistence means no subscriptions or retained messages are stored on disk between
        // runs.
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(config);
        // From now on the server's broker answer points the channel at this port.
        server.serveBroker(port);
        // the host's part: the client's service, bound as Android would bind it
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric doesn't start services for bindService, so the binder that a set-up
        // MqttService returns is registered for its component and handed to the client when it
        // binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPublishedMessageReachesTheSubscriberOverMqtt() throws Exception {
        String topic = "live/701";
        MqttFlutterPlugin plugin = initChannel(server, topic);
        // start is called only after the channel has fetched the broker address, so it starts with
        // a broker known.
        await(() -> MqttChannel.getInstance().hasBroker());
        call(plugin, "/MQTT/start", null);
        // The messages are published only once the channel is active, since its subscription must
        // exist for delivery.
        await(() -> MqttChannel.getInstance().isActive());

        // The unregistered topic is published first. By the time the later registered message has
        // arrived, this one has had its chance, which gives the assertFalse below its meaning.
        publish("live/702", "{\"topic\":\"live/702\",\"msgid\":\"2001\",\"type\":\"text\",\"content\":\"别的直播间\"}");
        publish(topic, "{\"topic\":\"" + topic + "\",\"msgid\":\"2002\",\"type\":\"text\",\"content\":\"直播开始了\"}");
        await(() -> delivered("topic:" + topic + ",content:直播开始了"));
        assertTrue("not delivered over MQTT", delivered("topic:" + topic + ",content:直播开始了"));
        assertFalse("a topic not registered was delivered", delivered("content:别的直播间"));

        // The message is queued for polling before the broker goes down, so it is waiting once the
        // channel falls back to polling.
        server.add("channel_messages", "{\"topic\":\"" + topic + "\",\"msgid\":\"2003\",\"type\":\"text\",\"content\":\"轮询收到\"}");
        broker.stopServer();
        await(() -> delivered("topic:" + topic + ",content:轮询收到"));
        assertTrue("no polling after the broker stopped", delivered("topic:" + topic + ",content:轮询收到"));
    }

    /** The server's publish, retained so that it reaches a subscription made after it. */
    private void publish(String topic, String json) {
        // Retained messages reach a subscription made after the publish. The last argument is the
        // client id that moquette records for this publish.
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(true).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8)).build(), "stand-in");
    }
}
