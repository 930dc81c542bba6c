/*
 * Stand-in for the reader's endpoints on the app API: an article's info (with the signed-in reader's
 * like, favourite and follow of its author), liking and unliking, favouring and unfavouring, following
 * and unfollowing a blog, the likers of an article, reposting (a comment on the repost goes above its
 * body), reporting, and a blog's time axis. The info counts the article's contributions to themes that are
 * kept (in one or waiting).
 * Secret articles are shown to their author only.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class ArticleHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/article/get_article_info.php": return ApiStubServer.ok(info(c, article(c)));
            case "/api/article/article_like.php": return toggle(c, "likes", true, new JsonObject());
            case "/api/article/article_like_cancel.php": return toggle(c, "likes", false, new JsonObject());
            case "/api/favourite/favourite_add.php": return toggle(c, "favourites", true, new JsonObject());
            case "/api/favourite/favourite_del.php": return toggle(c, "favourites", false, new JsonObject());
            case "/api/user/attention.php": return attention(c);
            case "/api/article/article_like_fans.php": return likers(c);
            case "/api/article/article_quote.php": return quote(c);
            case "/api/article/articlequote_comment.php": return quoteComment(c);
            case "/api/user/user_archive_list.php": return years(c);
            case "/api/other/report_content.php": return report(c);
            case "/api/article/article_archive_year.php": return archive(c);
            default: return null;
        }
    }

    /** The article that article_id names (a draft only for its author); a missing one, or another's secret one, is refused. */
    private static JsonObject article(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject a = c.server.find("articles", "article_id", c.param("article_id"));
        JsonObject user = c.user();
        JsonObject draft = c.server.find("drafts", "article_id", c.param("article_id"));
        if (a == null && draft != null && user != null && str(user, "uid").equals(str(draft, "blog_uid"))) a = draft;
        if (a == null || "1".equals(str(a, "is_secret")) && (user == null || !str(user, "uid").equals(str(a, "blog_uid")))) {
            throw new ApiStubServer.Refusal("A00004", "博文不存在");
        }
        return a;
    }

    /** An Article as the reader parses it: the seed's article with its author, counts and the reader's marks. */
    static JsonObject info(ApiStubServer.Call c, JsonObject a) {
        ApiStubServer s = c.server;
        String id = str(a, "article_id");
        JsonObject author = s.find("users", "uid", str(a, "blog_uid"));
        String uid = str(c.user(), "uid");
        JsonObject info = obj("article_id", id, "article_title", str(a, "article_title"), "article_body", str(a, "content"),
                "content", str(a, "summary"), "article_picurl", str(a, "pic_url"), "blog_uid", str(a, "blog_uid"),
                "user_nick", str(author, "user_nick"), "user_pic", str(author, "user_pic"),
                "vip_type", author == null ? 0 : author.get("vip_type"), "is_secret", "1".equals(str(a, "is_secret")) ? 1 : 0,
                "article_read_num", a.get("hits_num"), "comment_count", s.count("comments", "article_id", id),
                "like_num", s.count("likes", "article_id", id),
                "is_like", s.count("likes", "article_id", id, "uid", uid) > 0 ? 1 : 0,
                "is_favourite", s.count("favourites", "article_id", id, "uid", uid) > 0 ? 1 : 0,
                "is_attention", s.count("follows", "blog_uid", str(a, "blog_uid"), "uid", uid) > 0 ? 1 : 0,
                "had_deliver_times", (str(a, "theme_id").isEmpty() ? 0 : 1) + s.count("theme_submissions", "article_id", id, "status", "0"));
        if (!classId(a).isEmpty()) info.addProperty("class_id", classId(a));
        JsonArray tags = new JsonArray();
        for (String tag : str(a, "article_tag").split(",")) if (!tag.trim().isEmpty()) tags.add(tag.trim());
        info.add("article_tag", tags);
        return info;
    }

    /** The article's class as stored by the editor, else the serial (a class) the seed files it in. */
    static String classId(JsonObject a) {
        return str(a, "class_id").isEmpty() ? str(a, "serial_id") : str(a, "class_id");
    }

    /** Adds (on) or removes the signed-in user's mark on the article in the named list. */
    private static JsonObject toggle(ApiStubServer.Call c, String list, boolean on, JsonObject mark)
            throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(article(c), "article_id");
        boolean marked = c.server.count(list, "article_id", id, "uid", uid) > 0;
        if (on && marked) throw new ApiStubServer.Refusal("likes".equals(list) ? "A00077" : "A00078",
                "likes".equals(list) ? "已经喜欢过了" : "已经收藏过了");
        remove(c.server.list(list), "article_id", id, "uid", uid);
        if (on) {
            mark.addProperty("article_id", id);
            mark.addProperty("uid", uid);
            mark.addProperty("time", System.currentTimeMillis() / 1000);
            c.server.list(list).add(mark);
        }
        return ApiStubServer.ok("likes".equals(list) ? new com.google.gson.JsonPrimitive(id) : obj("article_id", id));
    }

    /** type 1 follows the blog, 2 unfollows it; answers both directions of the relation. */
    private static JsonObject attention(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String blog = c.param("blog_uid");
        if (c.server.find("users", "uid", blog) == null) throw new ApiStubServer.Refusal("A00004", "用户不存在");
        if (blog.equals(uid)) throw new ApiStubServer.Refusal("A00112", "不能关注自己");
        remove(c.server.list("follows"), "blog_uid", blog, "uid", uid);
        boolean follow = "1".equals(c.param("type"));
        if (follow) c.server.list("follows").add(obj("uid", uid, "blog_uid", blog));
        return ApiStubServer.ok(obj("attention_info", obj("is_attention", follow ? 1 : 0,
                "is_attention_by", c.server.count("follows", "uid", blog, "blog_uid", uid))));
    }

    /** The users who like the article, as an attention-fans list. */
    private static JsonObject likers(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String id = str(article(c), "article_id");
        JsonArray list = new JsonArray();
        for (JsonElement e : c.server.list("likes")) {
            if (!id.equals(str(e.getAsJsonObject(), "article_id"))) continue;
            JsonObject u = c.server.find("users", "uid", str(e.getAsJsonObject(), "uid"));
            if (u != null) list.add(obj("blog_uid", str(u, "uid"), "user_nick", str(u, "user_nick"),
                    "user_pic", str(u, "user_pic"), "vip_type", u.get("vip_type"), "is_attention", 0));
        }
        return ApiStubServer.ok(obj("attention_count", list.size(), "attention_list", list));
    }

    /** Reposts another's article to the signed-in user's blog, as a new article that names the original. */
    private static JsonObject quote(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonObject a = article(c);
        if (uid.equals(str(a, "blog_uid"))) throw new ApiStubServer.Refusal("A00116", "不能转载自己的博文");
        JsonObject repost = a.deepCopy();
        String id = "r" + c.server.token().substring(0, 10);
        for (String[] kv : new String[][]{{"article_id", id}, {"blog_uid", uid}, {"quote_id", str(a, "article_id")}}) {
            repost.addProperty(kv[0], kv[1]);
        }
        repost.addProperty("time", System.currentTimeMillis() / 1000);
        c.server.list("articles").add(repost);
        return ApiStubServer.ok(obj("article_id", id));
    }

    /** Puts the comment above the body of the signed-in user's repost of that id. */
    private static JsonObject quoteComment(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject repost = c.server.find("articles", "article_id", c.param("article_id"));
        if (repost == null || str(repost, "quote_id").isEmpty() || !str(c.login(), "uid").equals(str(repost, "blog_uid"))) {
            throw new ApiStubServer.Refusal("A00004", "博文不存在");
        }
        String comment = c.param("content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        repost.addProperty("content", "<p>" + comment + "</p>" + str(repost, "content"));
        return ApiStubServer.ok(obj("article_id", str(repost, "article_id")));
    }

    /** Records a report of the article with its reason type and the reporter (none for a guest), apart from the app's error reports. */
    private static JsonObject report(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String id = str(article(c), "article_id");
        if (c.number("type", 0) <= 0) throw new ApiStubServer.Refusal("A00001", "请选择举报原因");
        c.server.list("article_reports").add(obj("article_id", id, "type", c.param("type"), "uid", str(c.user(), "uid")));
        return ApiStubServer.ok(obj("article_id", id));
    }

    /** The blog's articles that the caller may see (secret ones to the author only), newest first. */
    private static java.util.List<JsonObject> blog(ApiStubServer.Call c) {
        String blog = c.param("blog_uid");
        boolean own = blog.equals(str(c.user(), "uid"));
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : c.server.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (blog.equals(str(a, "blog_uid")) && (own || !"1".equals(str(a, "is_secret")))) list.add(a);
        }
        list.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        return list;
    }

    private static String date(JsonObject a, String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(a.get("time").getAsLong() * 1000));
    }

    /** The years in which the blog has articles, newest first. */
    private static JsonObject years(ApiStubServer.Call c) {
        JsonArray years = new JsonArray();
        for (JsonObject a : blog(c)) {
            com.google.gson.JsonPrimitive year = new com.google.gson.JsonPrimitive(date(a, "yyyy"));
            if (!years.contains(year)) years.add(year);
        }
        return ApiStubServer.ok(years);
    }

    /** A page of "size" of the blog's articles of "year" from offset "mark", newest first for sort 2. */
    private static JsonObject archive(ApiStubServer.Call c) {
        java.util.List<JsonObject> year = new java.util.ArrayList<>();
        for (JsonObject a : blog(c)) if (date(a, "yyyy").equals(c.param("year"))) year.add(a);
        if (!"2".equals(c.param("sort"))) java.util.Collections.reverse(year);
        int from = "up".equals(c.param("action")) ? 0 : (int) Math.min(year.size(), c.number("mark", 0));
        int to = (int) Math.min(year.size(), from + Math.max(1, c.number("size", 20)));
        JsonArray list = new JsonArray();
        for (JsonObject a : year.subList(from, to)) {
            list.add(obj("blog_id", str(a, "article_id"), "blog_title", str(a, "article_title"),
                    "blog_pubdate", date(a, "yyyy-MM-dd HH:mm:ss")));
        }
        return ApiStubServer.ok(obj("article_list", list, "startMark", String.valueOf(from), "endMark", String.valueOf(to)));
    }

    static void remove(JsonArray list, String... fieldValues) {
        outer:
        for (int i = list.size() - 1; i >= 0; i--) {
            for (int f = 0; f < fieldValues.length; f += 2) {
                if (!fieldValues[f + 1].equals(str(list.get(i).getAsJsonObject(), fieldValues[f]))) continue outer;
            }
            list.remove(i);
        }
    }
}
