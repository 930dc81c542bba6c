/*
 * Stand-in for the theme (topic) endpoints: a theme's info with its creator, counts and the signed-in
 * user's follow and admin flag, its articles paged by an "after" cursor, following and unfollowing,
 * its members and admins (a new one invited first), creating (up to the user's max_theme_num) and editing a theme (the name once) with whether it takes
 * contributions and reviews them, and contributing an article to it (up to the user's max_deliver_num a day; where reviewed, a pending submission of
 * "theme_submissions"; refused where the theme takes none, status 4 where the article stands in or waits for
 * another; each kept in "theme_deliveries"); the tags a theme can be filed under (the channels; the first is the
 * app's "no tag") and the themes ranked by followers. An article belongs to the theme its theme_id names. A theme's
 * picture is kept as the URL under which the picture host serves its pid. Also a user's created and administered
 * themes (我的主题), the themes recommended to contribute an article to, and an article's themes with the user's
 * contributions left today (max_deliver_num a day).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class ThemeHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/theme/theme_info.php": return ApiStubServer.ok(info(c, theme(c)));
            case "/api/theme/themeblog_get.php": return articles(c, theme(c));
            case "/api/theme/attention_theme.php": return attention(c);
            case "/api/theme/theme_add.php":
            case "/api/theme/theme_edit.php": return save(c);
            case "/api/theme/themeblog_add.php": return contribute(c);
            case "/api/theme/themeadmin_get.php": return admins(c, theme(c));
            case "/api/theme/get_attention_theme_user.php": return members(c, theme(c));
            case "/api/theme/get_channel_tag.php": return ApiStubServer.ok(c.server.list("channels"));
            case "/api/cms/get_theme_rank.php": return rank(c);
            case "/api/theme/my_admin_create_theme_list.php": return mine(c);
            case "/api/theme/get_recommend_theme_list.php": return recommend(c);
            case "/api/theme/get_blog_theme.php": return articleThemes(c);
            default: return null;
        }
    }

    private static JsonObject theme(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject t = c.server.find("themes", "theme_id", c.param("channel_id"));
        if (t == null) throw new ApiStubServer.Refusal("A00004", "主题不存在");
        return t;
    }

    /** A ThemeHeaderInfo. */
    private static JsonObject info(ApiStubServer.Call c, JsonObject t) {
        ApiStubServer s = c.server;
        String id = str(t, "theme_id");
        JsonObject creator = s.find("users", "uid", str(t, "create_uid"));
        String uid = str(c.user(), "uid");
        return obj("channel_id", id, "id", id, "channel_name", str(t, "theme_name"), "channel_uid", str(t, "create_uid"),
                "user_nick", str(creator, "user_nick"), "creater_pic", str(creator, "user_pic"),
                "channel_pic", str(t, "theme_pic"), "channel_pid", str(t, "theme_pic"), "description", str(t, "theme_desc"), "status", "1",
                "class", str(t, "tag_id"), "channel_tag_name", str(t, "tag_name"),
                "blog_count", String.valueOf(s.count("articles", "theme_id", id)),
                "focus_count", s.count("follows", "theme_id", id), "is_focus", s.count("follows", "theme_id", id, "uid", uid),
                "is_admin", uid.equals(str(t, "create_uid")) || "1".equals(adminStatus(s, t, uid)) ? 1 : 0, "is_modify_name", t.has("renamed") ? 0 : 1,
                "is_tougao", t.has("is_tougao") ? str(t, "is_tougao") : "1", "is_audit", t.has("is_audit") ? str(t, "is_audit") : "0");
    }

    /** The theme's articles, newest first, size a page from the "mark" cursor; "after" names the next page. */
    private static JsonObject articles(ApiStubServer.Call c, JsonObject t) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("articles")) {
            if (str(t, "theme_id").equals(str(e.getAsJsonObject(), "theme_id"))) all.add(e.getAsJsonObject());
        }
        all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        int from = (int) c.number("mark", 0), to = (int) Math.min(all.size(), from + Math.max(1, c.number("size", 10)));
        JsonArray list = new JsonArray();
        for (JsonObject a : all.subList(Math.min(from, to), to)) {
            JsonObject author = c.server.find("users", "uid", str(a, "blog_uid"));
            String id = str(a, "article_id");
            list.add(obj("id", id, "article_id", id, "article_title", str(a, "article_title"), "blog_uid", str(a, "blog_uid"),
                    "tougao_uid", str(a, "blog_uid"), "user_nick", str(author, "user_nick"), "user_pic", str(author, "user_pic"),
                    "article_pic_url", str(a, "pic_url"), "article_description", str(a, "summary"), "status", "1",
                    "read", a.get("hits_num"), "comment", c.server.count("comments", "article_id", id),
                    "like", c.server.count("likes", "article_id", id)));
        }
        return ApiStubServer.ok(obj("blog_info", list, "count", all.size(), "after", to < all.size() ? String.valueOf(to) : ""));
    }

    /** The users of the uids (a JSON array, or none), as the theme screens' user items. */
    private static JsonArray users(ApiStubServer.Call c, JsonElement uids) {
        JsonArray list = new JsonArray();
        for (JsonElement uid : uids == null ? new JsonArray() : uids.getAsJsonArray()) {
            JsonObject u = c.server.find("users", "uid", uid.getAsString());
            if (u != null) list.add(obj("user_id", str(u, "uid"), "user_nick", str(u, "user_nick"), "user_pic", str(u, "user_pic"), "status", "1"));
        }
        return list;
    }

    /** The user's standing in the theme (none for no theme): "1" an admin, "2" invited and not yet answered, "0" neither. */
    static String adminStatus(ApiStubServer s, JsonObject t, String uid) {
        if (t != null && t.has("admins") && t.getAsJsonArray("admins").contains(new JsonPrimitive(uid))) return "1";
        return t != null && s.count("theme_invites", "theme_id", str(t, "theme_id"), "uid", uid, "status", "2") > 0 ? "2" : "0";
    }

    /** The theme's admins besides its creator, and those invited, in the statuses asked; no data for none, as the app reads it. */
    private static JsonObject admins(ApiStubServer.Call c, JsonObject t) {
        JsonArray uids = t.has("admins") ? t.getAsJsonArray("admins").deepCopy() : new JsonArray();
        for (JsonElement e : c.server.list("theme_invites")) {
            if (str(t, "theme_id").equals(str(e.getAsJsonObject(), "theme_id")) && "2".equals(str(e.getAsJsonObject(), "status"))) {
                uids.add(str(e.getAsJsonObject(), "uid"));
            }
        }
        JsonArray admins = new JsonArray();
        List<String> statuses = java.util.Arrays.asList(c.param("status").split(","));
        for (JsonElement u : users(c, uids)) {
            String status = adminStatus(c.server, t, str(u.getAsJsonObject(), "user_id"));
            u.getAsJsonObject().addProperty("status", status);
            if (statuses.contains(status)) admins.add(u);
        }
        return ApiStubServer.ok(admins.size() == 0 ? null : obj("admin_info", admins));
    }

    /** The theme's followers. */
    private static JsonObject members(ApiStubServer.Call c, JsonObject t) {
        JsonArray uids = new JsonArray();
        for (JsonElement e : c.server.list("follows")) {
            if (str(t, "theme_id").equals(str(e.getAsJsonObject(), "theme_id"))) uids.add(str(e.getAsJsonObject(), "uid"));
        }
        return ApiStubServer.ok(obj("count", String.valueOf(uids.size()), "follower_info", users(c, uids), "startMark", 0, "endtMark", 0));
    }

    /** action_type 1 follows, 2 unfollows. */
    private static JsonObject attention(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(theme(c), "theme_id");
        ArticleHandler.remove(c.server.list("follows"), "theme_id", id, "uid", uid);
        if ("1".equals(c.param("action_type"))) c.server.list("follows").add(obj("uid", uid, "theme_id", id));
        return ApiStubServer.ok(null);
    }

    /**
     * Creates a theme (no channel_id), up to the user's max_theme_num, or edits one of the signed-in user's, whose name
     * changes once. The admin list's new names are invited; those left out stop being admins or invited.
     */
    private static JsonObject save(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject user = c.login();
        String uid = str(user, "uid");
        JsonObject t;
        if (c.param("channel_id").isEmpty()) {
            if (c.server.find("themes", "theme_name", c.param("channel_name")) != null) {
                throw new ApiStubServer.Refusal("A00005", "主题名称已存在");
            }
            if (c.server.count("themes", "create_uid", uid) >= (user.has("max_theme_num") ? user.get("max_theme_num").getAsInt() : 0)) {
                throw new ApiStubServer.Refusal("A00003", "最多只能创建" + str(user, "max_theme_num") + "个主题");
            }
            t = obj("theme_id", String.valueOf(501 + c.server.list("themes").size()), "create_uid", uid);
            c.server.list("themes").add(t);
        } else if (!uid.equals(str(t = theme(c), "create_uid"))) {
            throw new ApiStubServer.Refusal("A00003", "没有权限");
        } else if (!str(t, "theme_name").equals(c.param("channel_name"))) {
            if (t.has("renamed")) throw new ApiStubServer.Refusal("A00003", "主题名称不能修改");
            t.addProperty("renamed", 1);
        }
        for (String[] f : new String[][]{{"channel_name", "theme_name"}, {"description", "theme_desc"}, {"is_tougao", "is_tougao"},
                {"is_audit", "is_audit"}}) {
            if (c.params.containsKey(f[0])) t.addProperty(f[1], c.param(f[0]));
        }
        // a picture host's pid, or on an edit that kept the picture the URL that info gave as channel_pid
        String pid = c.param("channel_pid");
        if (!pid.isEmpty()) t.addProperty("theme_pic", pid.startsWith("http") ? pid : c.server.baseUrl() + "/large/" + pid);
        if (c.params.containsKey("class")) {
            t.addProperty("tag_id", c.param("class"));
            t.addProperty("tag_name", str(c.server.find("channels", "tag_id", c.param("class")), "tag_name"));
        }
        // the admins named stay, a new name is invited, and a pending invitation no longer named is withdrawn
        List<String> named = java.util.Arrays.asList(c.param("admin").split(","));
        JsonArray admins = new JsonArray(), invites = c.server.list("theme_invites");
        for (int i = invites.size() - 1; i >= 0; i--) {
            JsonObject invite = invites.get(i).getAsJsonObject();
            if (str(t, "theme_id").equals(str(invite, "theme_id")) && "2".equals(str(invite, "status")) && !named.contains(str(invite, "uid"))) {
                invites.remove(i);
            }
        }
        for (String admin : named) {
            String status = adminStatus(c.server, t, admin);
            if (status.equals("1")) admins.add(admin);
            else if (status.equals("0") && !admin.isEmpty()) invites.add(obj("id", "i" + c.server.token().substring(0, 10), "theme_id",
                    str(t, "theme_id"), "uid", admin, "from_uid", uid, "status", "2", "time", System.currentTimeMillis() / 1000));
        }
        t.add("admins", admins);
        return ApiStubServer.ok(obj("channel_id", str(t, "theme_id")));
    }

    /** Puts one of the signed-in user's articles into the theme, or submits it there for review. */
    private static JsonObject contribute(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject user = c.login();
        String uid = str(user, "uid");
        JsonObject t = theme(c);
        String id = str(t, "theme_id");
        JsonObject a = c.server.find("articles", "article_id", c.param("article_id"));
        if (a == null || !uid.equals(str(a, "blog_uid"))) throw new ApiStubServer.Refusal("A00004", "博文不存在");
        if (deliveriesLeft(c.server, user) == 0) throw new ApiStubServer.Refusal("A00003", "今日投稿次数已用完");
        if ("2".equals(str(t, "is_tougao"))) throw new ApiStubServer.Refusal("A00003", "该专题暂不接受投稿");
        // status 4: the article already stands in, or waits for, another theme, and nothing changes
        boolean other = !str(a, "theme_id").isEmpty() && !id.equals(str(a, "theme_id"))
                || c.server.count("theme_submissions", "article_id", str(a, "article_id"), "status", "0")
                > c.server.count("theme_submissions", "article_id", str(a, "article_id"), "status", "0", "theme_id", id);
        // status 1: in the theme at once; 2: a submission that the theme's creator reviews, where its contributions need review
        boolean review = "1".equals(str(t, "is_audit")) && !uid.equals(str(t, "create_uid"));
        long now = System.currentTimeMillis() / 1000;
        if (other) return ApiStubServer.ok(obj("channel_id", id, "article_id", str(a, "article_id"), "status", 4));
        if (review) c.server.list("theme_submissions").add(obj("id", "s" + c.server.token().substring(0, 10), "theme_id", id,
                "article_id", str(a, "article_id"), "uid", uid, "status", "0", "time", now));
        else a.addProperty("theme_id", id);
        c.server.list("theme_deliveries").add(obj("uid", uid, "article_id", str(a, "article_id"), "theme_id", id, "time", now));
        return ApiStubServer.ok(obj("channel_id", id, "article_id", str(a, "article_id"), "status", review ? 2 : 1));
    }

    /** The themes blog_uid created (owner) and those it is an admin of (manager), and whether the signed-in user follows each. */
    private static JsonObject mine(ApiStubServer.Call c) {
        ApiStubServer s = c.server;
        String owner = c.param("blog_uid"), uid = str(c.user(), "uid");
        JsonArray created = new JsonArray(), managed = new JsonArray();
        for (JsonElement e : s.list("themes")) {
            JsonObject t = e.getAsJsonObject();
            String id = str(t, "theme_id");
            JsonObject row = obj("channel_id", id, "channel_name", str(t, "theme_name"), "channel_uid", str(t, "create_uid"),
                    "creater_nick", str(s.find("users", "uid", str(t, "create_uid")), "user_nick"), "pic", str(t, "theme_pic"),
                    "blog_count", s.count("articles", "theme_id", id), "focus_count", s.count("follows", "theme_id", id),
                    "status", "1", "is_focus", s.count("follows", "theme_id", id, "uid", uid));
            if (owner.equals(str(t, "create_uid"))) created.add(row);
            else if (t.has("admins") && t.getAsJsonArray("admins").contains(new JsonPrimitive(owner))) managed.add(row);
        }
        return ApiStubServer.ok(obj("owner", obj("count", created.size(), "theme_info", created),
                "manager", obj("count", managed.size(), "theme_info", managed)));
    }

    /** The themes by followers, then articles; page "page" (from 1) of "size", and whether the signed-in user follows each. */
    private static JsonObject rank(ApiStubServer.Call c) {
        ApiStubServer s = c.server;
        String uid = str(c.user(), "uid");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("themes")) all.add(e.getAsJsonObject());
        all.sort(java.util.Comparator.<JsonObject>comparingInt(t -> -s.count("follows", "theme_id", str(t, "theme_id")))
                .thenComparingInt(t -> -s.count("articles", "theme_id", str(t, "theme_id"))));
        int size = (int) Math.max(1, c.number("size", 10));
        int from = (int) (Math.max(1, c.number("page", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        for (JsonObject t : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            String id = str(t, "theme_id");
            list.add(obj("theme_id", id, "theme_name", str(t, "theme_name"), "theme_pic", str(t, "theme_pic"),
                    "theme_desc", str(t, "theme_desc"), "tag_name", str(t, "tag_name"), "fans_num", s.count("follows", "theme_id", id),
                    "is_focus", s.count("follows", "theme_id", id, "uid", uid)));
        }
        return ApiStubServer.ok(obj("count", all.size(), "list", list));
    }

    /** Themes to contribute article_id to: those the signed-in user does not follow, by followers; "down" goes on after the mark (a count). */
    private static JsonObject recommend(ApiStubServer.Call c) {
        ApiStubServer s = c.server;
        String uid = str(c.user(), "uid");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("themes")) {
            if (s.count("follows", "theme_id", str(e.getAsJsonObject(), "theme_id"), "uid", uid) == 0) all.add(e.getAsJsonObject());
        }
        all.sort(java.util.Comparator.comparingInt(t -> -s.count("follows", "theme_id", str(t, "theme_id"))));
        return FollowHandler.markPage(c, all, "count", "theme_list", t -> {
            String id = str(t, "theme_id");
            return obj("theme_id", id, "theme_name", str(t, "theme_name"), "theme_pic", str(t, "theme_pic"), "description", str(t, "theme_desc"),
                    "create_uid", str(t, "create_uid"), "create_nick", str(s.find("users", "uid", str(t, "create_uid")), "user_nick"),
                    "article_num", s.count("articles", "theme_id", id), "fans_num", s.count("follows", "theme_id", id),
                    "is_include", included(s, c.param("article_id"), id));
        });
    }

    /** The article's state in the theme, as the contribute lists read it: 1 in it, 2 submitted for review, 5 refused, 0 none. */
    static int included(ApiStubServer s, String article, String theme) {
        return theme.equals(str(s.find("articles", "article_id", article), "theme_id")) ? 1
                : s.count("theme_submissions", "article_id", article, "theme_id", theme, "status", "0") > 0 ? 2
                : s.count("theme_submissions", "article_id", article, "theme_id", theme, "status", "4") > 0 ? 5 : 0;
    }

    /** The themes article_id stands in or waits for, in the statuses asked, and the contributions the signed-in user has left today. */
    private static JsonObject articleThemes(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        ApiStubServer s = c.server;
        JsonObject user = c.login();
        String article = c.param("article_id");
        List<String> statuses = java.util.Arrays.asList(c.param("status").split(","));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.list("themes")) {
            JsonObject t = e.getAsJsonObject();
            String state = String.valueOf(included(s, article, str(t, "theme_id")));
            if (statuses.contains(state)) all.add(obj("channel_id", str(t, "theme_id"), "id", str(t, "theme_id"), "channel_name",
                    str(t, "theme_name"), "channel_uid", str(t, "create_uid"), "status", "1", "bt_status", state, "class", str(t, "tag_id"),
                    "channel_pid", str(t, "theme_pic")));
        }
        JsonObject answer = FollowHandler.markPage(c, all, "count", "theme_info", row -> row);
        answer.getAsJsonObject("data").addProperty("allow_deliver_times", deliveriesLeft(s, user));
        return answer;
    }

    /** The contributions the user has left today: the user's max_deliver_num less the day's "theme_deliveries". */
    static int deliveriesLeft(ApiStubServer s, JsonObject user) {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        int left = user.has("max_deliver_num") ? user.get("max_deliver_num").getAsInt() : 0;
        for (JsonElement e : s.list("theme_deliveries")) {
            JsonObject d = e.getAsJsonObject();
            if (str(user, "uid").equals(str(d, "uid")) && day.format(d.get("time").getAsLong() * 1000).equals(day.format(new java.util.Date()))) left--;
        }
        return Math.max(0, left);
    }
}
