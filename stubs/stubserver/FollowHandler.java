/*
 * Stand-in for the Following and circles tabs' endpoints: the articles of the users one follows (paged by
 * time marks) and which of them the signed-in user likes, the users and the themes one follows with their
 * newest article, the themes one follows as the follow and contribute lists show them, all the users one follows
 * with their standing in a theme (the admin picker), following several at once, the recommend square (people,
 * themes by followers, serials by followers; past the end, no data) with the signed-in user's
 * follow state, the circles one has joined and those recommended (the others, paged by page number). Follows and circles are the seed's.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

/**
 * Routes each request by its path to a static method, or returns null for a path it does not
 * serve. Each method reads the shared seed lists on c.server (follows, users, articles, themes,
 * serials and circles) and builds its JSON answer from them. Only followAll writes: it appends to
 * follows, and the feed, the followed lists and the square's follow flags show that from the next
 * call on. Most routes call c.login() first, while the square and the recommended circles read
 * c.user() instead.
 */
class FollowHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/user/feed_list.php": return feed(c);
            case "/api/theme/get_my_attention_user.php": return followed(c);
            case "/api/user/attention_list_all.php": return candidates(c);
            case "/api/user/attention_muti.php": return followAll(c);
            case "/api/user/check_like_article.php": return likes(c);
            case "/api/theme/get_user_attention_theme.php": return followedThemes(c);
            case "/api/theme/get_user_attention_theme_detail.php": return followedThemeRows(c);
            case "/api/cms/get_recommend_square_list.php": return "1".equals(c.param("type")) ? people(c)
                    : "3".equals(c.param("type")) ? serials(c) : themes(c);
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
        JsonObject feed = DiscoverHandler.feed(c, page);
        // the like state is not in this feed: the app asks check_like_article for it
        for (JsonElement item : feed.getAsJsonObject("data").getAsJsonArray("feed_list")) item.getAsJsonObject().remove("is_like");
        return feed;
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
        return markPage(c, all, "attention_count", "attention_list", u -> u);
    }

    /** All the users that blog_uid follows, as the admin picker lists them: admin_status in the theme channel_id (ThemeHandler). */
    private static JsonObject candidates(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        c.login();
        JsonObject theme = c.server.find("themes", "theme_id", c.param("channel_id"));
        JsonArray list = new JsonArray();
        for (String uid : AccountHandler.following(c.server, c.param("blog_uid"), "blog_uid")) {
            JsonObject user = c.server.find("users", "uid", uid);
            if (user != null) list.add(obj("blog_uid", uid, "user_nick", str(user, "user_nick"), "user_pic", str(user, "user_pic"),
                    "admin_status", ThemeHandler.adminStatus(c.server, theme, uid)));
        }
        return ApiStubServer.ok(obj("attention_count", list.size(), "attention_list", list));
    }

    /** Whether the signed-in user likes each of the comma-separated articles, in their order. */
    private static JsonObject likes(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonArray list = new JsonArray();
        for (String id : c.param("article_id").split(",")) {
            list.add(obj("article_id", id, "article_is_like", c.server.count("likes", "article_id", id, "uid", uid) > 0 ? 1 : 0));
        }
        return obj("code", "0", "msg", "", "data", obj("article_is_like", list));
    }

    /** The themes subscribe_uid follows, the newest article first; "down" goes on after the mark (a count). */
    private static JsonObject followedThemes(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        c.login();
        List<JsonObject> all = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        for (String id : AccountHandler.following(c.server, c.param("subscribe_uid"), "theme_id")) {
            JsonObject theme = c.server.find("themes", "theme_id", id);
            if (theme == null) continue;
            JsonObject item = obj("channel_id", id, "channel_name", str(theme, "theme_name"), "channel_uid", str(theme, "create_uid"),
                    "channel_pic", str(theme, "theme_pic"));
            long time = 0;
            for (JsonObject a : DiscoverHandler.articles(c, null)) {
                if (!id.equals(str(a, "theme_id"))) continue;
                time = a.get("time").getAsLong();
                item.addProperty("channel_latest_article_id", str(a, "article_id"));
                item.addProperty("channel_latest_article_title", str(a, "article_title"));
                item.addProperty("channel_latest_article_pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000)));
                break;
            }
            int at = 0;
            while (at < times.size() && times.get(at) >= time) at++;
            all.add(at, item);
            times.add(at, time);
        }
        return markPage(c, all, "count", "theme_info", t -> t);
    }

    /** The page of all that size asks for from the mark (a count) where "down" goes on, with the count and both marks. */
    static JsonObject markPage(ApiStubServer.Call c, List<JsonObject> all, String count, String key, Function<JsonObject, JsonObject> row) {
        int from = "down".equals(c.param("action")) ? (int) Math.min(c.number("mark", 0), all.size()) : 0;
        JsonArray page = new JsonArray();
        for (JsonObject o : all.subList(from, Math.min(from + (int) c.number("size", 10), all.size()))) page.add(row.apply(o));
        return ApiStubServer.ok(obj(count, all.size(), key, page, "startMark", from, "endMark", from + page.size()));
    }

    /**
     * The themes subscribe_uid follows, the latest followed first, with their creator and counts and whether the signed-in
     * user follows each, and article_id's state in each; "down" goes on after the mark (a count).
     */
    private static JsonObject followedThemeRows(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        ApiStubServer s = c.server;
        String uid = str(c.login(), "uid");
        List<JsonObject> all = new ArrayList<>();
        for (String id : AccountHandler.following(s, c.param("subscribe_uid"), "theme_id")) {
            JsonObject t = s.find("themes", "theme_id", id);
            if (t != null) all.add(0, t);
        }
        return markPage(c, all, "count", "theme_info", t -> {
            String id = str(t, "theme_id");
            return obj("channel_id", id, "id", id, "channel_name", str(t, "theme_name"), "channel_uid", str(t, "create_uid"),
                    "channel_pic", str(t, "theme_pic"), "create_uid", str(t, "create_uid"),
                    "create_nick", str(s.find("users", "uid", str(t, "create_uid")), "user_nick"), "status", 1,
                    "blog_count", s.count("articles", "theme_id", id), "focus_count", s.count("follows", "theme_id", id),
                    "is_focus", s.count("follows", "theme_id", id, "uid", uid),
                    "is_include", ThemeHandler.included(s, c.param("article_id"), id));
        });
    }

    /** Follows each of the comma-separated ids: users (type 1), themes (2) or serials (3). */
    private static JsonObject followAll(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String field = "1".equals(c.param("type")) ? "blog_uid" : "2".equals(c.param("type")) ? "theme_id" : "serial_id";
        for (String id : c.param("ids").split(",")) {
            id = id.substring(id.indexOf(':') + 1); // a serial is named "blog_uid:class_id"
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

    /** The square's themes (type 2, and 4 paged): by followers, and whether the signed-in user follows each. */
    private static JsonObject themes(ApiStubServer.Call c) {
        ApiStubServer s = c.server;
        JsonObject user = c.user();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("themes")) {
            JsonObject t = e.getAsJsonObject();
            String id = str(t, "theme_id");
            all.add(obj("theme_id", id, "theme_name", str(t, "theme_name"), "theme_pic", str(t, "theme_pic"),
                    "theme_desc", str(t, "theme_desc"), "tag_name", str(t, "tag_name"), "fans_num", s.count("follows", "theme_id", id),
                    "is_focus", user != null && s.count("follows", "theme_id", id, "uid", str(user, "uid")) > 0 ? 1 : 0));
        }
        return square(c, all, "fans_num");
    }

    /** The square's serials (type 3): by followers, and whether the signed-in user follows each. */
    private static JsonObject serials(ApiStubServer.Call c) {
        ApiStubServer s = c.server;
        String uid = str(c.user(), "uid");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("serials")) {
            JsonObject serial = e.getAsJsonObject();
            String id = str(serial, "id");
            all.add(obj("class_id", id, "blog_uid", str(serial, "blog_uid"), "serial_title", str(serial, "serial_title"),
                    "serial_pic", str(serial, "serial_pic"), "serial_description", str(serial, "serial_description"),
                    "tag_id", str(serial, "tag_id"), "tag_name", str(s.find("channels", "tag_id", str(serial, "tag_id")), "tag_name"),
                    "serial_attention_count", s.count("follows", "serial_id", id), "serial_readers_number", str(serial, "readers"),
                    "is_attention", s.count("follows", "serial_id", id, "uid", uid) > 0 ? 1 : 0));
        }
        return square(c, all, "serial_attention_count");
    }

    /** Most followed first (the count under that name), page "page" (from 1) of "size"; past the end, no data. */
    private static JsonObject square(ApiStubServer.Call c, List<JsonObject> all, String count) {
        all.sort((x, y) -> y.get(count).getAsInt() - x.get(count).getAsInt());
        int size = (int) Math.max(1, c.number("size", 15));
        int from = (int) (Math.max(1, c.number("page", 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (JsonObject t : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) page.add(t);
        return ApiStubServer.ok(from > 0 && page.size() == 0 ? null : obj("count", page.size(), "list", page, "startMark", from,
                "endMark", from + page.size()));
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
