/*
 * Stand-in for the message channel's polling endpoint (app.push.loop.TopicRequester, the "LOOP"
 * channel): for each polled "topic:maxId" it answers the topic's messages of the state's
 * "channel_messages" with a greater id, and the next polling and MQTT-retry intervals. There is no
 * MQTT broker here: the broker endpoint is not served, so the channel falls back to polling.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class ChannelHandler implements ApiStubServer.Handler {

    static final String POLL = "/msgchannel/poll";

    @Override
    public Object answer(ApiStubServer.Call c) {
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
}
