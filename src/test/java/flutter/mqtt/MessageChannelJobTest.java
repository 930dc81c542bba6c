/*
 * Drives MqttFlutterPlugin as the Dart side would, through onMethodCall with a JSON string
 * argument, against ApiStubServer, which is started before each test and stopped after it. The
 * test reads the server's queued channel messages and registers the first one's topic plus a
 * private topic named by the second one's type. It then starts the channel and waits until both
 * messages appear in the plugin's log. The static helpers initChannel, await, delivered and call
 * are shared with MessageChannelMqttJobTest: init must run before register, and register before
 * start.
 */
package flutter.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import stubserver.ApiStubServer;

/**
 * The message channel as the Flutter side drives it through MqttFlutterPlugin: init with the
 * channel's endpoints, register a topic, start. The stand-in names no MQTT broker here, so the
 * broker fetch fails and the channel polls; a message of the topic reaches the registered listener,
 * and a private message the subscriber of its type. (MessageChannelMqttJobTest: with a broker.)
 */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelJobTest {

    /**
     * A fresh server is started for each test, so state left by one test can't leak into the next.
     */
    private ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPolledMessageReachesTheSubscriber() throws Exception {
        // state returns the server's queued messages as a JSON array. The test needs at least two
        // entries, and the second must have a type field.
        JsonArray messages = JsonParser.parseString(server.state("channel_messages")).getAsJsonArray();
        JsonObject message = messages.get(0).getAsJsonObject();
        String topic = message.get("topic").getAsString();
        // the private topic carries every private message; a subscriber names its type
        JsonObject notice = messages.get(1).getAsJsonObject();
        // For example, a type of notice gives the topic _private/notice.
        String noticeTopic = "_private/" + notice.get("type").getAsString();
        MqttFlutterPlugin plugin = initChannel(server, topic, noticeTopic);
        // "0" is the plugin's answer for success. An error or a missing method would come back as
        // the text built in call.
        assertEquals("0", call(plugin, "/MQTT/start", null));

        // This is the tail of the plugin's log line for a delivered message, matched by delivered.
        String expected = "topic:" + topic + ",content:" + message.get("content").getAsString();
        String expectedNotice = "topic:" + noticeTopic + ",content:" + notice.get("content").getAsString();
        await(() -> delivered(expected) && delivered(expectedNotice));
        // await returns silently when its time runs out, so these asserts are what actually fail
        // the test.
        assertTrue("not delivered: " + expected, delivered(expected));
        assertTrue("not delivered: " + expectedNotice, delivered(expectedNotice));
        assertEquals("0", call(plugin, "/MQTT/stop", null));
    }

    /** Inits the channel with the stand-in's endpoints as the Dart side does and registers the topics. */
    static MqttFlutterPlugin initChannel(ApiStubServer server, String... topics) {
        MqttFlutterPlugin plugin = new MqttFlutterPlugin();
        // Adding the plugin to a new engine attaches it, which hands it the application context
        // before the first method call.
        new FlutterEngine(RuntimeEnvironment.getApplication()).getPlugins().add(plugin);
        JsonObject init = new JsonObject();
        init.addProperty("loopChannelUrl", server.baseUrl() + "/msgchannel/poll");
        init.addProperty("mqttBrokerUrl", server.baseUrl() + "/msgchannel/broker");
        init.addProperty("mqttHistoryUrl", server.baseUrl() + "/msgchannel/history");
        // nanoTime gives a device id that differs between runs and between the two test classes.
        init.addProperty("deviceId", "device-" + System.nanoTime());
        assertEquals("0", call(plugin, "/MQTT/init", init.toString()));
        for (String topic : topics) {
            // The JSON is built by hand, so a topic that contains a quote would produce invalid
            // JSON.
            assertEquals("0", call(plugin, "/MQTT/register", "{\"topic\":\"" + topic + "\"}"));
        }
        return plugin;
    }

    /** Runs the main looper (and the channel's own threads) until done, 20 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each of the up to 200 rounds advances the main looper's clock by 100 ms and runs the
        // tasks that fall due, then sleeps 50 ms of real time so the channel's own threads can
        // work. That makes 20 s of looper time but only about 10 s of real sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Delivery is read from the plugin's log under the tag SNFlutterMQTT. endsWith lets any prefix
     * come before the topic and content, and one matching line anywhere in the log is enough.
     */
    static boolean delivered(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SNFlutterMQTT")) {
            if (item.msg.endsWith(text)) return true;
        }
        return false;
    }

    /** A call from the Dart side; returns what the plugin answered. */
    static Object call(MqttFlutterPlugin plugin, String method, String json) {
        List<Object> answer = new ArrayList<>();
        // The arguments are a map holding the JSON under "json", or null when there is none, as
        // for start and stop.
        plugin.onMethodCall(new MethodCall(method, json == null ? null : Collections.singletonMap("json", json)),
                new MethodChannel.Result() {
                    public void success(Object result) {
                        answer.add(result);
                    }

                    public void error(String code, String message, Object details) {
                        // Errors are turned into text, so an assertEquals against "0" prints the
                        // code and message when it fails.
                        answer.add("error " + code + ": " + message);
                    }

                    public void notImplemented() {
                        answer.add("not implemented");
                    }
                });
        // Running the main looper delivers any answer the plugin posted there before the answer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null when the plugin has not answered by now, and any later answers are
        // ignored.
        return answer.isEmpty() ? null : answer.get(0);
    }
}
