/*
 * Stand-in for the message centre's app API endpoints: the unread counts per kind and their clearing,
 * the notices (likes and favourites of the user's articles, follows of the user, their themes and
 * serials) built from the seed's likes, favourites and follows, and private messages between two
 * users (the seed's "messages"), and the review of articles submitted to the user's themes (the seed's
 * "theme_submissions": status 0 pending, 1 accepted, 4 refused; an article taken out of a theme leaves it) and of invitations to help run a theme
 * ("theme_invites": status 2 pending, 1 accepted, 3 refused). The other theme notices are built from that state
 * too: a submission decided (154, to its sender), an invitation answered (155, to the inviter), an article put into
 * another's theme without a submission (156, to its author) and a theme created (158, to its creator).
 * The time up to which a user has read each kind is kept in
 * "message_read"; comment counts come from the comment service's state (CommentHandler).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

/**
 * Routes by path; noticesTo is the core, building every notice on each call from the stored likes,
 * favourites, follows, submissions, invitations, articles and themes rather than keeping notices.
 * It tags each notice with its unread kind and a numeric time "at". unread compares that time with
 * readMark, and notices strips both before replying. empty, send, review and answerInvite are the
 * writers. They set read marks, append messages, and change submission and invitation statuses,
 * stamping "decided" or "answered", which later date the 154 and 155 notices. They also move an
 * article's theme_id or add to a theme's admins.
 */
class MessageHandler implements ApiStubServer.Handler {

    /** Notice type, the unread kind it counts in, the list it comes from and what it names. */
    private static final String[][] NOTICES = {
            {"13", "like_num", "likes", "article_id"}, {"7", "favourite_num", "favourites", "article_id"},
            {"23", "attention_users_num", "follows", "blog_uid"}, {"157", "theme_follow_num", "follows", "theme_id"},
            {"160", "attention_serial_num", "follows", "serial_id"}};
    private static final List<String> KINDS = Arrays.asList("like_num", "favourite_num", "attention_users_num",
            "theme_follow_num", "attention_serial_num", "article_comment_num", "tougao_msg_num", "theme_admin_num",
            "other_msg_num");

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/message/get_unread_message.php": return unread(c);
            case "/api/message/empty_unread_message.php": return empty(c);
            case "/api/theme/get_theme_message.php": return notices(c);
            case "/api/paper/get_paper_list_personal.php": return paperList(c);
            case "/api/message/send_paper_message.php": return send(c);
            case "/api/theme/my_admin_create_theme_list_msg.php": return myThemes(c);
            case "/api/theme/thememessage_list.php": return submissions(c);
            case "/api/theme/themeblog_edit.php": return review(c);
            case "/api/theme/themeadmin_agree_refuse.php": return answerInvite(c);
            default: return null;
        }
    }

    private static long time(JsonObject o) {
        return o.has("time") ? o.get("time").getAsLong() : 0;
    }

    private static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }

    private static long readMark(ApiStubServer s, String uid, String kind) {
        JsonObject marks = s.db.has("message_read") ? s.db.getAsJsonObject("message_read") : new JsonObject();
        JsonObject mine = marks.has(uid) ? marks.getAsJsonObject(uid) : new JsonObject();
        return mine.has(kind) ? mine.get(kind).getAsLong() : -1;
    }

    /** The notices to the user of the given types, newest first: each is {type, time, msg_data}. */
    private static List<JsonObject> noticesTo(ApiStubServer s, String uid, List<String> types) {
        List<JsonObject> found = new ArrayList<>();
        for (String[] n : NOTICES) {
            if (!types.contains(n[0])) continue;
            for (JsonElement e : s.list(n[2])) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has(n[3]) || str(o, "uid").equals(uid)) continue;
                JsonObject article = s.find("articles", "article_id", str(o, "article_id"));
                JsonObject theme = s.find("themes", "theme_id", str(o, "theme_id"));
                JsonObject serial = s.find("serials", "id", str(o, "serial_id"));
                String owner = n[3].equals("blog_uid") ? str(o, "blog_uid") : article != null ? str(article, "blog_uid")
                        : theme != null ? str(theme, "create_uid") : str(serial, "blog_uid");
                if (!owner.equals(uid)) continue;
                found.add(notice(s, n[0], n[1], time(o), str(o, "uid"), article, theme, serial, ""));
            }
        }
        for (JsonElement e : types.contains("154") ? s.list("theme_submissions") : new JsonArray()) {
            JsonObject sub = e.getAsJsonObject();
            JsonObject theme = s.find("themes", "theme_id", str(sub, "theme_id"));
            if (!uid.equals(str(sub, "uid")) || !Arrays.asList("1", "4").contains(str(sub, "status"))) continue;
            found.add(notice(s, "154", "other_msg_num", sub.has("decided") ? sub.get("decided").getAsLong() : time(sub),
                    str(theme, "create_uid"), s.find("articles", "article_id", str(sub, "article_id")), theme, null, str(sub, "status")));
        }
        for (JsonElement e : types.contains("155") ? s.list("theme_invites") : new JsonArray()) {
            JsonObject invite = e.getAsJsonObject();
            if (!uid.equals(str(invite, "from_uid")) || !Arrays.asList("1", "3").contains(str(invite, "status"))) continue;
            found.add(notice(s, "155", "other_msg_num", invite.has("answered") ? invite.get("answered").getAsLong() : time(invite),
                    str(invite, "uid"), null, s.find("themes", "theme_id", str(invite, "theme_id")), null, str(invite, "status")));
        }
        for (JsonElement e : types.contains("156") ? s.list("articles") : new JsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject theme = s.find("themes", "theme_id", str(a, "theme_id"));
            if (!uid.equals(str(a, "blog_uid")) || theme == null || uid.equals(str(theme, "create_uid"))
                    || s.count("theme_submissions", "article_id", str(a, "article_id"), "theme_id", str(theme, "theme_id")) > 0) continue;
            found.add(notice(s, "156", "other_msg_num", time(a), str(theme, "create_uid"), a, theme, null, "1"));
        }
        for (JsonObject t : types.contains("158") ? themesOf(s, uid) : new ArrayList<JsonObject>()) {
            found.add(notice(s, "158", "other_msg_num", time(t), uid, null, t, null, "1"));
        }
        found.sort((x, y) -> Long.compare(y.get("at").getAsLong(), x.get("at").getAsLong()));
        return found;
    }

    /** One notice {type, time, msg_data} from that user about the article, theme or serial; "kind" and "at" are for counting. */
    private static JsonObject notice(ApiStubServer s, String type, String kind, long at, String fromUid, JsonObject article,
                                     JsonObject theme, JsonObject serial, String status) {
        JsonObject from = s.find("users", "uid", fromUid);
        return obj("type", type, "kind", kind, "at", at, "time", date(at), "msg_data", obj("uid", fromUid,
                "user_nick", str(from, "user_nick"), "user_pic", str(from, "user_pic"),
                "article_id", str(article, "article_id"), "article_title", str(article, "article_title"),
                "channel_id", str(theme, "theme_id"), "channel_name", str(theme, "theme_name"),
                "class_id", str(serial, "id"), "serial_title", str(serial, "serial_title"), "status", status, "time", date(at)));
    }

    private JsonObject unread(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonObject counts = new JsonObject();
        for (String kind : KINDS) counts.addProperty(kind, 0);
        for (JsonObject n : noticesTo(c.server, uid, Arrays.asList("13", "7", "23", "157", "160", "154", "155", "156", "158"))) {
            String kind = str(n, "kind");
            if (n.get("at").getAsLong() > readMark(c.server, uid, kind)) counts.addProperty(kind, counts.get(kind).getAsInt() + 1);
        }
        counts.addProperty("article_comment_num", CommentHandler.unread(c.server, uid, false));
        for (JsonObject invite : invitesTo(c.server, uid, "2")) {
            if (time(invite) > readMark(c.server, uid, "theme_admin_num")) {
                counts.addProperty("theme_admin_num", counts.get("theme_admin_num").getAsInt() + 1);
            }
        }
        for (JsonObject t : themesOf(c.server, uid)) {
            for (JsonObject sub : submissionsTo(c.server, str(t, "theme_id"), "0")) {
                if (time(sub) > readMark(c.server, uid, "tougao_msg_num")) {
                    counts.addProperty("tougao_msg_num", counts.get("tougao_msg_num").getAsInt() + 1);
                }
            }
        }
        return ApiStubServer.ok(counts);
    }

    /** Each kind sent with the value 0 is read up to now. */
    private JsonObject empty(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        if (!c.server.db.has("message_read")) c.server.db.add("message_read", new JsonObject());
        JsonObject marks = c.server.db.getAsJsonObject("message_read");
        if (!marks.has(uid)) marks.add(uid, new JsonObject());
        for (String kind : KINDS) {
            if ("0".equals(c.params.get(kind))) marks.getAsJsonObject(uid).addProperty(kind, System.currentTimeMillis() / 1000);
        }
        return ApiStubServer.ok(new JsonPrimitive("true"));
    }

    /** The notices of the listed types; "down" continues after the mark (the last time shown). */
    private JsonObject notices(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        boolean older = "down".equals(c.param("action"));
        long mark = c.number("mark", 0);
        JsonArray list = new JsonArray();
        long end = 0;
        for (JsonObject n : noticesTo(c.server, uid, Arrays.asList(c.param("type").split(",")))) {
            long at = n.remove("at").getAsLong();
            if (list.size() < c.number("size", 20) && (!older || at < mark)) {
                n.remove("kind");
                list.add(n);
                end = at;
            }
        }
        return ApiStubServer.ok(obj("count", String.valueOf(list.size()), "startMark", 0, "endMark", end,
                "theme_message", list));
    }

    private static boolean between(JsonObject m, String a, String b) {
        return str(m, "from_uid").equals(a) && str(m, "to_uid").equals(b)
                || str(m, "from_uid").equals(b) && str(m, "to_uid").equals(a);
    }

    /** The latest size messages with blog_uid, oldest first; type 1 marks the user's own. */
    private JsonObject paperList(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String me = str(c.login(), "uid");
        String other = c.param("blog_uid");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.server.list("messages")) {
            if (between(e.getAsJsonObject(), me, other)) all.add(e.getAsJsonObject());
        }
        all.sort((x, y) -> Long.compare(time(x), time(y)));
        JsonArray list = new JsonArray();
        for (JsonObject m : all.subList(Math.max(0, all.size() - (int) c.number("size", 50)), all.size())) {
            JsonObject from = c.server.find("users", "uid", str(m, "from_uid"));
            list.add(obj("content", str(m, "content"), "from_image", str(from, "user_pic"),
                    "type", str(m, "from_uid").equals(me) ? "1" : "2",
                    "time", date(time(m))));
        }
        boolean black = c.server.count("blacklist", "uid", me, "black_uid", other) > 0;
        return obj("code", "0", "msg", "", "data", obj("count", all.size(), "is_black", black ? 1 : 2, "paper_list", list));
    }

    /** A message to blog_uid; one who has put the sender on the blacklist refuses it (E_55008). */
    private JsonObject send(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String me = str(c.login(), "uid");
        String other = c.param("blog_uid");
        if (c.server.find("users", "uid", other) == null) throw new ApiStubServer.Refusal("A00004", "用户不存在");
        if (c.param("content").trim().isEmpty()) throw new ApiStubServer.Refusal("E_55007", "内容不能为空");
        if (c.server.count("blacklist", "uid", other, "black_uid", me) > 0) {
            throw new ApiStubServer.Refusal("E_55008", "对方拒收了你的私信");
        }
        c.server.list("messages").add(obj("id", "m" + c.server.token().substring(0, 10), "from_uid", me, "to_uid", other,
                "content", c.param("content"), "time", System.currentTimeMillis() / 1000));
        return ApiStubServer.ok(new JsonPrimitive("true"));
    }

    private static List<JsonObject> themesOf(ApiStubServer s, String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("themes")) if (str(e.getAsJsonObject(), "create_uid").equals(uid)) list.add(e.getAsJsonObject());
        return list;
    }

    /** The theme's submissions whose status is among the given ones, newest first. */
    private static List<JsonObject> submissionsTo(ApiStubServer s, String theme, String statuses) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("theme_submissions")) {
            JsonObject sub = e.getAsJsonObject();
            if (str(sub, "theme_id").equals(theme) && Arrays.asList(statuses.split(",")).contains(str(sub, "status"))) list.add(sub);
        }
        list.sort((x, y) -> Long.compare(time(y), time(x)));
        return list;
    }

    /** The themes the user created, each with its pending submissions. */
    private JsonObject myThemes(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject me = c.login();
        JsonArray list = new JsonArray();
        for (JsonObject t : themesOf(c.server, str(me, "uid"))) {
            String id = str(t, "theme_id");
            list.add(obj("channel_id", id, "channel_name", str(t, "theme_name"), "channel_uid", str(me, "uid"),
                    "theme_pic", str(t, "theme_pic"), "user_nick", str(me, "user_nick"), "description", str(t, "theme_desc"),
                    "focus_count", c.server.count("follows", "theme_id", id), "blog_count", c.server.count("articles", "theme_id", id),
                    "pending_count", submissionsTo(c.server, id, "0").size()));
        }
        return ApiStubServer.ok(obj("startMark", 0, "endMark", 0, "theme_info", list));
    }

    /** action_type 1: the theme's pending submissions; 2: those answered. Only the theme's creator sees them. */
    private JsonObject submissions(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonObject theme = c.server.find("themes", "theme_id", c.param("channel_id"));
        String type = c.param("action_type");
        JsonArray list = new JsonArray();
        if ("3".equals(type)) {
            for (JsonObject invite : invitesTo(c.server, uid, c.param("status"))) {
                JsonObject t = c.server.find("themes", "theme_id", str(invite, "theme_id"));
                JsonObject from = c.server.find("users", "uid", str(invite, "from_uid"));
                list.add(obj("id", str(invite, "id"), "status", str(invite, "status"), "channel_id", str(t, "theme_id"),
                        "channel_name", str(t, "theme_name"), "description", str(t, "theme_desc"),
                        "focus_count", String.valueOf(c.server.count("follows", "theme_id", str(t, "theme_id"))),
                        "uid", str(from, "uid"), "nick", str(from, "user_nick"), "user_pic", str(from, "user_pic"),
                        "time", date(time(invite))));
            }
        }
        if (theme != null && uid.equals(str(theme, "create_uid")) && ("1".equals(type) || "2".equals(type))) {
            for (JsonObject sub : submissionsTo(c.server, str(theme, "theme_id"), "1".equals(type) ? "0" : "1,4")) {
                JsonObject a = c.server.find("articles", "article_id", str(sub, "article_id"));
                JsonObject from = c.server.find("users", "uid", str(sub, "uid"));
                list.add(obj("id", str(sub, "id"), "status", str(sub, "status"), "article_id", str(a, "article_id"),
                        "article_uid", str(a, "blog_uid"), "article_title", str(a, "article_title"),
                        "article_desc", str(a, "summary"), "article_pic", str(a, "pic_url"), "tougao_uid", str(sub, "uid"),
                        "uid", str(sub, "uid"), "user_nick", str(from, "user_nick"), "user_pic", str(from, "user_pic"),
                        "channel_id", str(theme, "theme_id"), "channel_name", str(theme, "theme_name"),
                        "time", date(time(sub)), "tougao_time", date(time(sub))));
            }
        }
        return ApiStubServer.ok(obj("count", list.size(), "startMark", 0, "endMark", 0, "theme_info", list));
    }

    /**
     * action_type 1 accepts the pending article into the theme, 4 refuses it; the theme's creator decides. 8 takes the article
     * out of the theme (standing in it, waiting for it or refused by it), by its author or the theme's creator or an admin.
     */
    private JsonObject review(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonObject theme = c.server.find("themes", "theme_id", c.param("channel_id"));
        if ("8".equals(c.param("action_type"))) {
            JsonObject a = c.server.find("articles", "article_id", c.param("article_id"));
            if (theme == null || a == null || ThemeHandler.included(c.server, str(a, "article_id"), str(theme, "theme_id")) == 0) {
                throw new ApiStubServer.Refusal("A00004", "投稿不存在");
            }
            if (!uid.equals(str(a, "blog_uid")) && !uid.equals(str(theme, "create_uid")) && !"1".equals(ThemeHandler.adminStatus(c.server, theme, uid))) {
                throw new ApiStubServer.Refusal("A00004", "没有权限");
            }
            if (str(theme, "theme_id").equals(str(a, "theme_id"))) a.remove("theme_id");
            for (String status : new String[]{"0", "4"}) {
                ArticleHandler.remove(c.server.list("theme_submissions"), "article_id", str(a, "article_id"), "theme_id", str(theme, "theme_id"), "status", status);
            }
            return ApiStubServer.ok(obj("article_id", str(a, "article_id"), "channel_id", str(theme, "theme_id")));
        }
        if (theme == null || !uid.equals(str(theme, "create_uid"))) throw new ApiStubServer.Refusal("A00004", "没有权限");
        for (JsonObject sub : submissionsTo(c.server, str(theme, "theme_id"), "0")) {
            if (!str(sub, "article_id").equals(c.param("article_id"))) continue;
            boolean accept = "1".equals(c.param("action_type"));
            sub.addProperty("status", accept ? "1" : "4");
            sub.addProperty("decided", System.currentTimeMillis() / 1000);
            JsonObject a = c.server.find("articles", "article_id", str(sub, "article_id"));
            if (accept && a != null) a.addProperty("theme_id", str(theme, "theme_id"));
            return ApiStubServer.ok(obj("article_id", str(sub, "article_id"), "channel_id", str(theme, "theme_id")));
        }
        throw new ApiStubServer.Refusal("A00004", "投稿不存在");
    }

    /** The invitations to the user whose status is among the given ones, newest first. */
    private static List<JsonObject> invitesTo(ApiStubServer s, String uid, String statuses) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("theme_invites")) {
            JsonObject invite = e.getAsJsonObject();
            if (str(invite, "uid").equals(uid) && Arrays.asList(statuses.split(",")).contains(str(invite, "status"))) list.add(invite);
        }
        list.sort((x, y) -> Long.compare(time(y), time(x)));
        return list;
    }

    /** action_type 2 accepts the pending invitation to run the theme channel_id (the user joins its "admins"), 3 refuses it. */
    private JsonObject answerInvite(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        for (JsonObject invite : invitesTo(c.server, uid, "2")) {
            if (!str(invite, "theme_id").equals(c.param("channel_id"))) continue;
            boolean accept = "2".equals(c.param("action_type"));
            invite.addProperty("status", accept ? "1" : "3");
            invite.addProperty("answered", System.currentTimeMillis() / 1000);
            JsonObject t = c.server.find("themes", "theme_id", str(invite, "theme_id"));
            if (accept && t != null) {
                if (!t.has("admins")) t.add("admins", new JsonArray());
                t.getAsJsonArray("admins").add(uid);
            }
            return ApiStubServer.ok(obj("channel_id", str(invite, "theme_id")));
        }
        throw new ApiStubServer.Refusal("A00004", "邀请不存在");
    }
}
