/*
 * Keeps login cookies in memory, grouped by normalized domain, and mirrors them into a private
 * SharedPreferences file so they survive restarts. In that file each domain entry holds a
 * comma-separated list of cookie keys (name plus domain), and each key, under a "cookie_" prefix,
 * holds a hex string of a serialized SerializableHttpCookie; the constructor rebuilds the map from
 * this layout and drops expired or undecodable entries. saveCookie and removeCookie update memory
 * and preferences together, and saveCookie also rebuilds the WebView cookie store from the held
 * cookies. The renew methods exchange a stored persistent value for fresh cookies through
 * Sub2CookieApi, or hand off to WeiboAccountManager when none is stored.
 */
package com.sina.sinablog.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataLogin;
import com.sina.sinablog.models.jsonui.LoginInfo;
import com.sina.sinablog.network.OkHttpUtils;
import com.sina.sinablog.network.RequestQueue;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.Sub2CookieApi;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.account.weibo.WeiboAccountManager;
import com.sina.sinablog.ui.article.service.ArticleUploadFailReceiver;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SinaCookieManager {

    private static final String PREFS_NAME = "CookiePrefsFile";
    /**
     * Holds the value the renew methods send to Sub2CookieApi; getPersistentSub reads it as an
     * empty string when unset.
     */
    private static final String PERSISTENT_SUB_KEY = "persistent_sub";

    private static final String logTag = "b";
    /**
     * Marks per-cookie entries so the constructor can tell them apart from domain key-list
     * entries.
     */
    private static final String COOKIE_KEY_PREFIX = "cookie_";
    /**
     * Used when a cookie has no domain, and the only domain that shouldRenewCookies inspects.
     */
    private static final String SINA_DOMAIN = ".sina.com.cn";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SinaCookieManager instance = null;
    private SharedPreferences prefs = BlogApplication.getInstance().getSharedPreferences(PREFS_NAME,
            Context.MODE_PRIVATE);
    /**
     * Maps a normalized domain such as ".sina.com.cn" to cookie key to cookie, where the key is
     * name plus domain, e.g. "SUB.sina.com.cn".
     */
    private HashMap<String, ConcurrentMap<String, HttpCookie>> cookiesByDomain = new HashMap<>();
    private Sub2CookieApi dataRequester;
    /**
     * Static flag set when renewSessionQuietly starts an exchange and cleared in its callbacks;
     * while set, renewSessionQuietly returns at once.
     */
    private static boolean loggingIn = false;

    private SinaCookieManager() {
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {

            // Treats each entry whose value does not start with the prefix as a domain whose value
            // lists cookie keys separated by commas.
            if (entry.getValue() != null && !((String) entry.getValue()).startsWith(COOKIE_KEY_PREFIX)) {
                boolean shouldRemove = false;

                String[] cookieKeys = TextUtils.split((String) entry.getValue(), ",");
                for (String key : cookieKeys) {
                    // A listed key with no stored cookie is skipped without marking the list for
                    // rewriting.
                    String savedCookie = prefs.getString(COOKIE_KEY_PREFIX + key, null);
                    if (savedCookie != null) {
                        HttpCookie savedHttpCookie = deserializeCookie(savedCookie);
                        // A null result from deserializeCookie is handled like an expired cookie:
                        // its entry is deleted and the domain list is flagged for rewriting.
                        if (savedHttpCookie != null && !savedHttpCookie.hasExpired()) {
                            if (!cookiesByDomain.containsKey(entry.getKey())) {
                                cookiesByDomain.put(entry.getKey(), new ConcurrentHashMap<String, HttpCookie>());
                            }
                            cookiesByDomain.get(entry.getKey()).put(key, savedHttpCookie);
                        } else {
                            prefs.edit().remove(COOKIE_KEY_PREFIX + key).apply();
                            shouldRemove = true;
                        }
                    }
                }

                // Rewrites the list with only the surviving keys, or removes the domain entry when
                // none survived.
                if (shouldRemove) {
                    if (cookiesByDomain.containsKey(entry.getKey())) {
                        prefs.edit().putString(entry.getKey(),
                                TextUtils.join(",", cookiesByDomain.get(entry.getKey()).keySet())).commit();
                    } else {
                        prefs.edit().remove(entry.getKey()).commit();
                    }
                }


                /** 如果 SUB_KEY 没有存储  */
                ConcurrentMap<String, HttpCookie> cookieByDomain = cookiesByDomain.get(entry.getKey());

                // A domain is kept only if both "SUB"+domain and "SUBP"+domain survived; for
                // ".sina.com.cn" that means "SUB.sina.com.cn" and "SUBP.sina.com.cn". Otherwise
                // its stored cookie entries and its in-memory map are dropped.
                if (cookiesByDomain.containsKey(entry.getKey())
                        && (!cookieByDomain.containsKey("SUB" + entry.getKey())
                        || !cookieByDomain.containsKey("SUBP" + entry.getKey()))) {
                    SharedPreferences.Editor editor = prefs.edit();
                    for (String key : cookiesByDomain.get(entry.getKey()).keySet()) {
                        editor.remove(COOKIE_KEY_PREFIX + key)
                                .commit();
                    }

                    cookiesByDomain.remove(entry.getKey());
                }
            }
        }

        dataRequester = new Sub2CookieApi();
    }

    /**
     * Key is the cookie name followed by its normalized domain, so a "SUB" cookie for
     * "sina.com.cn" becomes "SUB.sina.com.cn".
     */
    private String buildCookieKey(URI uri, HttpCookie cookie) {
        return cookie.getName() + normalizeDomain(cookie);
    }

    /**
     * Adding the leading dot puts "sina.com.cn" and ".sina.com.cn" in the same bucket; a null
     * domain falls back to SINA_DOMAIN.
     */
    private String normalizeDomain(HttpCookie httpCookie) {
        String domain = httpCookie.getDomain();
        if (domain == null) {
            return SINA_DOMAIN;
        }
        if (!domain.startsWith(".")) {
            domain = "." + domain;
        }
        return domain;
    }

    /**
     * The first call runs the constructor, which reads preferences through BlogApplication, so the
     * application instance must already exist.
     */
    public static SinaCookieManager getInstance() {
        if (instance == null) {
            synchronized (SinaCookieManager.class) {
                if (instance == null) {
                    instance = new SinaCookieManager();
                }
            }
        }
        return instance;
    }

    public static boolean isLoggingIn() {
        return loggingIn;
    }

    private static void log(String str) {
        Logger.debug(logTag, str);
    }

    /**
     * Writes two uppercase hex digits per byte, padding values below 16: byte 0x0A gives "0A",
     * byte -1 gives "FF"; hexToBytes reverses it.
     */
    protected String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int val = b & 0xff;
            if (val < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * 在非登录页，检查cookie是不是存在，并且不过期，如果不满足就重设
     */
    public boolean shouldRenewCookies(Uri uri) {
        // The login host never triggers renewal, so loading the login page itself does not start
        // another renewal.
        if (uri != null && "login.sina.com.cn".equals(uri.getHost())) {
            return false;
        }

        ArrayList<HttpCookie> cookies = new ArrayList<>();
        if (cookiesByDomain.get(SINA_DOMAIN) != null) {
            cookies.addAll(cookiesByDomain.get(SINA_DOMAIN).values());
        }
        // With fewer than two cookies under SINA_DOMAIN, SUB and SUBP cannot both be present, so
        // renewal is needed.
        if (cookies.size() < 2) {
            return true;
        } else {
            boolean shouldRenew = false;
            HashSet<String> subCookieSet = new HashSet<String>();
            for (HttpCookie cookie : cookies) {
                Logger.debug(logTag, "checkReNew cookieName : "
                        + cookie.getName());
                if (cookie == null) {
                    continue;
                }
                // Any expired cookie ends the scan and requests renewal.
                if (cookie.hasExpired()) {
                    shouldRenew = true;
                    break;
                }
                if (cookie.getName().equals("SUB")
                        || cookie.getName().equals("SUBP")) {
                    subCookieSet.add(cookie
                            .getName());
                }
            }
            // Renewal is also needed unless both a SUB and a SUBP name were seen.
            if (subCookieSet.size() < 2) {
                shouldRenew = true;
            }
            return shouldRenew;
        }
    }

    /**
     * Clears the whole preferences file, including the persistent value, then the in-memory map
     * and the WebView cookies.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        cookiesByDomain.clear();
        clearBrowserCookies();
    }

    /**
     * Any exception from the WebView cookie classes is printed and swallowed.
     */
    public void clearBrowserCookies() {
        try {
            CookieSyncManager.createInstance(BlogApplication.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();// 清理所有的Cookie
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the bytes cannot be read as a SerializableHttpCookie; the constructor then
     * deletes that entry.
     */
    protected HttpCookie deserializeCookie(String cookie) {
        byte[] bytes = hexToBytes(cookie);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

        HttpCookie deserialized = null;
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            deserialized = ((SerializableHttpCookie) objectInputStream.readObject()).getCookie();//返回一个初始化后的HttpCookie

        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return deserialized;
    }

    /**
     * Returns null for a null cookie or a write failure, otherwise the hex form that saveCookie
     * stores.
     */
    protected String serializeCookie(SerializableHttpCookie cookie) {
        if (cookie == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(cookie);
        } catch (IOException e) {
            return null;
        }

        return toHex(os.toByteArray());
    }

    /**
     * A null URI returns the cookies of every domain; the list is new each call but holds the same
     * cookie objects as the map.
     */
    public ArrayList<HttpCookie> getCookies(URI uri) {
        ArrayList<HttpCookie> cookies = new ArrayList<>();

        if (uri == null) {
            //uri==null , 从cookiesByDomain里面全部取出来，然后存放到cookies里面
            for (Map.Entry<String, ConcurrentMap<String, HttpCookie>> cookieamp : cookiesByDomain.entrySet()) {
                Map<String, HttpCookie> macp = cookieamp.getValue();
                for (HttpCookie cookie : macp.values()) {
                    cookies.add(cookie);
                }
            }
        } else {
            if (uri.getHost() != null && cookiesByDomain != null) {
                // Any host ending in ".sina.com.cn" gets only that domain's cookies, e.g.
                // "blog.sina.com.cn". Other hosts need an exact domain match, and a null host
                // returns an empty list.
                if (uri.getHost().endsWith(SINA_DOMAIN) && cookiesByDomain.get(SINA_DOMAIN) != null) {
                    cookies.addAll(cookiesByDomain.get(SINA_DOMAIN).values());
                } else {
                    if (cookiesByDomain.get(uri.getHost()) != null) {
                        cookies.addAll(cookiesByDomain.get(uri.getHost()).values());
                    }
                }
            }
        }
        return cookies;
    }

    public ArrayList<HttpCookie> getAllCookies() {//获取所有Cookie
        return getCookies(null);
    }

    public String getPersistentSub() {
        return prefs.getString(PERSISTENT_SUB_KEY, "");
    }

    /**
     * Builds a URI from each domain key such as ".sina.com.cn"; keys that fail to parse are
     * printed and left out.
     */
    public ArrayList<URI> getDomainUris() {
        ArrayList<URI> uris = new ArrayList<>();
        Set<String> keys = cookiesByDomain.keySet();
        for (String key : keys) {
            try {
                uris.add(new URI(key));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    /**
     * Turns each pair of characters into one byte, high nibble first: "0AFF" gives 0x0A then 0xFF.
     */
    protected byte[] hexToBytes(String str) {
        int len = str.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Uses the same key and domain rules as saveCookie; on a hit it rewrites the domain list,
     * which may become an empty string, and returns true. It does not touch the WebView store.
     */
    public boolean removeCookie(URI uri, HttpCookie cookie) {
        String key = buildCookieKey(uri, cookie);
        String domain = normalizeDomain(cookie);
        if (cookiesByDomain.containsKey(domain) && cookiesByDomain.get(domain).containsKey(key)) {
            cookiesByDomain.get(domain).remove(key);

            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.contains(COOKIE_KEY_PREFIX + key)) {
                editor.remove(COOKIE_KEY_PREFIX + key);
            }

            editor.putString(domain, TextUtils.join(",", cookiesByDomain.get(domain).keySet()));

            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Same as renewSessionQuietly(false), so a forced logout shows a toast.
     */
    public void renewSession() {
        renewSessionQuietly(false);
    }

    public void renewSessionQuietly(final boolean quiet) {
        // Skips when an exchange is already running or WeiboAccountManager reports a valid cookie.
        if (loggingIn || WeiboAccountManager.getInstance().isCookieValid()) {
            return;
        }
        String sub = getPersistentSub();
        if (!TextUtils.isEmpty(sub)) {
            // Set before the request so overlapping calls return early until a callback clears it.
            loggingIn = true;
            dataRequester.exchangeCookie(new Sub2CookieApi.Sub2CookieRequest(logTag) {
                @Override
                public void onRequestFail(ResponseResult<DataLogin> result) {
                    loggingIn = false;
                }

                @Override
                public void onRequestSucc(Object response) {
                    if (response instanceof DataLogin) {
                        DataLogin data = (DataLogin) response;
                        String err = data.getErr();
                        // An err of "0" saves the returned cookies, then on the main thread
                        // flushes RequestQueue and broadcasts an upload retry.
                        if ("0".equals(err)) {// 登录成功
                            final LoginInfo loginInfo = data.getLoginInfo();
                            if (loginInfo != null) {
                                SinaCookieManager.getInstance().saveLoginCookies(loginInfo.cookies);
                            }
                            BlogApplication.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    RequestQueue.getInstance().flush();
                                    ArticleUploadFailReceiver.sendRetryBroadcast();
                                }
                            });
                        } else { // 登录态无效，强制登出
                            // Any other err logs the user out on the main thread, with a toast
                            // unless quiet.
                            BlogApplication.getInstance().mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoginManager.getInstance().logout(true);
                                    if (!quiet) {
                                        ToastUtils.makeShortToast(BlogApplication.getInstance(),
                                                R.string.result_code_S10002);
                                    }
                                }
                            });
                        }
                        loggingIn = false;
                    }
                }
            }, sub);
        } else {
            // With no stored value, renewal is left to WeiboAccountManager with the same quiet
            // setting.
            WeiboAccountManager.getInstance().refreshCookieIfNeeded(quiet);
        }
    }

    /**
     * Unlike renewSessionQuietly, this neither checks nor sets loggingIn; it calls
     * OkHttpUtils.cancelOnMainThread with the tag its own request uses before starting.
     */
    public void renewSessionWithCallback(final RenewCallback callback) {
        String sub = getPersistentSub();
        if (!TextUtils.isEmpty(sub)) {
            OkHttpUtils.cancelOnMainThread(logTag);
            dataRequester.exchangeCookie(new Sub2CookieApi.Sub2CookieRequest(logTag) {
                @Override
                public void onRequestFail(ResponseResult<DataLogin> result) {
                    loggingIn = false;
                    // false tells the caller the request failed; true below means the server
                    // answered with a non-zero err.
                    callback.onFailure(false);
                }

                @Override
                public void onRequestSucc(Object response) {
                    if (response instanceof DataLogin) {
                        DataLogin data = (DataLogin) response;
                        String err = data.getErr();
                        if ("0".equals(err)) {
                            LoginInfo loginInfo = data.getLoginInfo();
                            if (loginInfo != null) {
                                SinaCookieManager.getInstance().saveLoginCookies(loginInfo.cookies);
                            }
                            callback.onSuccess();
                        } else {
                            callback.onFailure(true);
                        }
                        loggingIn = false;
                    }
                }
            }, sub);
        } else {
            // With no stored value, WeiboAccountManager fetches the cookie and reports to the same
            // callback.
            WeiboAccountManager.getInstance().fetchCookie(callback);
        }
    }

    public void syncBrowserCookies() {//同步浏览器COOKIE
        // Does nothing when no cookies are held; each getAllCookies call builds a new list.
        if (getAllCookies() != null && getAllCookies().size() > 0) {
            String url = "https://security.weibo.com/account/security?lang=zh_CN&entry=app_blog";
            String host = Uri.parse(url).getHost();

            CookieSyncManager.createInstance(BlogApplication.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            // The WebView store is emptied first, so it ends up holding only the cookies this
            // manager keeps.
            cookieManager.removeAllCookie();

            for (HttpCookie c : getAllCookies()) {
                // Only name and value are copied; domain, path and expiry are not passed to the
                // WebView store.
                String cookie = c.getName() + "=" + c.getValue();
                cookieManager.setCookie(host, cookie);
                cookieManager.setCookie("blog.sina.cn", cookie);
            }
            CookieSyncManager.getInstance().sync();
            // Reading the cookie back for the same URL only feeds the debug log, which records
            // whether it is non-empty.
            String currentCookie = cookieManager.getCookie(url);
            log("resetBrowserCookie: " + !TextUtils.isEmpty(currentCookie));
        }
    }

    /**
     * 根据cookie字符串保存cookie
     *
     * @param cookieString 从服务器获取的cookie字符串
     */
    public void saveCookieString(String cookieString) {
        if (TextUtils.isEmpty(cookieString)) {
            return;
        }
        // HttpCookie.parse throws IllegalArgumentException on a malformed header; each parsed
        // cookie goes through saveCookie with no URI.
        List<HttpCookie> cookies = HttpCookie.parse(cookieString);
        if (cookies != null) {
            for (int i = 0, len = cookies.size(); i < len; i++) {
                saveCookie(null, cookies.get(i));
            }
        }

    }

    public void saveCookie(URI uri, HttpCookie cookie) {
        String key = buildCookieKey(uri, cookie);
        String domain = normalizeDomain(cookie);
        // Only keys starting with SUB, gsid, SUS or SUHB are kept (SUBP is already covered by
        // SUB); others return before any write or browser sync.
        if (TextUtils.isEmpty(key) || !(key.startsWith("SUB") || key.startsWith("gsid") || key.startsWith("SUS") ||
                key.startsWith("SUBP") || key.startsWith("SUHB"))) {
            return;
        }

        if (TextUtils.isEmpty(domain)) {
            domain = SINA_DOMAIN;
        }
        // A live cookie is added or replaced; an expired one removes any cookie held under the
        // same key.
        if (!cookie.hasExpired()) {
            if (!cookiesByDomain.containsKey(domain)) {
                cookiesByDomain.put(domain, new ConcurrentHashMap<String, HttpCookie>());
            }
            cookiesByDomain.get(domain).put(key, cookie);
        } else {
            if (cookiesByDomain.containsKey(domain)) {
                cookiesByDomain.get(domain).remove(key);
            }
        }
        //保存cookie
        if (cookiesByDomain.get(domain) != null) {
            Map<String, HttpCookie> domainCookies = cookiesByDomain.get(domain);
            if (domainCookies != null) {
                Set<String> keySet = domainCookies.keySet();
                if (keySet != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(domain, TextUtils.join(",", keySet));
                    editor.putString(COOKIE_KEY_PREFIX + key, serializeCookie(new SerializableHttpCookie(cookie)));
                    editor.apply();
                }
            }
        }
        // Runs on every accepted save, so saving several cookies rebuilds the WebView store once
        // per cookie.
        syncBrowserCookies(); // 同步cookie浏览器同步一次
    }

    /**
     * The map's keys only group the strings; each header string is parsed and saved, and null
     * lists are skipped.
     */
    public void saveLoginCookies(HashMap<String, ArrayList<String>> cookies) {
        if (cookies == null) {
            return;
        }

        for (String uosKey : cookies.keySet()) {
            if (cookies.get(uosKey) != null) {
                for (String cookieStr : cookies.get(uosKey)) {
                    saveCookieString(cookieStr);
                }
            }
        }
    }

    /**
     * Stores the value that later renew calls exchange for fresh cookies.
     */
    public void setPersistentSub(String value) {
        prefs.edit().putString(PERSISTENT_SUB_KEY, value).apply();
    }

    /**
     * Used by renewSessionWithCallback and passed on to WeiboAccountManager.fetchCookie when no
     * persistent value is stored.
     */
    public interface RenewCallback {
        void onSuccess();

        void onFailure(boolean isCookieInvalid);
    }
}
