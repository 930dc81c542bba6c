/*
 * Stand-in for the message channel's server: the polling endpoint (app.push.loop.TopicRequester,
 * the "LOOP" channel) answers for each polled "topic:maxId" the topic's messages of the state's
 * "channel_messages" with a greater id, and the next polling and MQTT-retry intervals; the history
 * endpoint (app.history.HistoryRequest) a topic's messages past the client's cursors; the broker
 * endpoint (app.push.mqtt.BrokerRequester) names the MQTT broker that ApiStubServer.serveBroker was
 * given (none: not served, and the channel polls). The broker is a served one (moquette, which the
 * tests start); front() stands before its WebSocket port, since the client's handshake carries the
 * device in its query and the broker takes only the bare path.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class ChannelHandler implements ApiStubServer.Handler {

    static final String POLL = "/msgchannel/poll";
    static final String BROKER = "/msgchannel/broker";
    static final String HISTORY = "/msgchannel/history";

    @Override
    public Object answer(ApiStubServer.Call c) {
        if (c.path.equals(BROKER) && c.server.brokerFront != null) {
            String broker = "127.0.0.1:" + c.server.brokerFront.getLocalPort();
            return obj("code", 0, "msg", "", "data", obj("broker", broker, "protocol", "ws", "keepAliveInterval", "0"));
        }
        if (c.path.equals(HISTORY)) return history(c);
        if (!c.path.equals(POLL)) return null;
        JsonArray polling = new JsonArray();
        for (String topicAndMax : c.param("topics").split(",")) {
            int colon = topicAndMax.lastIndexOf(':');
            if (colon <= 0) continue;
            String topic = topicAndMax.substring(0, colon);
            long max = Long.parseLong(topicAndMax.substring(colon + 1).isEmpty() ? "0" : topicAndMax.substring(colon + 1));
            JsonArray msgs = new JsonArray();
            long newest = max;
            for (JsonElement e : c.server.list("channel_messages")) {
                JsonObject m = e.getAsJsonObject();
                long id = Long.parseLong(str(m, "msgid"));
                if (topic.equals(str(m, "topic")) && id > max) {
                    msgs.add(m);
                    newest = Math.max(newest, id);
                }
            }
            polling.add(obj("topic", topic, "maxMsgId", String.valueOf(newest), "msgs", msgs));
        }
        return obj("code", 0, "msg", "", "time", String.valueOf(System.currentTimeMillis() / 1000),
                "data", obj("nextPollingInterval", "30", "nextSocketInterval", "600", "pollingInfo", polling));
    }

    /** The topic's messages past the cursor of their priority, oldest first, and the newest id. */
    private static JsonObject history(ApiStubServer.Call c) {
        String topic = c.param("topic");
        JsonArray msgs = new JsonArray();
        long newest = 0;
        for (JsonElement e : c.server.list("channel_messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!topic.equals(str(m, "topic"))) continue;
            long id = Long.parseLong(str(m, "msgid"));
            newest = Math.max(newest, id);
            String pritype = str(m, "pritype");
            String cursor = "2".equals(pritype) ? "msgid4weiboUid" : "3".equals(pritype) ? "msgid4authUid" : "msgid4deviceId";
            if (id > c.number(cursor, -1) && msgs.size() < c.number("size", 200)) msgs.add(m);
        }
        return obj("code", 0, "msg", "", "data", obj("historyInfo",
                obj("topic", topic, "mockCurrentMsgId", String.valueOf(newest), "msgs", msgs)));
    }

    /** Opens the front on a free port of 127.0.0.1: each connection goes on to the broker's port. */
    static ServerSocket front(int brokerPort) throws IOException {
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!front.isClosed()) {
                try {
                    Socket app = front.accept();
                    try {
                        Socket broker = new Socket("127.0.0.1", brokerPort);
                        // the request line "GET /mqtt?deviceId=... HTTP/1.1" goes on without its query
                        ByteArrayOutputStream line = new ByteArrayOutputStream();
                        InputStream in = app.getInputStream();
                        for (int b; (b = in.read()) >= 0 && b != '\n'; ) line.write(b);
                        String request = line.toString("UTF-8").replaceFirst("\\?\\S*", "") + "\n";
                        broker.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                        pipe(in, broker.getOutputStream());
                        pipe(broker.getInputStream(), app.getOutputStream());
                    } catch (IOException refused) {
                        app.close(); // the broker is stopped: the connection ends here
                    }
                } catch (IOException closed) {
                    // the front was closed
                }
            }
        });
        return front;
    }

    /** Copies until either side closes, then closes both. */
    private static void pipe(InputStream in, OutputStream out) {
        daemon(() -> {
            try (InputStream i = in; OutputStream o = out) {
                i.transferTo(o);
            } catch (IOException closed) {
                // the other side went away
            }
        });
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run, "broker-front");
        t.setDaemon(true);
        t.start();
    }
}
