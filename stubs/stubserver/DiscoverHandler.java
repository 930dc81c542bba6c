/*
 * Stand-in for the Discover tab's endpoints: the channel list, the focus banner, the recommend feed
 * (channel 11, paged by marks), the channel feeds (paged by page number), the blog-book cards and the
 * serials tab. Feed items are built from the seed's articles, their authors, themes and serials;
 * likes and comments are counted.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class DiscoverHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) {
        switch (c.path) {
            case "/api/cms/get_channel_nav.php": return ApiStubServer.ok(c.server.list("channels"));
            case "/api/focus.d.json": return focus(c);
            case "/api/theme/theme_xy_recommon.php": return recommend(c);
            case "/api/theme/cms_recommend_feed.php": return channelFeed(c);
            case "/api/kandian/get_channel_feed.php": return books(c);
            case "/api/serial/get_serial_index.php": return serialIndex(c);
            case "/api/serial/get_more_recommend_serial_list.php": return moreSerials(c);
            default: return null;
        }
    }

    private JsonObject focus(ApiStubServer.Call c) {
        JsonArray data = new JsonArray();
        for (JsonElement e : c.server.list("focus")) {
            JsonObject a = c.server.find("articles", "article_id", str(e.getAsJsonObject(), "article_id"));
            if (a != null) data.add(obj("pic", str(a, "pic_url"), "linktype", 0, "link", obj("title", str(a, "article_title"),
                    "url", "http://blog.desktop.example/s/blog_" + str(a, "article_id") + ".html")));
        }
        return ApiStubServer.ok(data);
    }

    /** Newest first; "down" is a refresh (the newest), "up" loads those older than the mark. */
    private JsonObject recommend(ApiStubServer.Call c) {
        long mark = c.number("mark", 0);
        boolean older = "up".equals(c.param("action")) && mark > 0;
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject a : articles(c, null)) {
            if (page.size() < c.number("size", 10) && (!older || a.get("time").getAsLong() < mark)) page.add(a);
        }
        return feed(c, page);
    }

    /** The channel's articles, newest first, page "up" of "pagesize"; a refresh past the end starts again. */
    private JsonObject channelFeed(ApiStubServer.Call c) {
        List<JsonObject> all = articles(c, Arrays.asList(c.param("cids").split(",")));
        int size = (int) Math.max(1, c.number("pagesize", 10));
        int from = (int) c.number("up", 0) * size;
        if (c.number("action", 0) == 0 && !all.isEmpty()) from %= ((all.size() + size - 1) / size) * size;
        return feed(c, all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** The blog-book cards: one per theme, with its articles; newest first, "size" of those older than "time". */
    private static JsonObject books(ApiStubServer.Call c) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement e : c.server.list("themes")) {
            JsonObject theme = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            long time = 0;
            for (JsonObject a : articles(c, null)) {
                if (!str(a, "theme_id").equals(str(theme, "theme_id"))) continue;
                list.add(obj("title", str(a, "article_title"), "pic", str(a, "pic_url")));
                time = Math.max(time, a.get("time").getAsLong());
            }
            JsonArray keywords = new JsonArray();
            keywords.add(str(theme, "theme_name"));
            if (list.size() > 0) cards.add(obj("subject_id", str(theme, "theme_id"), "title", str(theme, "theme_name"),
                    "coverpic", str(theme, "theme_pic"), "cardstyle", "1", "keywords", keywords, "article_list", list, "time", time));
        }
        cards.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject card : cards) {
            if (card.get("time").getAsLong() < c.number("time", Long.MAX_VALUE) && page.size() < c.number("size", 10)) page.add(card);
        }
        return ApiStubServer.ok(obj("channel_list", page));
    }

    /** The Serials tab's head: the serials grouped by their channel. */
    private static JsonObject serialIndex(ApiStubServer.Call c) {
        JsonArray groups = new JsonArray();
        for (JsonElement ch : c.server.list("channels")) {
            JsonArray children = new JsonArray();
            for (JsonObject serial : serials(c)) {
                if (str(serial, "tag_id").equals(str(ch.getAsJsonObject(), "tag_id"))) children.add(serial);
            }
            if (children.size() > 0) groups.add(obj("id", str(ch.getAsJsonObject(), "tag_id"), "name",
                    str(ch.getAsJsonObject(), "tag_name"), "children", children));
        }
        return ApiStubServer.ok(obj("serial_list", groups));
    }

    /** The Serials tab's list: by readers, "size" of those after the mark (a count) on "up", from the top else. */
    private static JsonObject moreSerials(ApiStubServer.Call c) {
        List<JsonObject> all = serials(c);
        all.sort((x, y) -> Long.compare(y.get("serial_readers_number").getAsLong(), x.get("serial_readers_number").getAsLong()));
        int from = "up".equals(c.param("action")) ? (int) Math.min(c.number("mark", 0), all.size()) : 0;
        JsonArray page = new JsonArray();
        for (JsonObject serial : all.subList(from, Math.min(from + (int) c.number("size", 10), all.size()))) page.add(serial);
        return ApiStubServer.ok(obj("total_count", all.size(), "startMark", from, "endMark", from + page.size(), "serial_list", page));
    }

    private static List<JsonObject> serials(ApiStubServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.server.list("serials")) {
            JsonObject serial = e.getAsJsonObject();
            JsonObject author = c.server.find("users", "uid", str(serial, "blog_uid"));
            list.add(obj("class_id", str(serial, "id"), "blog_uid", str(serial, "blog_uid"), "tag_id", str(serial, "tag_id"),
                    "serial_title", str(serial, "serial_title"), "serial_pic", str(serial, "serial_pic"),
                    "serial_description", str(serial, "serial_description"), "serial_author", str(author, "login_name"),
                    "serial_author_nick", str(author, "user_nick"), "user_pic", str(author, "user_pic"),
                    "serial_readers_number", str(serial, "readers")));
        }
        return list;
    }

    static List<JsonObject> articles(ApiStubServer.Call c, List<String> channels) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.server.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!"1".equals(str(a, "is_secret")) && (channels == null || channels.contains(str(a, "channel")))) list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        return list;
    }

    static JsonObject feed(ApiStubServer.Call c, List<JsonObject> page) {
        JsonArray items = new JsonArray();
        for (JsonObject a : page) items.add(item(c, a));
        long start = page.isEmpty() ? 0 : page.get(0).get("time").getAsLong();
        long end = page.isEmpty() ? 0 : page.get(page.size() - 1).get("time").getAsLong();
        return ApiStubServer.ok(obj("feed_count", page.size(), "feed_list", items, "startMark", start, "endMark", end,
                "head_pic", ""));
    }

    /** A FeedChannel: the article with its author, theme, serial, counts and the signed-in user's like. */
    private static JsonObject item(ApiStubServer.Call c, JsonObject a) {
        ApiStubServer s = c.server;
        String id = str(a, "article_id");
        JsonObject author = s.find("users", "uid", str(a, "blog_uid"));
        JsonObject user = c.user();
        JsonObject item = obj("article_id", id, "article_title", str(a, "article_title"), "blog_uid", str(a, "blog_uid"),
                "content", str(a, "summary"), "resume", str(a, "summary"), "pic_url", str(a, "pic_url"),
                "is_video", a.get("is_video"), "hits_num", a.get("hits_num"),
                "comment_num", s.count("comments", "article_id", id), "like_num", s.count("likes", "article_id", id),
                "is_like", user != null && s.count("likes", "article_id", id, "uid", str(user, "uid")) > 0 ? 1 : 0,
                "feed_user_nick", str(author, "user_nick"), "user_pic", str(author, "user_pic"),
                "vip_type", author == null ? 0 : author.get("vip_type"),
                "feed_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.get("time").getAsLong() * 1000)));
        JsonObject theme = s.find("themes", "theme_id", str(a, "theme_id"));
        if (theme != null) {
            item.addProperty("btid", str(theme, "theme_id"));
            item.addProperty("btname", str(theme, "theme_name"));
        }
        JsonObject serial = s.find("serials", "id", str(a, "serial_id"));
        if (serial != null) {
            JsonObject channel = s.find("channels", "tag_id", str(serial, "tag_id"));
            item.add("serial_info", obj("id", str(serial, "id"), "blog_uid", str(serial, "blog_uid"),
                    "class_id", str(serial, "id"), "serial_title", str(serial, "serial_title"),
                    "serial_pic", str(serial, "serial_pic"), "serial_description", str(serial, "serial_description"),
                    "serial_author_nick", str(s.find("users", "uid", str(serial, "blog_uid")), "user_nick"),
                    "serial_attention_number", String.valueOf(s.count("follows", "serial_id", str(serial, "id"))),
                    "serial_readers_number", str(serial, "readers"), "tag_id", str(serial, "tag_id"),
                    "tag_name", str(channel, "tag_name")));
        }
        return item;
    }
}
