/*
 * Stand-in for the sign-in through other apps' accounts, whose servers can't be had: the app API's
 * oauthLogin.php, which trades a QQ (type 1) or WeChat (type 2) account for a blog session, and the
 * verification page it names; WeChat's exchange of a sign-in code for the account's openid and token;
 * the microblog API's user show and the passport's token to cookie that follow the microblog's single
 * sign-on. QQ and WeChat accounts are the seed's oauth_accounts, each bound to a user: a bound account
 * signs its user in as the passport's sign-in does; one marked "verify" is first answered 50112071 with
 * the url of the verification page, whose button hands the page bridge's altValidateCallback an alt that
 * the account's next sign-in takes (verified, the account is asked no more); one bound to nobody is
 * refused, with the url of a page that tells it (isjump). A microblog account is the user of that uid.
 * The SDK stand-ins' tokens and codes name the account.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class OauthHandler implements ApiStubServer.Handler {

    private static final String PAGE = "/api/othersite/oauth/verify.php";

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/othersite/oauth/oauthLogin.php": return login(c);
            case PAGE: return page(c);
            // The code is handed back as the openid, and appid, secret and grant_type are never
            // read, unlike WeChat's endpoint, which checks them and also answers expires_in,
            // refresh_token and scope.
            case "/sns/oauth2/access_token": return obj("openid", c.param("code"), "access_token", c.server.token());
            case "/2/users/show.json": return weiboUser(c.server.find("users", "uid", c.param("uid")));
            case "/sso/token2cookie": return tokenToCookie(c, c.server.find("users", "uid", c.param("access_token")));
            default: return null;
        }
    }

    private JsonObject login(ApiStubServer.Call c) {
        JsonObject account = account(c);
        JsonObject user = c.server.find("users", "uid", str(account, "uid"));
        if (user == null) {
            return obj("code", "A00004", "msg", unbound(c), "data", obj("isjump", 1, "url", pageUrl(c)));
        }
        if (account.has("verify") && (c.param("alt").isEmpty() || !c.param("alt").equals(str(account, "alt")))) {
            return obj("code", "50112071", "msg", "请验证身份", "data", obj("url", pageUrl(c)));
        }
        account.remove("alt");
        account.remove("verify");
        return ApiStubServer.ok(PassportHandler.signIn(c, user, "1004").get("data"));
    }

    /** The verification page: for a bound account, a button that hands the app a new alt; else that it is bound to nobody. */
    private String page(ApiStubServer.Call c) {
        JsonObject account = account(c);
        String body = "<p>" + unbound(c) + "</p>";
        if (c.server.find("users", "uid", str(account, "uid")) != null) {
            account.addProperty("alt", c.server.token());
            body = "<p>为了你的账号安全，请验证身份</p><button onclick=\"JsBridge.callHandler('altValidateCallback',{alt:'"
                    + str(account, "alt") + "'})\">验证</button>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>账号验证</title></head><body>" + body + "</body></html>";
    }

    /** The seed's account of the call's oid, if of the call's app (type 2 WeChat, else QQ). */
    private static JsonObject account(ApiStubServer.Call c) {
        JsonObject account = c.server.find("oauth_accounts", "account", c.param("oid"));
        return account != null && site(c).equals(str(account, "site")) ? account : null;
    }

    private static String site(ApiStubServer.Call c) {
        return "2".equals(c.param("type")) ? "wechat" : "qq";
    }

    private static String unbound(ApiStubServer.Call c) {
        return "该" + ("wechat".equals(site(c)) ? "微信" : "QQ") + "账号未绑定博客账号";
    }

    private static String pageUrl(ApiStubServer.Call c) {
        try {
            return c.server.baseUrl() + PAGE + "?type=" + c.param("type") + "&oid=" + URLEncoder.encode(c.param("oid"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The microblog user, or the API's error for an unknown uid. */
    private static JsonObject weiboUser(JsonObject user) {
        if (user == null) return obj("error_code", 20003, "error", "User does not exist");
        // Only id, screen_name, name and avatar_large are filled in, unlike the microblog API's
        // user object, which carries many more fields such as followers_count.
        return obj("id", Long.parseLong(str(user, "uid")), "screen_name", str(user, "user_nick"),
                "name", str(user, "login_name"), "avatar_large", str(user, "user_pic"));
    }

    /** A session for the token's user, as the SUB and SUBP cookies of the passport's domain. */
    private static JsonObject tokenToCookie(ApiStubServer.Call c, JsonObject user) {
        if (user == null) return obj("msg", "access_token invalid");
        long expires = System.currentTimeMillis() + PassportHandler.SESSION_SECONDS * 1000;
        String session = c.server.token();
        c.server.sessions.put(session, new ApiStubServer.Session(str(user, "uid"), expires));
        return obj("msg", "succ", "data", obj(PassportHandler.cookieDomain(c.host),
                obj("SUB", session, "SUBP", c.server.token()), "expiretime", expires / 1000));
    }
}
