/*
 * Stand-in for the serial endpoints: a serial's detail (author, counts, newest article and the
 * signed-in reader's follow), its articles paged by an offset mark in either order, following and
 * unfollowing, the signed-in user's followed serials (paged as the other followed lists, FollowHandler.markPage), and
 * the classification (the channels that have serials) with each class's serials; the newest and the
 * most read reviewed serials, an article's serial with its neighbours; applying for a serial made of
 * one of the user's article classes (it waits for review), editing it, filing an own article in it or
 * taking it out, and the user's serials with whether an article's class is one of them.
 * A serial is an article class: its articles are those whose class (ArticleHandler.classId) names it.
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

    /** How many times a serial's title may be changed. */
    private static final int TITLE_EDITS = 3;

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/serial/get_serial_detail.php": return ApiStubServer.ok(detail(c, serial(c, c.param("class_id"))));
            case "/api/serial/get_serial_article_list.php": return articles(c, serial(c, c.param("class_id")));
            case "/api/serial/add_del_my_attention_serial_list.php": return follow(c);
            case "/api/serial/my_attention_serial_list.php": return followed(c);
            case "/api/serial/get_serial_class.php": return classes(c);
            case "/api/serial/get_class_children_list.php": return byClass(c);
            case "/api/serial/get_serial_list_by_recent.php": return recent(c);
            case "/api/serial/get_serial_hot_list.php": return hot(c);
            case "/api/article/get_serial_article_info_next_prev.php": return nav(c);
            case "/api/serial/my_serial_apply.php": return apply(c);
            case "/api/serial/my_serial_edit.php": return edit(c);
            case "/api/serial/add_del_article_to_serial_list.php": return include(c);
            case "/api/serial/my_serial_list.php": return mine(c);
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
            if (str(serial, "id").equals(ArticleHandler.classId(e.getAsJsonObject()))) all.add(e.getAsJsonObject());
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
                "serial_sort", field(s, "sort", "1"), "serial_is_finished", field(s, "finished", "1"),
                "serial_check_status", field(s, "check", "1"), "serial_update_surplus_count", TITLE_EDITS - titleEdits(s),
                "tag_id", str(s, "tag_id"),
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

    /** The stored value, or the fallback for a serial that never set it (the seed's). */
    private static String field(JsonObject s, String name, String fallback) {
        return str(s, name).isEmpty() ? fallback : str(s, name);
    }

    private static int titleEdits(JsonObject s) {
        return Integer.parseInt(field(s, "title_edits", "0"));
    }

    /** The serials that passed review, in the given order. */
    private static List<JsonObject> reviewed(ApiStubServer.Call c, java.util.Comparator<JsonObject> order) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("serials")) {
            if ("1".equals(field(e.getAsJsonObject(), "check", "1"))) all.add(e.getAsJsonObject());
        }
        all.sort(order);
        return all;
    }

    /** The newest reviewed serials (by the time they passed), a page of "size" from offset "mark". */
    private static JsonObject recent(ApiStubServer.Call c) {
        List<JsonObject> all = reviewed(c, (x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        int from = "up".equals(c.param("action")) ? 0 : (int) Math.min(all.size(), c.number("mark", 0));
        int to = (int) Math.min(all.size(), from + Math.max(1, c.number("size", 15)));
        JsonArray list = new JsonArray();
        for (JsonObject s : all.subList(from, to)) {
            list.add(obj("blog_uid", str(s, "blog_uid"), "class_id", str(s, "id"), "serial_title", str(s, "serial_title"),
                    "serial_pic", str(s, "serial_pic"), "tag_id", str(s, "tag_id"),
                    "tag_name", str(c.server.find("channels", "tag_id", str(s, "tag_id")), "tag_name"), "audit_pass_time", date(s)));
        }
        return ApiStubServer.ok(obj("startMark", from, "endMark", to, "serial_list", list));
    }

    /** The reviewed serials, most read first, with the signed-in reader's follow. */
    private static JsonObject hot(ApiStubServer.Call c) {
        JsonArray list = new JsonArray();
        String uid = str(c.user(), "uid");
        for (JsonObject s : reviewed(c, (x, y) -> Long.compare(y.get("readers").getAsLong(), x.get("readers").getAsLong()))) {
            String id = str(s, "id");
            list.add(obj("blog_uid", str(s, "blog_uid"), "class_id", id, "serial_title", str(s, "serial_title"),
                    "serial_pic", str(s, "serial_pic"), "serial_description", str(s, "serial_description"),
                    "serial_author_nick", str(c.server.find("users", "uid", str(s, "blog_uid")), "user_nick"),
                    "serial_readers_number", s.get("readers"), "serial_attention_count", c.server.count("follows", "serial_id", id),
                    "tag_id", str(s, "tag_id"), "tag_name", str(c.server.find("channels", "tag_id", str(s, "tag_id")), "tag_name"),
                    "is_attention", c.server.count("follows", "serial_id", id, "uid", uid)));
        }
        return ApiStubServer.ok(obj("list", list));
    }

    /** The serial of an article, with its articles before and after it (code "0" as the app reads it); no data for an article in none. */
    private static JsonObject nav(ApiStubServer.Call c) {
        JsonObject a = c.server.find("articles", "article_id", c.param("article_id"));
        JsonObject s = a == null ? null : c.server.find("serials", "id", ArticleHandler.classId(a));
        if (s == null) return obj("code", "0", "msg", "");
        List<JsonObject> all = articleList(c, s);
        int at = all.indexOf(a);
        JsonObject data = obj("serial_attribute", 1, "blog_uid", str(s, "blog_uid"), "class_id", str(s, "id"),
                "serial_title", str(s, "serial_title"), "article_count", all.size());
        if (at > 0) data.add("prev", navItem(all.get(at - 1)));
        if (at < all.size() - 1) data.add("next", navItem(all.get(at + 1)));
        return obj("code", "0", "msg", "", "data", data);
    }

    private static JsonObject navItem(JsonObject a) {
        return obj("article_id", str(a, "article_id"), "article_title", str(a, "article_title"), "article_pubdate", date(a));
    }

    /** The signed-in user's own class of class_id, or a refusal. */
    private static JsonObject ownClass(ApiStubServer.Call c, String uid) throws ApiStubServer.Refusal {
        for (JsonElement e : c.server.list("classes")) {
            JsonObject k = e.getAsJsonObject();
            if (uid.equals(str(k, "uid")) && c.param("class_id").equals(str(k, "class_id"))) return k;
        }
        throw new ApiStubServer.Refusal("A00101", "分类不存在");
    }

    /** A serial made of one of the user's classes (the serial's id is the class id); it waits for review. */
    private static JsonObject apply(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(ownClass(c, uid), "class_id");
        if (c.server.find("serials", "id", id) != null) throw new ApiStubServer.Refusal("A00102", "该分类已申请过连载");
        c.server.list("serials").add(obj("id", id, "blog_uid", uid, "serial_title", c.param("serial_title"),
                "serial_pic", c.param("serial_pic"), "serial_description", c.param("serial_description"),
                "tag_id", c.param("tag_id"), "readers", "0", "check", "3", "time", System.currentTimeMillis() / 1000,
                "title_edits", 0));
        return ApiStubServer.ok(obj("serial_update_surplus_count", TITLE_EDITS));
    }

    /** Changes the fields sent of the user's serial; serial_status is its finished flag (1 running, 2 finished). */
    private static JsonObject edit(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonObject s = serial(c, c.param("class_id"));
        if (!uid.equals(str(s, "blog_uid"))) throw new ApiStubServer.Refusal("A00004", "专栏不存在");
        if (!c.param("serial_title").isEmpty() && !c.param("serial_title").equals(str(s, "serial_title"))) {
            if (titleEdits(s) >= TITLE_EDITS) throw new ApiStubServer.Refusal("A00103", "连载标题修改次数已用完");
            s.addProperty("title_edits", titleEdits(s) + 1);
        }
        String[][] fields = {{"serial_pic", "serial_pic"}, {"serial_title", "serial_title"}, {"serial_description", "serial_description"},
                {"tag_id", "tag_id"}, {"serial_status", "finished"}, {"serial_sort", "sort"}};
        for (String[] f : fields) if (!c.param(f[0]).isEmpty()) s.addProperty(f[1], c.param(f[0]));
        return ApiStubServer.ok(obj("serial_update_surplus_count", TITLE_EDITS - titleEdits(s)));
    }

    /** type 1 files the user's article in the serial (its class), 2 takes it out (no class). */
    private static JsonObject include(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonObject s = serial(c, c.param("class_id"));
        JsonObject a = c.server.find("articles", "article_id", c.param("article_id"));
        if (a == null || !uid.equals(str(a, "blog_uid")) || !uid.equals(str(s, "blog_uid"))) {
            throw new ApiStubServer.Refusal("A00004", "博文不存在");
        }
        String id = "1".equals(c.param("type")) ? str(s, "id") : "0";
        a.addProperty("class_id", id);
        a.addProperty("serial_id", id);
        return ApiStubServer.ok(obj("class_id", id));
    }

    /** The blog's serials (others' only once reviewed); is_include 1 for the serial that class_id names. */
    private static JsonObject mine(ApiStubServer.Call c) {
        String blog = c.param("blog_uid");
        boolean own = blog.equals(str(c.user(), "uid"));
        JsonArray list = new JsonArray();
        for (JsonElement e : c.server.list("serials")) {
            JsonObject s = e.getAsJsonObject();
            if (!blog.equals(str(s, "blog_uid")) || !own && !"1".equals(field(s, "check", "1"))) continue;
            list.add(obj("class_id", str(s, "id"), "blog_uid", blog, "serial_title", str(s, "serial_title"),
                    "serial_pic", str(s, "serial_pic"), "serial_check_status", field(s, "check", "1"),
                    "serial_is_finished", field(s, "finished", "1"), "is_include", c.param("class_id").equals(str(s, "id")) ? 1 : 2,
                    "serial_author_nick", str(c.server.find("users", "uid", blog), "user_nick"),
                    "serial_attention_number", c.server.count("follows", "serial_id", str(s, "id")),
                    "serial_article_number", articleList(c, s).size()));
        }
        return ApiStubServer.ok(obj("serial_list", list));
    }

    /** type 1 follows, 2 unfollows. */
    private static JsonObject follow(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(serial(c, c.param("class_id")), "id");
        ArticleHandler.remove(c.server.list("follows"), "serial_id", id, "uid", uid);
        if ("1".equals(c.param("type"))) c.server.list("follows").add(obj("uid", uid, "serial_id", id));
        return ApiStubServer.ok(obj("class_id", id));
    }

    /**
     * The serials that blog_uid (else the signed-in user) follows, newest follow first, and whether the signed-in user follows
     * each; "down" goes on after the mark (a count).
     */
    private static JsonObject followed(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = c.param("blog_uid").isEmpty() ? str(c.login(), "uid") : c.param("blog_uid");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("follows")) {
            JsonObject f = e.getAsJsonObject(), s = c.server.find("serials", "id", str(f, "serial_id"));
            if (uid.equals(str(f, "uid")) && s != null) all.add(0, s);
        }
        return FollowHandler.markPage(c, all, "count", "serial_list", s -> obj("blog_uid", str(s, "blog_uid"), "class_id", str(s, "id"),
                "serial_title", str(s, "serial_title"), "serial_pic", str(s, "serial_pic"), "article_count", articleList(c, s).size(),
                "is_attention", c.server.count("follows", "serial_id", str(s, "id"), "uid", str(c.user(), "uid")) > 0 ? 1 : 0,
                "attention_count", c.server.count("follows", "serial_id", str(s, "id")),
                "user_nick", str(c.server.find("users", "uid", str(s, "blog_uid")), "user_nick")));
    }
}
