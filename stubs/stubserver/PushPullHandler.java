/*
 * Stand-in for the push SDK's HTTP pull (HttpPushTask, /2/push/sc_get_msgs on the API host): a
 * multipart form names the device (gdid) and the app (appid); the answer carries the app's messages
 * of the state's "push_messages" that this device has not pulled yet (each kept in "push_pulled"),
 * their data as the app's URL-encoded JSON (the message as kept, its msgid aside: appid, mps, extra),
 * and tells the SDK to keep both the socket and the pull.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class PushPullHandler implements ApiStubServer.Handler {

    private static final Pattern FIELD = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n([^\r]*)\r\n");

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        if (!c.path.equals("/2/push/sc_get_msgs")) return null;
        Map<String, String> form = new HashMap<>();
        try {
            Matcher m = FIELD.matcher(new String(c.body, StandardCharsets.UTF_8));
            while (m.find()) form.put(URLDecoder.decode(m.group(1), "UTF-8"), URLDecoder.decode(m.group(2), "UTF-8"));
            String gdid = form.getOrDefault("gdid", "");
            if (gdid.isEmpty()) throw new ApiStubServer.Refusal("1", "no device");
            JsonArray msgs = new JsonArray();
            for (JsonElement e : c.server.list("push_messages")) {
                JsonObject p = e.getAsJsonObject();
                if (!str(p, "appid").equals(form.get("appid")) || c.server.count("push_pulled", "gdid", gdid, "msgid", str(p, "msgid")) > 0) continue;
                JsonObject data = p.deepCopy();
                data.remove("msgid");
                msgs.add(obj("msgid", str(p, "msgid"), "msgdata", URLEncoder.encode(data.toString(), "UTF-8"), "feedback", 0));
                c.server.list("push_pulled").add(obj("gdid", gdid, "msgid", str(p, "msgid")));
            }
            return obj("result", 0, "code", 0, "msg", "", "reconnect_wait", 300, "connect_type", 2, "msgs", msgs);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
