/*
 * Stand-in for the app's own report endpoints: the error beacon (ErrorReportApi, sent for every failed
 * or refused call) and the daily-active ping (DauApi). Each report is kept in the state's "reports".
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class StatsHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        if (!c.path.equals("/l.gif") && !c.path.equals("/util/client_dau.json")) return null;
        JsonObject report = ApiStubServer.obj("path", c.path);
        for (Map.Entry<String, String> param : c.params.entrySet()) report.addProperty(param.getKey(), param.getValue());
        c.server.list("reports").add(report);
        return ApiStubServer.ok(new JsonPrimitive(c.server.list("reports").size()));
    }
}
