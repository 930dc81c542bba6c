/*
 * Stand-in for the quality-channel ("kandian") endpoints behind the channel cards (which DiscoverHandler
 * lists, one per theme): a channel's introduction with its one module, the module's articles (the
 * theme's articles) paged by page number, subscribing, unsubscribing and checking it, the subscribed
 * channels of a user, and an article by its link.
 * Subscriptions are the seed's "quality_subs".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class QualityHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/kandian/get_channel_info.php": return ApiStubServer.ok(info(c, channel(c)));
            case "/api/kandian/get_channel_modular.php": return module(c, channel(c));
            case "/api/kandian/order_channel.php": return subscribe(c, true);
            case "/api/kandian/cancel_order_channel.php": return subscribe(c, false);
            case "/api/kandian/check_order_channel.php":
                return ApiStubServer.ok(obj("is_order", subscribed(c, str(c.login(), "uid"), str(channel(c), "theme_id"))));
            case "/api/kandian/get_order_channel_list.php": return mine(c);
            case "/api/kandian/get_article_info.php": return article(c);
            default: return null;
        }
    }

    private static JsonObject channel(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject t = c.server.find("themes", "theme_id", c.param("channel_id"));
        if (t == null) throw new ApiStubServer.Refusal("S90001", "博客书不存在");
        return t;
    }

    private static int subscribed(ApiStubServer.Call c, String uid, String id) {
        return c.server.count("quality_subs", "uid", uid, "channel_id", id);
    }

    private static JsonArray tags(JsonObject t) {
        JsonArray tags = new JsonArray();
        tags.add(str(t, "theme_name"));
        return tags;
    }

    /** A QualityDetailIntroduction with one article module (type "0"). */
    private static JsonObject info(ApiStubServer.Call c, JsonObject t) {
        JsonArray modular = new JsonArray();
        modular.add(obj("id", str(t, "theme_id"), "type", "0", "title", str(t, "theme_name")));
        return obj("id", str(t, "theme_id"), "title", str(t, "theme_name"), "summary", str(t, "theme_desc"),
                "field", "quality", "img", str(t, "theme_pic"), "tags", tags(t), "modular", modular,
                "subscribed", subscribed(c, str(c.user(), "uid"), str(t, "theme_id")) > 0);
    }

    /** Page "page" (from 1) of "pagesize" of the channel's articles, newest first. */
    private static JsonObject module(ApiStubServer.Call c, JsonObject t) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement e : c.server.list("articles")) {
            if (str(t, "theme_id").equals(str(e.getAsJsonObject(), "theme_id"))) all.add(e.getAsJsonObject());
        }
        all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        int size = (int) Math.max(1, c.number("pagesize", 5)), current = (int) Math.max(1, c.number("page", 1));
        JsonArray page = new JsonArray();
        for (JsonObject a : all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size))) {
            page.add(obj("aid", str(a, "article_id"), "title", str(a, "article_title"), "summary", str(a, "summary"),
                    "url", "http://blog.desktop.example/s/blog_" + str(a, "article_id") + ".html", "ch", "quality",
                    "pic", str(a, "pic_url"), "source", str(c.server.find("users", "uid", str(a, "blog_uid")), "user_nick"),
                    "article_type", "0", "comment_count", c.server.count("comments", "article_id", str(a, "article_id"))));
        }
        return ApiStubServer.ok(obj("id", str(t, "theme_id"), "title", str(t, "theme_name"), "type", "0",
                "total", String.valueOf(all.size()), "current_page", String.valueOf(current), "list", page));
    }

    /** A channel article by the link its module gives, in the kandian envelope (code 0 is success). */
    private static JsonObject article(ApiStubServer.Call c) {
        JsonObject a = c.server.find("articles", "article_id", c.param("url").replaceAll(".*/blog_(\\w+)\\.html$", "$1"));
        if (a == null) return obj("code", 1, "msg", "文章不存在");
        JsonObject u = c.server.find("users", "uid", str(a, "blog_uid"));
        return obj("code", 0, "msg", "", "data", obj("article_id", str(a, "article_id"), "uid", str(a, "blog_uid"),
                "title", str(a, "article_title"), "summary", str(a, "summary"), "content", str(a, "content"),
                "source", str(u, "user_nick"), "ctime", str(a, "time"), "ch", c.param("ch"), "cmntid", str(a, "article_id"),
                "share_url", c.param("url"), "userinfo", obj("uid", str(u, "uid"), "name", str(u, "user_nick"), "pic", str(u, "user_pic"))));
    }

    private static JsonObject subscribe(ApiStubServer.Call c, boolean on) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(channel(c), "theme_id");
        ArticleHandler.remove(c.server.list("quality_subs"), "uid", uid, "channel_id", id);
        if (on) c.server.list("quality_subs").add(obj("uid", uid, "channel_id", id));
        return ApiStubServer.ok(null);
    }

    /** The channels that blog_uid subscribes to. */
    private static JsonObject mine(ApiStubServer.Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : c.server.list("quality_subs")) {
            if (!c.param("blog_uid").equals(str(e.getAsJsonObject(), "uid"))) continue;
            JsonObject t = c.server.find("themes", "theme_id", str(e.getAsJsonObject(), "channel_id"));
            if (t != null) list.add(obj("channel_id", str(t, "theme_id"), "channel_title", str(t, "theme_name"),
                    "channel_img", str(t, "theme_pic"), "channel_type", "0", "channel_tags", tags(t)));
        }
        return ApiStubServer.ok(obj("count", list.size(), "startMark", 0, "endMark", 0, "channel_list", list));
    }
}
