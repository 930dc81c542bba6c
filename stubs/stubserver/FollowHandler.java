/*
 * Stand-in for the Following and circles tabs' endpoints: the articles of the users one follows (paged by
 * time marks), the users one follows with their newest article, following several at once, the people
 * recommended to follow with the signed-in user's follow state (the square's other kinds are
 * DiscoverHandler's), the circles one has
 * joined and those recommended (the others, paged by page number). Follows and circles are the seed's.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class FollowHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/user/feed_list.php": return feed(c);
            case "/api/theme/get_my_attention_user.php": return followed(c);
            case "/api/user/attention_muti.php": return followAll(c);
            case "/api/cms/get_recommend_square_list.php": return "1".equals(c.param("type")) ? people(c) : null;
            case "/api/circle/my_join_circle_list.php": return circles(c, true, str(c.login(), "uid"));
            case "/api/circle/recommend_circle_list.php": return circles(c, false, str(c.user(), "uid"));
            default: return null;
        }
    }

    /** Newest first; "up" is a refresh (the newest), "down" loads those older than the mark. */
    private static JsonObject feed(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        long mark = c.number("mark", 0);
        boolean older = "down".equals(c.param("action")) && mark > 0;
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject a : DiscoverHandler.articles(c, null)) {
            if (page.size() < c.number("size", 10) && c.server.count("follows", "uid", uid, "blog_uid", str(a, "blog_uid")) > 0
                    && (!older || a.get("time").getAsLong() < mark)) page.add(a);
        }
        return DiscoverHandler.feed(c, page);
    }

    /** The users that blog_uid follows, each with its newest article; "down" goes on after the mark (a count). */
    private static JsonObject followed(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        c.login();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("follows")) {
            JsonObject user = c.server.find("users", "uid", str(e.getAsJsonObject(), "blog_uid"));
            if (user == null || !str(e.getAsJsonObject(), "uid").equals(c.param("blog_uid"))) continue;
            JsonObject item = obj("blog_uid", str(user, "uid"), "user_nick", str(user, "user_nick"), "user_pic", str(user, "user_pic"));
            for (JsonObject a : DiscoverHandler.articles(c, null)) {
                if (!str(a, "blog_uid").equals(str(user, "uid"))) continue;
                item.addProperty("article_id", str(a, "article_id"));
                item.addProperty("article_title", str(a, "article_title"));
                break;
            }
            all.add(item);
        }
        int from = "down".equals(c.param("action")) ? (int) Math.min(c.number("mark", 0), all.size()) : 0;
        JsonArray page = new JsonArray();
        for (JsonObject u : all.subList(from, Math.min(from + (int) c.number("size", 10), all.size()))) page.add(u);
        return ApiStubServer.ok(obj("attention_count", all.size(), "attention_list", page, "startMark", from,
                "endMark", from + page.size()));
    }

    /** Follows each of the comma-separated ids: users (type 1), themes (2) or serials (3). */
    private static JsonObject followAll(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String field = "1".equals(c.param("type")) ? "blog_uid" : "2".equals(c.param("type")) ? "theme_id" : "serial_id";
        for (String id : c.param("ids").split(",")) {
            if (!id.isEmpty() && c.server.count("follows", "uid", uid, field, id) == 0) c.server.list("follows").add(obj("uid", uid, field, id));
        }
        return ApiStubServer.ok(new com.google.gson.JsonPrimitive(""));
    }

    /** Everyone but the signed-in user, most followed first, with whether that user follows them. */
    private static JsonObject people(ApiStubServer.Call c) {
        JsonObject me = c.user();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("users")) {
            String uid = str(e.getAsJsonObject(), "uid");
            if (me != null && uid.equals(str(me, "uid"))) continue;
            all.add(obj("uid", uid, "nickname", str(e.getAsJsonObject(), "user_nick"), "userpic", str(e.getAsJsonObject(), "user_pic"),
                    "fans_num", c.server.count("follows", "blog_uid", uid), "article_count", c.server.count("articles", "blog_uid", uid),
                    "is_attention", me != null && c.server.count("follows", "blog_uid", uid, "uid", str(me, "uid")) > 0 ? 1 : 0));
        }
        all.sort((x, y) -> y.get("fans_num").getAsInt() - x.get("fans_num").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject u : all.subList(0, Math.min(all.size(), (int) c.number("size", 15)))) list.add(u);
        return ApiStubServer.ok(obj("count", list.size(), "list", list, "startMark", 0, "endMark", list.size()));
    }

    /** The circles the user has joined, or the others, page "mark" (from 1) of "size". */
    private static JsonObject circles(ApiStubServer.Call c, boolean joined, String uid) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("circles")) {
            JsonObject circle = e.getAsJsonObject();
            JsonArray members = new JsonArray();
            for (JsonElement m : circle.getAsJsonArray("members")) {
                members.add(obj("member_uid", m.getAsString(), "member_uid_pic", str(c.server.find("users", "uid", m.getAsString()), "user_pic")));
            }
            boolean member = circle.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(uid));
            if (member != joined) continue;
            all.add(obj("circle_id", str(circle, "circle_id"), "id", str(circle, "circle_id"), "circle_name", str(circle, "circle_name"),
                    "circle_desc", str(circle, "circle_desc"), "circle_pic", str(circle, "circle_pic"), "is_join", member ? "1" : "0",
                    "member_count", String.valueOf(members.size()), "article_count", "0", "members_uid", members));
        }
        int size = (int) Math.max(1, c.number("size", 10));
        int from = joined ? 0 : (int) Math.min((Math.max(1, c.number("mark", 1)) - 1) * size, all.size());
        JsonArray page = new JsonArray();
        for (JsonObject circle : all.subList(from, joined ? all.size() : Math.min(from + size, all.size()))) page.add(circle);
        return ApiStubServer.ok(obj("circle_list", page));
    }
}
