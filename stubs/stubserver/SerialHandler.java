/*
 * Stand-in for the serial endpoints: a serial's detail (author, counts, newest article and the
 * signed-in reader's follow), its articles paged by an offset mark in either order, following and
 * unfollowing (answered with code "0" as the app reads it), the signed-in user's followed serials, and
 * the classification (the channels that have serials) with each class's serials.
 * A serial's articles are those whose serial_id names it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class SerialHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/serial/get_serial_detail.php": return ApiStubServer.ok(detail(c, serial(c, c.param("class_id"))));
            case "/api/serial/get_serial_article_list.php": return articles(c, serial(c, c.param("class_id")));
            case "/api/serial/add_del_my_attention_serial_list.php": return follow(c);
            case "/api/serial/my_attention_serial_list.php": return followed(c);
            case "/api/serial/get_serial_class.php": return classes(c);
            case "/api/serial/get_class_children_list.php": return byClass(c);
            default: return null;
        }
    }

    private static JsonObject serial(ApiStubServer.Call c, String id) throws ApiStubServer.Refusal {
        JsonObject s = c.server.find("serials", "id", id);
        if (s == null) throw new ApiStubServer.Refusal("A00004", "专栏不存在");
        return s;
    }

    /** The serial's articles, oldest first. */
    private static List<JsonObject> articleList(ApiStubServer.Call c, JsonObject serial) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("articles")) {
            if (str(serial, "id").equals(str(e.getAsJsonObject(), "serial_id"))) all.add(e.getAsJsonObject());
        }
        all.sort((x, y) -> Long.compare(x.get("time").getAsLong(), y.get("time").getAsLong()));
        return all;
    }

    private static String date(JsonObject a) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.get("time").getAsLong() * 1000));
    }

    /** A SerialDetail. */
    private static JsonObject detail(ApiStubServer.Call c, JsonObject s) {
        String id = str(s, "id");
        List<JsonObject> all = articleList(c, s);
        JsonObject newest = all.isEmpty() ? new JsonObject() : all.get(all.size() - 1);
        JsonObject channel = c.server.find("channels", "tag_id", str(s, "tag_id"));
        return obj("blog_uid", str(s, "blog_uid"), "class_id", id, "serial_title", str(s, "serial_title"),
                "serial_pic", str(s, "serial_pic"), "serial_description", str(s, "serial_description"),
                "serial_author_nick", str(c.server.find("users", "uid", str(s, "blog_uid")), "user_nick"),
                "serial_readers_number", s.get("readers"), "serial_attention_number", c.server.count("follows", "serial_id", id),
                "login_uid_is_attention", c.server.count("follows", "serial_id", id, "uid", str(c.user(), "uid")),
                "serial_sort", 1, "serial_is_finished", 1, "serial_check_status", 1, "tag_id", str(s, "tag_id"),
                "tag_name", str(channel, "tag_name"), "article_info", obj("article_id", str(newest, "article_id"),
                        "article_title", str(newest, "article_title"), "article_pubdate", newest.has("time") ? date(newest) : ""));
    }

    /** A page of "size" articles from offset "mark", oldest first for sort 1, newest first otherwise. */
    private static JsonObject articles(ApiStubServer.Call c, JsonObject s) {
        List<JsonObject> all = articleList(c, s);
        if (!"1".equals(c.param("sort"))) java.util.Collections.reverse(all);
        int from = (int) Math.min(all.size(), c.number("mark", 0));
        int to = (int) Math.min(all.size(), from + Math.max(1, c.number("size", 20)));
        JsonArray list = new JsonArray();
        for (JsonObject a : all.subList(from, to)) {
            list.add(obj("article_id", str(a, "article_id"), "article_title", str(a, "article_title"), "article_pubdate", date(a)));
        }
        return ApiStubServer.ok(obj("blog_uid", str(s, "blog_uid"), "class_id", str(s, "id"), "article_count",
                String.valueOf(all.size()), "startMark", from, "endMark", to, "sort", c.param("sort"), "article_list", list));
    }

    /** The classification: one titled group whose labels are the channels that have serials. */
    private static JsonObject classes(ApiStubServer.Call c) {
        JsonArray labels = new JsonArray();
        for (JsonElement e : c.server.list("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (c.server.count("serials", "tag_id", str(ch, "tag_id")) > 0) {
                labels.add(obj("id", str(ch, "tag_id"), "name", str(ch, "tag_name"), "is_title", false));
            }
        }
        JsonArray all = new JsonArray();
        all.add(obj("id", "0", "name", "分类", "is_title", true, "children", labels));
        return ApiStubServer.ok(obj("all_class_label", all));
    }

    /** The serials of the class tag_id, a page of "size" from offset "mark". */
    private static JsonObject byClass(ApiStubServer.Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("serials")) {
            if (c.param("tag_id").equals(str(e.getAsJsonObject(), "tag_id"))) all.add(e.getAsJsonObject());
        }
        int from = "up".equals(c.param("action")) ? 0 : (int) Math.min(all.size(), c.number("mark", 0));
        int to = (int) Math.min(all.size(), from + Math.max(1, c.number("size", 20)));
        JsonArray list = new JsonArray();
        for (JsonObject s : all.subList(from, to)) {
            JsonObject author = c.server.find("users", "uid", str(s, "blog_uid"));
            list.add(obj("blog_uid", str(s, "blog_uid"), "class_id", str(s, "id"), "serial_title", str(s, "serial_title"),
                    "serial_pic", str(s, "serial_pic"), "user_pic", str(author, "user_pic"),
                    "serial_author_nick", str(author, "user_nick"), "serial_readers_number", str(s, "readers")));
        }
        return ApiStubServer.ok(obj("tag_id", c.param("tag_id"), "startMark", from, "endMark", to, "serial_list", list));
    }

    /** type 1 follows, 2 unfollows. */
    private static JsonObject follow(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(serial(c, c.param("class_id")), "id");
        ArticleHandler.remove(c.server.list("follows"), "serial_id", id, "uid", uid);
        if ("1".equals(c.param("type"))) c.server.list("follows").add(obj("uid", uid, "serial_id", id));
        return obj("code", "0", "msg", "", "data", obj("class_id", id));
    }

    /** The serials that blog_uid (else the signed-in user) follows, newest follow first. */
    private static JsonObject followed(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = c.param("blog_uid").isEmpty() ? str(c.login(), "uid") : c.param("blog_uid");
        JsonArray list = new JsonArray();
        for (JsonElement e : c.server.list("follows")) {
            JsonObject f = e.getAsJsonObject(), s = c.server.find("serials", "id", str(f, "serial_id"));
            if (!uid.equals(str(f, "uid")) || s == null) continue;
            list.add(obj("blog_uid", str(s, "blog_uid"), "class_id", str(s, "id"), "serial_title", str(s, "serial_title"),
                    "serial_pic", str(s, "serial_pic"), "article_count", articleList(c, s).size(), "is_attention", 1,
                    "attention_count", c.server.count("follows", "serial_id", str(s, "id")),
                    "user_nick", str(c.server.find("users", "uid", str(s, "blog_uid")), "user_nick")));
        }
        return ApiStubServer.ok(obj("serial_list", list, "startMark", 0, "endMark", 0));
    }
}
