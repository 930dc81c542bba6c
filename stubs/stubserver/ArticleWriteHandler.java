/*
 * Stand-in for the writing endpoints: publish and edit an article (or save it as a cloud draft; the seed's
 * "may_publish": false marks an account that may only save drafts),
 * a user's articles by status (1/11 public, 5 secret, 3 drafts, 0 trash, none all), all or those of a class,
 * delete (an article goes to the trash, a draft is gone), recover from and delete from the trash, and the article classes (list, add, rename, delete). Published
 * articles live in "articles", drafts in "drafts", trashed articles in "trash".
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

class ArticleWriteHandler implements ApiStubServer.Handler {

    private static final String[] LISTS = {"articles", "drafts", "trash"};

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/article/article_add.php":
            case "/api/article/article_edit.php": return save(c);
            case "/api/article/article_list.php":
            case "/api/article/article_class_list.php": return list(c);
            case "/api/article/article_del.php": return move(c, null, "trash");
            case "/api/article/articlerecycle_recover.php": return move(c, "trash", "articles");
            case "/api/article/articlerecycle_del.php": return move(c, "trash", null);
            case "/api/user/get_article_class_list.php": return classes(c);
            case "/api/article/article_class_add.php":
            case "/api/article/article_class_edit.php":
            case "/api/article/article_class_del.php": return editClass(c);
            default: return null;
        }
    }

    /** Type 3 keeps the article as a draft; any other type (or none) publishes it, refused (B00020) to an account that may not publish. */
    private JsonObject save(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject user = c.login();
        String uid = str(user, "uid");
        if ("false".equals(str(user, "may_publish")) && !"3".equals(c.param("type"))) throw new ApiStubServer.Refusal("B00020", "账号状态异常");
        String id = c.param("article_id");
        JsonObject a = id.isEmpty() ? null : own(c, uid, id);
        if (a == null) {
            if (!id.isEmpty()) throw new ApiStubServer.Refusal("A00004", "博文不存在");
            a = obj("article_id", "w" + c.server.token().substring(0, 10), "blog_uid", uid, "channel", "",
                    "hits_num", 0, "is_video", 0, "pic_url", "");
        }
        for (String list : LISTS) c.server.list(list).remove(a);
        String body = c.param("article_body");
        String text = body.replaceAll("<[^>]*>", "").trim();
        a.addProperty("article_title", c.param("article_title"));
        a.addProperty("content", body);
        a.addProperty("summary", text.length() > 60 ? text.substring(0, 60) : text);
        a.addProperty("time", System.currentTimeMillis() / 1000);
        for (String field : new String[]{"class_id", "is_secret", "allow_comment", "allow_repost", "article_tag"}) {
            a.addProperty(field, c.param(field));
        }
        c.server.list("3".equals(c.param("type")) ? "drafts" : "articles").add(a);
        return ApiStubServer.ok(obj("article_id", str(a, "article_id")));
    }

    /** Newest first; "down" continues with those older than the mark. A class_id keeps the articles of that class (as classItem counts them). */
    private JsonObject list(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.user(), "uid");
        String blogUid = c.param("blog_uid");
        String status = c.param("status");
        boolean mine = !uid.isEmpty() && uid.equals(blogUid);
        if (!mine && (status.equals("0") || status.equals("3") || status.equals("5"))) c.login();
        String from = status.equals("3") ? "drafts" : status.equals("0") ? "trash" : "articles";
        long mark = c.number("mark", 0);
        boolean older = "down".equals(c.param("action")) && mark > 0;
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list(from)) {
            JsonObject a = e.getAsJsonObject();
            boolean secret = "1".equals(str(a, "is_secret"));
            boolean shown = status.equals("5") ? secret : !secret || mine && !status.startsWith("1");
            if (blogUid.equals(str(a, "blog_uid")) && shown && (!older || a.get("time").getAsLong() < mark)
                    && (c.param("class_id").isEmpty() || c.param("class_id").equals(ArticleHandler.classId(a)))) all.add(a);
        }
        all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        List<JsonObject> page = all.subList(0, (int) Math.min(all.size(), c.number("size", 10)));
        JsonArray items = new JsonArray();
        for (JsonObject a : page) items.add(item(c, a, from));
        return ApiStubServer.ok(obj("article_count", all.size(), "article_list", items,
                "startMark", page.isEmpty() ? 0 : page.get(0).get("time"),
                "endMark", page.isEmpty() ? 0 : page.get(page.size() - 1).get("time")));
    }

    private static JsonObject item(ApiStubServer.Call c, JsonObject a, String from) {
        String id = str(a, "article_id");
        JsonArray tags = new JsonArray();
        for (String tag : str(a, "article_tag").split(",")) if (!tag.trim().isEmpty()) tags.add(tag.trim());
        JsonObject cls = find(c, "class_id", str(a, "class_id"), str(a, "blog_uid"));
        return obj("article_id", id, "article_title", str(a, "article_title"), "content", str(a, "summary"),
                "article_picurl", str(a, "pic_url"), "is_secret", "1".equals(str(a, "is_secret")) ? 1 : 0,
                "article_status", from.equals("drafts") ? 3 : from.equals("trash") ? 0 : 1,
                "class_name", str(cls, "class_name"), "article_tag", tags, "hits_num", a.get("hits_num"),
                "comment_num", c.server.count("comments", "article_id", id),
                "like_num", c.server.count("likes", "article_id", id), "is_video", a.get("is_video"),
                "article_pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.get("time").getAsLong() * 1000)));
    }

    /** Moves the user's own article from a list (any, if none) to another; a deleted draft, or one with no list to go to, is gone. */
    private JsonObject move(ApiStubServer.Call c, String from, String to) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = c.param("article_id");
        JsonObject a = own(c, uid, id);
        if (a == null || from != null && !c.server.list(from).contains(a)) {
            throw new ApiStubServer.Refusal("A00004", "博文不存在");
        }
        boolean draft = c.server.list("drafts").contains(a);
        for (String list : LISTS) c.server.list(list).remove(a);
        if (to != null && !draft) c.server.list(to).add(a);
        return ApiStubServer.ok(obj("article_id", id));
    }

    /** The user's article (published, draft or trashed) of that id, or null. */
    private static JsonObject own(ApiStubServer.Call c, String uid, String id) {
        for (String list : LISTS) {
            JsonObject a = c.server.find(list, "article_id", id);
            if (a != null && uid.equals(str(a, "blog_uid"))) return a;
        }
        return null;
    }

    private static JsonObject find(ApiStubServer.Call c, String field, String value, String uid) {
        for (JsonElement e : c.server.list("classes")) {
            JsonObject k = e.getAsJsonObject();
            if (value.equals(str(k, field)) && uid.equals(str(k, "uid"))) return k;
        }
        return null;
    }

    private static JsonObject classes(ApiStubServer.Call c) {
        return ApiStubServer.ok(classesOf(c, c.param("blog_uid")));
    }

    /** The user's article classes, as the class list and the user info answer them. */
    static JsonArray classesOf(ApiStubServer.Call c, String uid) {
        JsonArray data = new JsonArray();
        for (JsonElement e : c.server.list("classes")) {
            JsonObject k = e.getAsJsonObject();
            if (uid.equals(str(k, "uid"))) data.add(classItem(c, k));
        }
        return data;
    }

    /** A class with its articles' count; when it is a serial, serial_status is the serial's review state ("1" passed). */
    private static JsonObject classItem(ApiStubServer.Call c, JsonObject k) {
        int count = 0;
        JsonObject serial = c.server.find("serials", "id", str(k, "class_id"));
        for (JsonElement e : c.server.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (str(k, "uid").equals(str(a, "blog_uid")) && str(k, "class_id").equals(ArticleHandler.classId(a))) count++;
        }
        return obj("class_id", k.get("class_id").getAsInt(), "class_name", str(k, "class_name"), "article_count", count,
                "serial_status", serial == null ? null : str(serial, "check").isEmpty() ? "1" : str(serial, "check"));
    }

    /** Add needs a new name; rename and delete need the user's class of that id. */
    private JsonObject editClass(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String name = c.param("class_name").trim();
        JsonObject k = c.path.endsWith("_add.php") ? null : find(c, "class_id", c.param("class_id"), uid);
        if (!c.path.endsWith("_add.php") && k == null) throw new ApiStubServer.Refusal("A00101", "分类不存在");
        if (!c.path.endsWith("_del.php")) {
            if (name.isEmpty()) throw new ApiStubServer.Refusal("A00102", "分类名称不能为空");
            if (find(c, "class_name", name, uid) != null) throw new ApiStubServer.Refusal("A00103", "分类名称已存在");
        }
        if (k == null) {
            int max = 0;
            for (JsonElement e : c.server.list("classes")) max = Math.max(max, e.getAsJsonObject().get("class_id").getAsInt());
            k = obj("uid", uid, "class_id", max + 1);
            c.server.list("classes").add(k);
        }
        if (c.path.endsWith("_del.php")) {
            c.server.list("classes").remove(k);
            for (JsonElement e : c.server.list("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (uid.equals(str(a, "blog_uid")) && str(k, "class_id").equals(str(a, "class_id"))) a.addProperty("class_id", "0");
            }
        } else {
            k.addProperty("class_name", name);
        }
        return ApiStubServer.ok(classItem(c, k));
    }
}
