/*
 * Stand-in for the account endpoints: user info and settings, profile edits, message switches,
 * following and fans lists, removing a fan, the blacklist, favourites and opening a blog by binding
 * a phone. Counts are computed from the seed's follows, articles, themes, serials, drafts and
 * favourites; edits change the user in the state. Also the reading time that the app reports on each
 * pause ("active_times"), summed over seven days and ranked among the users, and the push ids: the
 * push channel's aid or vendor token per device ("push_devices") and the signed-in user's token per
 * device ("push_tokens", an empty token unbinds), and the avatar's version, one more with each upload.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.ok;
import static stubserver.ApiStubServer.str;

class AccountHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/user/get_user_info.php": return ok(userWrapper(c, blogUser(c)));
            case "/api/user/get_user_private.php": return ok(userWrapper(c, c.login()));
            case "/api/user/user_head_portrait_version.php": return portraitVersions(c);
            case "/api/user/userinfo_edit.php": return edit(c, "user_nick", "paper_set", "allow_comment", "push_to_weibo");
            case "/api/user/user_private_set.php": return edit(c, "user_resume");
            case "/api/apptoken/get_message_switch.php": return ok(switches(c.login()));
            case "/api/apptoken/set_message_switch.php": return setSwitches(c);
            case "/api/user/attention_list.php": return people(c, "uid", "blog_uid", "attention_count");
            case "/api/user/fans_list.php": return people(c, "blog_uid", "uid", "attention_by_count");
            case "/api/user/fans_remove.php": return removeFan(c);
            case "/api/user/blacklist_list.php": return blacklist(c);
            case "/api/user/do_blacklist.php": return doBlacklist(c);
            case "/api/favourite/favourite_list.php": return favourites(c);
            case "/api/user/phone_uid_check.php": return phoneCheck(c);
            case "/api/user/open_blog.php": return openBlog(c);
            case "/api/user/active_time_set.php": return setActiveTime(c);
            case "/api/user/active_time_rank_get.php": return ok(useTime(c, c.login()));
            case "/api/user/active_time_rank_list.php": return rankList(c);
            case "/api/apptoken/set_my_token.php": return setToken(c);
            case "/api/regspns.d.html": return registerPush(c);
            default: return null;
        }
    }

    /**
     * Sets the signed-in user's fields that the request names; a nick must be 1 to 30 characters. These two
     * endpoints answer success with code "0", as their callers read it.
     */
    private static JsonObject edit(ApiStubServer.Call c, String... fields) throws ApiStubServer.Refusal {
        JsonObject user = c.login();
        String nick = c.param("user_nick");
        if (c.params.containsKey("user_nick") && (nick.trim().isEmpty() || nick.length() > 30)) {
            throw new ApiStubServer.Refusal("A00008", "昵称须为1到30个字");
        }
        for (String field : fields) {
            if (c.params.containsKey(field)) user.addProperty(field, c.param(field));
        }
        // the background, a picture host's link: kept as the URL under which the picture host serves its pid
        String bg = c.param("user_bgpic");
        if (!bg.isEmpty()) user.addProperty("user_bgpic", c.server.baseUrl() + "/large/" + bg.substring(bg.lastIndexOf('/') + 1));
        return obj("code", "0", "msg", "", "data", "true");
    }

    /** The avatar version of each user that blog_uid names (comma-separated): 1, and one more with each upload. */
    private static JsonObject portraitVersions(ApiStubServer.Call c) {
        JsonArray list = new JsonArray();
        for (String uid : c.param("blog_uid").split(",")) {
            JsonObject user = c.server.find("users", "uid", uid);
            if (user != null) list.add(obj("uid", uid, "version", String.valueOf(1 + num(user, "portraits"))));
        }
        return ok(obj("user_info", list));
    }

    private static final String[] SWITCHES = {"is_comment", "is_attention_user", "is_attention_theme", "is_tougao",
            "is_admin", "is_other", "is_like", "is_save", "is_paper", "is_replay"};

    /** The user's message switches; each is on (1) until the user turns it off. */
    private static JsonObject switches(JsonObject user) {
        if (!user.has("msg_switch")) {
            JsonObject all = new JsonObject();
            for (String name : SWITCHES) all.addProperty(name, 1);
            user.add("msg_switch", all);
        }
        return user.getAsJsonObject("msg_switch");
    }

    private static JsonObject setSwitches(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject all = switches(c.login());
        for (String name : SWITCHES) {
            if (c.params.containsKey(name)) all.addProperty(name, c.number(name, 1) > 0 ? 1 : 0);
        }
        return ok(new JsonPrimitive("true"));
    }

    /**
     * The users on one side of blog_uid's follows: whom it follows (it is "uid", they are "blog_uid") or its
     * fans (the other way round); newest first, paged by offset marks ("up" is the first page).
     */
    private static JsonObject people(ApiStubServer.Call c, String ownerSide, String otherSide, String countName)
            throws ApiStubServer.Refusal {
        String owner = str(blogUser(c), "uid");
        JsonArray all = new JsonArray();
        JsonArray follows = c.server.list("follows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject f = follows.get(i).getAsJsonObject();
            JsonObject other = c.server.find("users", "uid", str(f, otherSide));
            if (owner.equals(str(f, ownerSide)) && other != null) all.add(person(c, other));
        }
        JsonObject page = page(c, all, "attention_list");
        page.addProperty(countName, all.size());
        return ok(page);
    }

    /** One AttentionFans row: the user with its counts and the follows between it and the signed-in user. */
    private static JsonObject person(ApiStubServer.Call c, JsonObject user) {
        JsonObject info = userInfo(c, user);
        return obj("blog_uid", str(user, "uid"), "user_nick", str(user, "user_nick"), "user_pic", str(user, "user_pic"),
                "vip_type", user.get("vip_type"), "attention_count", info.get("attention_count"),
                "attention_by_count", info.get("attention_by_count"), "is_attention", info.get("is_attention"),
                "is_attention_by", info.get("is_attention_by"));
    }

    /** A page of the list under that key: "up" starts at the top, "down" goes on from the mark (an offset). */
    private static JsonObject page(ApiStubServer.Call c, JsonArray all, String key) {
        int from = "down".equals(c.param("action")) ? (int) c.number("mark", 0) : 0;
        int size = (int) Math.max(1, c.number("size", 20));
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(all.get(i));
        return obj(key, items, "startMark", from, "endMark", from + items.size());
    }

    /** The signed-in user drops fans (blog_uid, comma-separated): they no longer follow the user. */
    private static JsonObject removeFan(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String me = str(c.login(), "uid");
        for (String fan : c.param("blog_uid").split(",")) {
            if (!unlink(c.server.list("follows"), "uid", fan, "blog_uid", me)) {
                throw new ApiStubServer.Refusal("A00004", "该用户不是你的粉丝");
            }
        }
        return ok(new JsonPrimitive("true"));
    }

    private static JsonObject blacklist(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String me = str(c.login(), "uid");
        JsonArray all = new JsonArray();
        for (JsonElement e : c.server.list("blacklist")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject other = c.server.find("users", "uid", str(b, "black_uid"));
            if (!me.equals(str(b, "uid")) || other == null) continue;
            JsonObject row = person(c, other);
            row.addProperty("is_attention", 1); // on the blacklist
            all.add(row);
        }
        return ok(page(c, all, "black_list"));
    }

    /** Type 1 puts blog_uid on the signed-in user's blacklist (and ends its follow of them); 2 takes it off. */
    private static JsonObject doBlacklist(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String me = str(c.login(), "uid");
        String other = str(blogUser(c), "uid");
        JsonArray list = c.server.list("blacklist");
        unlink(list, "uid", me, "black_uid", other);
        if ("1".equals(c.param("type"))) {
            list.add(obj("uid", me, "black_uid", other));
            unlink(c.server.list("follows"), "uid", other, "blog_uid", me);
        }
        return ok(new JsonPrimitive("true"));
    }

    /** blog_uid's favourite articles, newest first, with their authors. */
    private static JsonObject favourites(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String owner = str(blogUser(c), "uid");
        java.util.List<JsonObject> favs = new java.util.ArrayList<>();
        for (JsonElement e : c.server.list("favourites")) {
            if (owner.equals(str(e.getAsJsonObject(), "uid"))) favs.add(e.getAsJsonObject());
        }
        favs.sort((x, y) -> Long.compare(num(y, "time"), num(x, "time")));
        JsonArray all = new JsonArray();
        for (JsonObject f : favs) {
            JsonObject a = c.server.find("articles", "article_id", str(f, "article_id"));
            if (a == null) continue;
            JsonObject author = c.server.find("users", "uid", str(a, "blog_uid"));
            all.add(obj("src_article_id", str(a, "article_id"), "src_article_title", str(a, "article_title"),
                    "abstract", str(a, "summary"), "pic_url", str(a, "pic_url"), "src_blog_uid", str(a, "blog_uid"),
                    "src_user_nick", str(author, "user_nick"), "user_pic", str(author, "user_pic"),
                    "vip_type", author == null ? 0 : author.get("vip_type"), "fav_uid", owner,
                    "create_time", num(f, "time"), "fav_time", String.valueOf(num(f, "time"))));
        }
        JsonObject page = page(c, all, "fav_list");
        page.addProperty("fav_count", all.size());
        return ok(page);
    }

    /**
     * Binding a phone to open a blog: a phone of another account is in use; else the user is to send the
     * code by SMS to the service number, and the code waits for open_blog.
     */
    private static JsonObject phoneCheck(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String me = str(c.login(), "uid");
        String phone = c.param("user_phone");
        JsonObject owner = c.server.find("users", "phone", phone);
        boolean used = owner != null && !me.equals(str(owner, "uid"));
        String code = used ? "" : c.server.smsCode();
        if (!used) c.server.list("phone_checks").add(obj("uid", me, "user_phone", phone, "sms_code", code));
        return ok(obj("uid", me, "user_phone", phone, "is_use", used ? 1 : 0, "long_phone", "1069000000",
                "sms_code", code, "msg", used ? "该手机号已绑定其他账号" : ""));
    }

    /** Opens the signed-in user's blog once a phone was bound for it by phone_uid_check. */
    private static JsonObject openBlog(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject user = c.login();
        String phone = c.param("user_phone");
        if (!unlink(c.server.list("phone_checks"), "uid", str(user, "uid"), "user_phone", phone)) throw new ApiStubServer.Refusal("A00009", "请先验证手机号");
        user.addProperty("phone", phone);
        user.addProperty("is_open_blog", "1");
        return ok(new JsonPrimitive("true"));
    }

    /** Keeps the seconds the signed-in user has just spent in the app. */
    private static JsonObject setActiveTime(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject user = c.login();
        c.server.list("active_times").add(obj("uid", str(user, "uid"), "seconds", Math.max(0, c.number("active_time", 0)),
                "time", System.currentTimeMillis() / 1000));
        return ok(useTime(c, user));
    }

    /** Each user's seconds reported in the last seven days. */
    private static java.util.Map<String, Long> weekTimes(ApiStubServer s) {
        java.util.Map<String, Long> times = new java.util.HashMap<>();
        for (JsonElement e : s.list("users")) times.put(str(e.getAsJsonObject(), "uid"), 0L);
        long since = System.currentTimeMillis() / 1000 - 7 * 86400;
        for (JsonElement e : s.list("active_times")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "time") >= since) times.merge(str(t, "uid"), num(t, "seconds"), Long::sum);
        }
        return times;
    }

    /** A UseTimeItem: the user's seconds of the last seven days and its rank (1 + those with more). */
    private static JsonObject useTime(ApiStubServer.Call c, JsonObject user) {
        java.util.Map<String, Long> times = weekTimes(c.server);
        long mine = times.getOrDefault(str(user, "uid"), 0L);
        long rank = 1 + times.values().stream().filter(t -> t > mine).count();
        return obj("uid", str(user, "uid"), "user_nick", str(user, "user_nick"), "user_pic", str(user, "user_pic"),
                "active_time", String.valueOf(mine), "rank_number", String.valueOf(rank));
    }

    /** The users who read in the last seven days, most time first, and the signed-in user's own row. */
    private static JsonObject rankList(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject me = c.login();
        java.util.Map<String, Long> times = weekTimes(c.server);
        java.util.List<String> ranked = new java.util.ArrayList<>(times.keySet());
        ranked.removeIf(uid -> times.get(uid) == 0);
        ranked.sort((x, y) -> times.get(y).equals(times.get(x)) ? x.compareTo(y) : Long.compare(times.get(y), times.get(x)));
        JsonArray list = new JsonArray();
        for (String uid : ranked.subList(0, (int) Math.min(ranked.size(), c.number("size", 20)))) {
            list.add(useTime(c, c.server.find("users", "uid", uid)));
        }
        return ok(obj("rank_list", list, "user", useTime(c, me)));
    }

    /** The signed-in user's push token on this device (deviceid); an empty one unbinds the device. */
    private static JsonObject setToken(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        JsonArray tokens = c.server.list("push_tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (c.param("deviceid").equals(str(tokens.get(i).getAsJsonObject(), "deviceid"))) tokens.remove(i);
        }
        if (!c.param("token").isEmpty()) tokens.add(obj("deviceid", c.param("deviceid"), "uid", uid, "token", c.param("token")));
        return ok(new JsonPrimitive("true"));
    }

    /** The device's push channel id (aid), or a push vendor's token (platform, push_ver), with its user. */
    private static JsonObject registerPush(ApiStubServer.Call c) {
        JsonObject device = c.server.find("push_devices", "deviceid", c.param("deviceid"));
        if (device == null) c.server.list("push_devices").add(device = obj("deviceid", c.param("deviceid")));
        for (String field : new String[]{"aid", "platform", "token", "push_ver", "login_uid"}) {
            if (c.params.containsKey(field)) device.addProperty(field, c.param(field));
        }
        return ok(new JsonPrimitive(str(device, "aid")));
    }

    /** Removes the items with both field values; true when one was there. */
    private static boolean unlink(JsonArray list, String f1, String v1, String f2, String v2) {
        boolean found = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject o = list.get(i).getAsJsonObject();
            if (v1.equals(str(o, f1)) && v2.equals(str(o, f2))) {
                list.remove(i);
                found = true;
            }
        }
        return found;
    }

    /** The blog owner that blog_uid names; none is refused as the app's API does. */
    private static JsonObject blogUser(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject user = c.server.find("users", "uid", c.param("blog_uid"));
        if (user == null) throw new ApiStubServer.Refusal("A00004", "用户不存在");
        return user;
    }

    private static JsonObject userWrapper(ApiStubServer.Call c, JsonObject user) {
        return obj("userinfo", userInfo(c, user), "usersetting", obj("paper_set", num(user, "paper_set"),
                "allow_comment", num(user, "allow_comment"), "push_to_weibo", num(user, "push_to_weibo"),
                "bind_to_weibo", 0, "user_pic_version", String.valueOf(1 + num(user, "portraits"))), "article_class_list", ArticleWriteHandler.classesOf(c, str(user, "uid")));
    }

    /** A UserInfo with its counts, and whether the signed-in user and the owner follow each other. */
    static JsonObject userInfo(ApiStubServer.Call c, JsonObject user) {
        ApiStubServer s = c.server;
        String uid = str(user, "uid");
        JsonObject viewer = c.user();
        String me = str(viewer, "uid");
        int open = 0, secret = 0, hits = 0;
        for (JsonElement e : s.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!uid.equals(str(a, "blog_uid"))) continue;
            if ("1".equals(str(a, "is_secret"))) secret++; else open++;
            hits += a.get("hits_num").getAsInt();
        }
        return obj("uid", uid, "user_nick", str(user, "user_nick"), "user_pic_small", str(user, "user_pic"),
                "user_pic_big", str(user, "user_pic"), "user_bgpic", str(user, "user_bgpic"), "vip_type", user.get("vip_type"), "blog_resume", str(user, "user_resume"),
                "article_count", open + (uid.equals(me) ? secret : 0), "articlepublic_num", open,
                "articlesecret_num", uid.equals(me) ? secret : 0, "articlereft_num", s.count("drafts", "uid", uid),
                "blog_hits_num", String.valueOf(hits), "attention_by_count", s.count("follows", "blog_uid", uid),
                "attention_count", following(s, uid, "blog_uid").size(),
                "attention_theme_count", following(s, uid, "theme_id").size(),
                "attention_serial_count", following(s, uid, "serial_id").size(),
                "theme_count", s.count("themes", "create_uid", uid), "serial_count", s.count("serials", "blog_uid", uid),
                "fav_count", s.count("favourites", "uid", uid), "max_theme_num", num(user, "max_theme_num"),
                "is_attention", viewer != null && s.count("follows", "uid", me, "blog_uid", uid) > 0 ? 1 : 0,
                "is_attention_by", viewer != null && s.count("follows", "uid", uid, "blog_uid", me) > 0 ? 1 : 0);
    }

    /** The ids (of that field: blog_uid, theme_id or serial_id) that the user follows, oldest first. */
    static java.util.List<String> following(ApiStubServer s, String uid, String field) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (JsonElement e : s.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (uid.equals(str(f, "uid")) && !str(f, field).isEmpty()) ids.add(str(f, field));
        }
        return ids;
    }

    private static long num(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsLong() : 0;
    }
}
