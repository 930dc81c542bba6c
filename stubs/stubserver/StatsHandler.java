/*
 * Stand-in for the app's own report endpoints: the error beacon (ErrorReportApi, sent for every failed
 * or refused call) and the daily-active ping (DauApi). Each report is kept in the state's "reports".
 * Also for the statistics SDKs' collectors: SIMA's /mba and /mrt.gif (JSON, Base64 of gzip unless in
 * debug mode; each event of "_ep" kept in "sima"), and the stats store's /mstat and crash store's
 * /minfo (gzip JSON; its body's events kept in "stats", its crashes in "crashes").
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class StatsHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        if (c.path.equals("/mba") || c.path.equals("/mrt.gif")) {
            String text = new String(c.body, StandardCharsets.UTF_8).trim();
            JsonObject upload = JsonParser.parseString(text.startsWith("{") ? text : gunzip(Base64.getMimeDecoder().decode(text))).getAsJsonObject();
            for (JsonElement event : upload.getAsJsonArray("_ep")) c.server.list("sima").add(event);
            return ApiStubServer.ok(new JsonPrimitive(c.server.list("sima").size()));
        }
        if (c.path.equals("/mstat") || c.path.equals("/minfo")) {
            JsonObject body = JsonParser.parseString(gunzip(c.body)).getAsJsonObject().getAsJsonObject("body");
            String name = c.path.equals("/mstat") ? "event" : "crash";
            if (body.has(name)) c.server.list(c.path.equals("/mstat") ? "stats" : "crashes").addAll(body.getAsJsonArray(name));
            return ApiStubServer.ok(null);
        }
        if (!c.path.equals("/l.gif") && !c.path.equals("/util/client_dau.json")) return null;
        JsonObject report = ApiStubServer.obj("path", c.path);
        for (Map.Entry<String, String> param : c.params.entrySet()) report.addProperty(param.getKey(), param.getValue());
        c.server.list("reports").add(report);
        return ApiStubServer.ok(new JsonPrimitive(c.server.list("reports").size()));
    }

    private static String gunzip(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("not gzip: " + e);
        }
    }
}
