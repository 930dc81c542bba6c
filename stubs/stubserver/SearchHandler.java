/*
 * Stand-in for the search endpoints: keyword suggestions, blog users, themes (paged by page number
 * in "mark") and the article search host (its root path, paged by "page"). A keyword matches an
 * article's title or summary, a user's nick, a theme's name; secret articles are never found.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class SearchHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        switch (c.path) {
            case "/api/search/search_bloguser_suggest.php": return suggest(c);
            case "/api/search/search_bloguser.php": return users(c);
            case "/api/theme/search_theme_info.php": return themes(c);
            case "/": return "article".equals(c.param("range")) ? articles(c) : null;
            default: return null;
        }
    }

    /** The items of the named list whose field holds the keyword (secret articles left out). */
    private static List<JsonObject> match(ApiStubServer.Call c, String list, String keyword, String... fields) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : c.server.list(list)) {
            JsonObject o = e.getAsJsonObject();
            boolean hit = false;
            for (String field : fields) hit |= !keyword.isEmpty() && str(o, field).contains(keyword);
            if (hit && !"1".equals(str(o, "is_secret"))) found.add(o);
        }
        return found;
    }

    /** One page (1-based) of the list. */
    private static <T> List<T> page(List<T> all, long page, long size) {
        int from = (int) Math.min(all.size(), Math.max(0, page - 1) * size);
        return all.subList(from, (int) Math.min(all.size(), from + size));
    }

    /** Nicks, theme names and article titles that hold the keyword. */
    private JsonObject suggest(ApiStubServer.Call c) {
        String q = c.param("qstr");
        JsonArray words = new JsonArray();
        for (JsonObject u : match(c, "users", q, "user_nick")) words.add(str(u, "user_nick"));
        for (JsonObject t : match(c, "themes", q, "theme_name")) words.add(str(t, "theme_name"));
        for (JsonObject a : match(c, "articles", q, "article_title")) words.add(str(a, "article_title"));
        while (words.size() > c.number("size", 20)) words.remove(words.size() - 1);
        return ApiStubServer.ok(obj("data", words));
    }

    private JsonObject users(ApiStubServer.Call c) {
        List<JsonObject> all = match(c, "users", c.param("qstr"), "user_nick");
        JsonObject me = c.user();
        JsonArray list = new JsonArray();
        for (JsonObject u : page(all, c.number("mark", 1), c.number("size", 10))) {
            String uid = str(u, "uid");
            list.add(obj("uid", uid, "nickname", str(u, "user_nick"), "userpic", str(u, "user_pic"),
                    "vip_type", u.get("vip_type"), "fans_num", c.server.count("follows", "blog_uid", uid),
                    "article_num", c.server.count("articles", "blog_uid", uid),
                    "is_attention", me != null && c.server.count("follows", "uid", str(me, "uid"), "blog_uid", uid) > 0 ? 1 : 0,
                    "is_attention_by", me != null && c.server.count("follows", "uid", uid, "blog_uid", str(me, "uid")) > 0 ? 1 : 0));
        }
        return ApiStubServer.ok(obj("endMark", c.number("mark", 1), "total_count", all.size(), "list", list));
    }

    private JsonObject themes(ApiStubServer.Call c) {
        List<JsonObject> all = match(c, "themes", c.param("key_word"), "theme_name");
        JsonObject me = c.user();
        JsonArray list = new JsonArray();
        for (JsonObject t : page(all, c.number("mark", 1), c.number("size", 20))) {
            String id = str(t, "theme_id");
            list.add(obj("theme_id", id, "theme_name", str(t, "theme_name"), "theme_pic", str(t, "theme_pic"),
                    "create_uid", str(t, "create_uid"),
                    "create_nick", str(c.server.find("users", "uid", str(t, "create_uid")), "user_nick"),
                    "fans_num", c.server.count("follows", "theme_id", id),
                    "article_num", c.server.count("articles", "theme_id", id),
                    "is_focus", me != null && c.server.count("follows", "uid", str(me, "uid"), "theme_id", id) > 0 ? 1 : 0));
        }
        return ApiStubServer.ok(obj("count", all.size(), "startMark", c.number("mark", 1),
                "endMark", c.number("mark", 1), "theme_list", list));
    }

    /** The article search host's answer: result.status, q, count, page, num and the page's list. */
    private JsonObject articles(ApiStubServer.Call c) {
        String q = c.param("q");
        List<JsonObject> all = match(c, "articles", q, "article_title", "summary");
        all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject a : page(all, c.number("page", 1), c.number("num", 10))) {
            JsonObject author = c.server.find("users", "uid", str(a, "blog_uid"));
            list.add(obj("id", str(a, "article_id"), "article_id", str(a, "article_id"), "uid", str(a, "blog_uid"),
                    "title", str(a, "article_title"), "content", str(a, "summary"), "pic", str(a, "pic_url"),
                    "nick", str(author, "user_nick"), "portrait", str(author, "user_pic"),
                    "blogtitle", str(author, "user_nick"), "articleurl", "http://blog.desktop.example/s/" + str(a, "article_id"),
                    "blogurl", "http://blog.desktop.example/u/" + str(a, "blog_uid"),
                    "pubtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new java.util.Date(a.get("time").getAsLong() * 1000))));
        }
        return obj("result", obj("status", obj("code", "0"), "q", q, "count", all.size(),
                "page", c.number("page", 1), "num", list.size(), "list", list));
    }
}
