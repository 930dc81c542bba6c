/*
 * Stand-in for the passport's sign-in endpoints (password login, SMS code, register, sub to cookie)
 * and the open-blog check that follows a sign-in. A sign-in opens a session and hands the app its
 * cookies (SUB, SUBP, SUHB) in the form the app's login model and cookie manager read, plus the user's
 * persistent sub that sub2cookie turns into a new session. getst.php gives the session's user a
 * service ticket, which the picture host's avatar upload takes in place of the cookies.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class PassportHandler implements ApiStubServer.Handler {

    /** A session lasts a day. */
    static final long SESSION_SECONDS = 24 * 3600;
    private static final List<String> SECOND_LEVEL = Arrays.asList("com", "net", "org", "gov", "edu");

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/passport/v3_1/login.php": return login(c);
            case "/api/passport/v3/sms.php": return sms(c);
            case "/api/passport/v3_1/register.php": return register(c);
            case "/api/passport/v3_1/sub2cookie.php": return signIn(c, c.server.find("users", "sub", c.param("sub")), "S10002");
            case "/sso/getst.php": return ticket(c);
            case "/api/user/open_blog_check.php": return ApiStubServer.ok(new JsonPrimitive(
                    "1".equals(str(c.login(), "is_open_blog")) ? "true" : "false"));
            default: return null;
        }
    }

    private JsonObject login(ApiStubServer.Call c) {
        String name = c.param("username");
        JsonObject user = c.server.find("users", "login_name", name);
        if (user == null) user = c.server.find("users", "phone", name);
        if (user != null && !str(user, "password").equals(c.param("password"))) {
            return passport("1002", "密码错误");
        }
        return signIn(c, user, "1004");
    }

    private JsonObject sms(ApiStubServer.Call c) {
        String phone = c.param("phone");
        if (!phone.matches("1\\d{10}")) return passport("1001", "手机号格式不正确");
        c.server.smsCodes.put(phone, c.server.smsCode());
        return passport("0", "");
    }

    private JsonObject register(ApiStubServer.Call c) {
        String phone = c.param("phone");
        String code = c.server.smsCodes.get(phone);
        if (code == null || !code.equals(c.param("sms_code"))) {
            return passport("1003", "验证码错误");
        }
        if (c.server.find("users", "phone", phone) != null) return passport("1005", "该手机号已注册");
        c.server.smsCodes.remove(phone);
        JsonArray users = c.server.list("users");
        long uid = 0;
        for (JsonElement u : users) uid = Math.max(uid, Long.parseLong(str(u.getAsJsonObject(), "uid")));
        JsonObject user = obj("uid", String.valueOf(uid + 1), "login_name", phone, "phone", phone,
                "password", c.param("password"), "user_nick", "用户" + phone.substring(7),
                "user_pic", "", "vip_type", 0, "is_open_blog", "1");
        users.add(user);
        return signIn(c, user, "1004");
    }

    /** Opens a session for the user with new cookies; the user's persistent sub stays. No user gives the refusal code. */
    static JsonObject signIn(ApiStubServer.Call c, JsonObject user, String refusal) {
        if (user == null) return passport(refusal, "1004".equals(refusal) ? "用户不存在" : "登录已过期，请重新登录");
        long expires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
        String session = c.server.token();
        String uid = str(user, "uid");
        c.server.sessions.put(session, new ApiStubServer.Session(uid, expires));
        if (!user.has("sub")) user.addProperty("sub", c.server.token());
        String domain = cookieDomain(c.host);
        JsonArray cookies = new JsonArray();
        for (String[] kv : new String[][]{{"SUB", session}, {"SUBP", c.server.token()}, {"SUHB", uid}}) {
            cookies.add(kv[0] + "=" + kv[1] + "; Max-Age=" + SESSION_SECONDS + "; Path=/; Domain=" + domain + "; HttpOnly");
        }
        JsonObject answer = passport("0", "");
        answer.addProperty("sub", str(user, "sub"));
        answer.add("data", obj("uid", uid, "expire", String.valueOf(expires / 1000), "cookie", obj(domain, cookies)));
        return answer;
    }

    /** A ticket for the signed-in user; with no session retcode 6102 (sign in again). */
    private JsonObject ticket(ApiStubServer.Call c) {
        JsonObject user = c.user();
        if (user == null) return obj("retcode", 6102);
        JsonArray ticket = new JsonArray();
        ticket.add("ST-" + c.server.token());
        c.server.list("tickets").add(obj("ticket", ticket.get(0), "uid", str(user, "uid")));
        return obj("retcode", 0, "ticket", ticket);
    }

    /** A passport answer: err and code carry the same value, "0" for success. */
    private static JsonObject passport(String err, String msg) {
        return obj("err", err, "code", err, "msg", msg);
    }

    /** The site domain of the host that was asked, e.g. ".example.com.cn" for "passport.example.com.cn". */
    static String cookieDomain(String host) {
        String[] labels = host.split("\\.");
        if (host.matches("[\\d.]+") || labels.length < 3) return host;
        int keep = SECOND_LEVEL.contains(labels[labels.length - 2]) ? 3 : 2;
        StringBuilder domain = new StringBuilder();
        for (int i = labels.length - keep; i < labels.length; i++) domain.append('.').append(labels[i]);
        return domain.toString();
    }
}
