/*
 * Stand-in for the comment service (its own host): an article's comments with their reply threads,
 * one thread, posting, voting, deleting, and the signed-in user's comment messages with their unread
 * count. Comments live in the seed's "comments" list (mid, article_id, uid, content, time; a reply
 * also has parent and thread, the mids of the comment it answers and of the thread's first comment);
 * votes in "comment_votes"; reports in "comment_reports"; the time up to which a user has read the
 * messages in "comment_read".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class CommentHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/page/info": return page(c);
            case "/cmnt/info": return thread(c);
            case "/cmnt/submit": return submit(c);
            case "/cmnt/vote": return vote(c);
            case "/api/cmnt/delete": return delete(c);
            case "/user/reply": return messages(c);
            case "/user/message": return unread(c);
            default: return null;
        }
    }

    /** The comment service's envelope: result.status with code 0 for success, and the given fields. */
    private static JsonObject result(int code, String msg, Object... fields) {
        JsonObject result = obj(fields);
        result.add("status", obj("code", code, "msg", msg, "status", msg));
        return obj("result", result);
    }

    private static List<JsonObject> comments(ApiStubServer.Call c, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : c.server.list("comments")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, field).equals(value)) list.add(o);
        }
        return list;
    }

    private static <T> List<T> page(List<T> all, long page, long size) {
        int from = (int) Math.min(all.size(), Math.max(0, page - 1) * size);
        return all.subList(from, (int) Math.min(all.size(), from + size));
    }

    /** A comment in the form the app parses: every field present, the author's nick and picture. */
    static JsonObject cmnt(ApiStubServer.Call c, JsonObject o) {
        ApiStubServer s = c.server;
        JsonObject user = s.find("users", "uid", str(o, "uid"));
        JsonObject parent = s.find("comments", "mid", str(o, "parent"));
        JsonObject parentUser = s.find("users", "uid", str(parent, "uid"));
        String thread = o.has("thread") ? str(o, "thread") : str(o, "mid");
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(o.get("time").getAsLong() * 1000));
        return obj("comment_imgs", "", "parent_mid", str(o, "parent"), "news_mid_source", "", "rank", "0",
                "mid", str(o, "mid"), "vote", "0", "uid", str(o, "uid"), "area", "", "channel_source", "blog",
                "content", str(o, "content"), "nick", str(user, "user_nick"), "ip", "", "parent_nick", str(parentUser, "user_nick"),
                "config", "", "channel", "blog", "comment_mid", str(o, "mid"), "status", "0", "newsid_source", "",
                "parent", str(o, "parent"), "parent_profile_img", str(parentUser, "user_pic"), "news_mid", "",
                "newsid", str(o, "article_id"), "parent_uid", str(parent, "uid"), "thread_mid", thread, "thread", thread,
                "level", "0", "against", "0", "usertype", "blogapp", "profile_img", str(user, "user_pic"), "time", time,
                "length", String.valueOf(str(o, "content").length()),
                "agree", String.valueOf(s.count("comment_votes", "mid", str(o, "mid"))));
    }

    /** An article's first comments, newest first, each with its first t_size replies in threaddict. */
    private JsonObject page(ApiStubServer.Call c) {
        String article = c.param("newsid");
        List<JsonObject> all = comments(c, "article_id", article), top = new ArrayList<>();
        for (JsonObject o : all) if (!o.has("parent")) top.add(o);
        top.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        JsonObject threads = new JsonObject();
        for (JsonObject o : page(top, c.number("page", 1), c.number("page_size", 20))) {
            list.add(cmnt(c, o));
            List<JsonObject> replies = comments(c, "thread", str(o, "mid"));
            if (!replies.isEmpty()) threads.add(str(o, "mid"), replyList(c, replies, 1, c.number("t_size", 3)));
        }
        return result(0, "", "count", obj("show", all.size()), "cmntlist", list, "hot_list", new JsonArray(),
                "threaddict", threads, "news", obj("newsid", article));
    }

    private static JsonObject replyList(ApiStubServer.Call c, List<JsonObject> replies, long page, long size) {
        JsonArray list = new JsonArray();
        for (JsonObject r : page(replies, page, size)) list.add(cmnt(c, r));
        return obj("count", replies.size(), "list", list);
    }

    /** One thread: the comment mid, and a page of its replies, oldest first (none in threaddict when it has none). */
    private JsonObject thread(ApiStubServer.Call c) {
        JsonObject top = c.server.find("comments", "mid", c.param("mid"));
        if (top == null) return result(-1, "评论不存在");
        List<JsonObject> replies = comments(c, "thread", str(top, "mid"));
        JsonArray list = new JsonArray();
        list.add(cmnt(c, top));
        return result(0, "", "count", obj("show", replies.size() + 1), "cmntlist", list, "hot_list", new JsonArray(),
                "threaddict", replies.isEmpty() ? new JsonObject()
                        : obj(str(top, "mid"), replyList(c, replies, c.number("page", 1), c.number("page_size", 10))));
    }

    /** A new comment on the article newsid, or a reply to the comment parent, by the signed-in user. */
    private JsonObject submit(ApiStubServer.Call c) {
        JsonObject user = c.user();
        if (user == null) return result(-1, "请先登录");
        if ("feedback".equals(c.param("channel"))) return report(c, user);
        String content = c.param("content").trim();
        if (content.isEmpty()) return result(-2, "评论内容不能为空");
        if (c.server.find("articles", "article_id", c.param("newsid")) == null) return result(-3, "文章不存在");
        JsonObject parent = c.server.find("comments", "mid", c.param("parent"));
        String mid = "c" + c.server.token().substring(0, 10);
        JsonObject comment = obj("mid", mid, "article_id", c.param("newsid"), "uid", str(user, "uid"), "content", content,
                "time", System.currentTimeMillis() / 1000);
        if (parent != null) {
            comment.addProperty("parent", str(parent, "mid"));
            comment.addProperty("thread", parent.has("thread") ? str(parent, "thread") : str(parent, "mid"));
        }
        c.server.list("comments").add(comment);
        return result(0, "", "id", mid, "blog_code", ApiStubServer.OK, "filter_code", "0", "filter_msg", "",
                "content", content, "time", str(comment, "time"),
                "user", obj("id", str(user, "uid"), "nick", str(user, "user_nick")));
    }

    /** A report of the comment mid (channel feedback): its reason type and label are kept in "comment_reports". */
    private JsonObject report(ApiStubServer.Call c, JsonObject user) {
        if (c.server.find("comments", "mid", c.param("mid")) == null) return result(-1, "评论不存在");
        c.server.list("comment_reports").add(obj("mid", c.param("mid"), "uid", str(user, "uid"),
                "type", c.param("type"), "reason", c.param("content")));
        return result(0, "", "blog_code", ApiStubServer.OK, "filter_code", "0");
    }

    /** One vote of the signed-in user for the comment parent. */
    private JsonObject vote(ApiStubServer.Call c) {
        JsonObject user = c.user();
        if (user == null) return result(-1, "请先登录");
        String mid = c.param("parent");
        if (c.server.find("comments", "mid", mid) == null) return result(-1, "评论不存在");
        if (c.server.count("comment_votes", "mid", mid, "uid", str(user, "uid")) > 0) return result(-4, "已经赞过了");
        c.server.list("comment_votes").add(obj("mid", mid, "uid", str(user, "uid")));
        return result(0, "");
    }

    /** Deletes the comment and its replies; its author or the article's author may. */
    private JsonObject delete(ApiStubServer.Call c) {
        JsonObject user = c.user();
        if (user == null) return result(-1, "请先登录");
        JsonObject comment = c.server.find("comments", "mid", c.param("mid"));
        if (comment == null) return result(-1, "评论不存在");
        String uid = str(user, "uid");
        JsonObject article = c.server.find("articles", "article_id", str(comment, "article_id"));
        if (!uid.equals(str(comment, "uid")) && !uid.equals(str(article, "blog_uid"))) return result(-5, "没有权限删除");
        for (Iterator<JsonElement> it = c.server.list("comments").iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (o == comment || str(o, "thread").equals(str(comment, "mid"))) it.remove();
        }
        return result(0, "");
    }

    /** The user's comment messages, newest first: others' comments on the user's articles and replies to the user. */
    static List<JsonObject> messagesTo(ApiStubServer s, String uid, boolean replies) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("comments")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "uid").equals(uid)) continue;
            boolean reply = o.has("parent");
            String to = reply ? str(s.find("comments", "mid", str(o, "parent")), "uid")
                    : str(s.find("articles", "article_id", str(o, "article_id")), "blog_uid");
            if (to.equals(uid) && reply == replies) list.add(o);
        }
        return list;
    }

    /** Messages newer than the time up to which the user has read them. */
    static int unread(ApiStubServer s, String uid, boolean replies) {
        JsonObject marks = s.db.has("comment_read") ? s.db.getAsJsonObject("comment_read") : new JsonObject();
        long mark = marks.has(uid) ? marks.get(uid).getAsLong() : -1;
        int n = 0;
        for (JsonObject o : messagesTo(s, uid, replies)) if (o.get("time").getAsLong() > mark) n++;
        return n;
    }

    private JsonObject messages(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        List<JsonObject> all = messagesTo(c.server, uid, false);
        all.addAll(messagesTo(c.server, uid, true));
        all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        JsonObject news = new JsonObject(), replies = new JsonObject();
        for (JsonObject o : page(all, c.number("page", 1), c.number("page_size", 10))) {
            list.add(cmnt(c, o));
            JsonObject a = c.server.find("articles", "article_id", str(o, "article_id"));
            JsonObject author = c.server.find("users", "uid", str(a, "blog_uid"));
            news.add(str(o, "article_id"), obj("status", "0", "title", str(a, "article_title"), "default_m", "", "show", "1",
                    "subnum", "0", "column", "", "author_name", str(author, "user_nick"), "author_uid", str(a, "blog_uid"),
                    "countmode", "", "base", "", "url", "", "groups", "", "time", str(a, "time"), "newsid", str(a, "article_id"),
                    "author_profile_img", str(author, "user_pic"), "config", "", "news_mid", "", "channel", "blog"));
            JsonObject parent = c.server.find("comments", "mid", str(o, "parent"));
            if (parent != null) {
                JsonArray source = new JsonArray();
                source.add(cmnt(c, parent));
                replies.add(str(o, "mid"), source);
            }
        }
        return result(0, "", "count", obj("show", all.size()), "cmntlist", list, "newsdict", news, "replydict", replies);
    }

    /** action get: the unread replies to the user; flush: all comment messages read up to now. */
    private JsonObject unread(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        if ("flush".equals(c.param("action"))) {
            if (!c.server.db.has("comment_read")) c.server.db.add("comment_read", new JsonObject());
            c.server.db.getAsJsonObject("comment_read").addProperty(uid, System.currentTimeMillis() / 1000);
        }
        return result(0, "", "data", obj("reply", unread(c.server, uid, true)));
    }
}
