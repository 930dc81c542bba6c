package com.sina.sinablog.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.config.BlogConfig;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.reader.report.BlogReportActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PageRouter {
    public static final String TAG = "PageRouter";

    /**
     * Keys written into the params map that Flutter pages receive.
     */
    interface RouterParamKeys {
        String USER_AGENT = "User-Agent";
        String QUERY = "query";
    }

    /**
     * Native destinations that Flutter code can request; openPageByUrl has one equals branch for
     * each of these constants.
     */
    public interface SinablogUrls {
        String USER_PROFILE = "sinablog://userProfile";
        String ARTICLE_DETAIL = "sinablog://articleDetail";
        String REPORT = "sinablog://report";
        String SHARE = "sinablog://share";
        String SHARE2 = "sinablog://share2";
        String IMG_PICK = "sinablog://imgPick";
    };

    /**
     * URLs hosted by the shared BlogFlutterDefaultActivity. Filled in the static block and tested
     * before every equals branch in openPageByUrl, so a URL added here takes precedence over its
     * dedicated branch.
     */
    static public final Set<String> DIRECT_FLUTTER_URLS = new HashSet<>();
    static public final String FLUTTER_FRAGMENT_PAGE_URL = "flutter://flutterFragmentPage";

    /**
     * URLs of Flutter screens; those not placed in DIRECT_FLUTTER_URLS are routed to their own
     * activities by openPageByUrl.
     */
    public interface FlutterUrls {
        String USE_TIME = "flutter://useTime";
        String CIRCLE_DETAIL = "flutter://circleDetail";
        String CIRCLE_SETTINGS = "flutter://circleSettings";
        String CIRCLE_SHARE_LIST = "flutter://circleShareList";
        String CIRCLE_EDITOR = "flutter://circleEditor";
        String SINALIB = "flutter://sinalib";
        String CIRCLE_REVIEW = "flutter://circleReview";
        String CIRCLE_ZR = "flutter://circleZR";
        String CIRCLE_MEMBER_LIST = "flutter://circleMemberList";
        String CIRCLE_TALK_ROOM_EDITOR = "flutter://circleTalkRoomEditor";
        String CIRCLE_TALK_ROOM = "flutter://circleTalkRoom";
    };

    static {
        // CIRCLE_EDITOR, CIRCLE_REVIEW, CIRCLE_ZR, CIRCLE_MEMBER_LIST and both talk-room URLs are
        // not added here, so they fall through to their dedicated activity branches.
        DIRECT_FLUTTER_URLS.add(FlutterUrls.USE_TIME);
        DIRECT_FLUTTER_URLS.add(FlutterUrls.CIRCLE_DETAIL);
        DIRECT_FLUTTER_URLS.add(FlutterUrls.CIRCLE_SETTINGS);
        DIRECT_FLUTTER_URLS.add(FlutterUrls.CIRCLE_SHARE_LIST);
        DIRECT_FLUTTER_URLS.add(FlutterUrls.SINALIB);
    }

    /**
     * Callers invoke this after copying caller params, so these three keys overwrite any caller
     * entries with the same names. The theme is stored as a string, e.g. mode 1 becomes "1".
     */
    static private void putCommonParams(Map params) {
        params.put(RouterParamKeys.USER_AGENT, BlogConfig.getUserAgent(null));
        params.put("theme", String.valueOf(DataConfig2.getAppThemeMode()));
        params.put("blog_uid", BlogApplication.getInstance().getLoginUid());
    }

    /**
     * Same result as openPageByUrl with request code 0.
     */
    static public boolean openPage(Context context, String url, Map params) {
        return openPageByUrl(context, url, params, 0);
    }

    static public boolean openPageByUrl(Context context, String url, Map params, int requestCode) {
        // Any Throwable from a branch is swallowed and reported as false. This covers a null url
        // (the set lookup passes, then url.equals throws), a failed activity start or a bad cast
        // of a param value.
        try {

            if (DIRECT_FLUTTER_URLS.contains(url)) {
                openDefaultFlutterPage(context, url, params);
                return true;
            } else if (url.equals(FlutterUrls.CIRCLE_TALK_ROOM)) {
                Intent intent = new Intent(context, CircleTalkRoomFlutterPageActivity.class);

                // A fresh HashMap keeps the caller's map unchanged by putCommonParams. It is also
                // Serializable, which putExtra needs for the "params" extra.
                HashMap pageParams = new HashMap();
                if (params != null && !params.isEmpty()) {
                    pageParams.putAll(params);
                }

                putCommonParams(pageParams);

                intent.putExtra("url", url);
                intent.putExtra("params", pageParams);

                context.startActivity(intent);
                return true;
            } else if (url.equals(FlutterUrls.CIRCLE_EDITOR) || url.equals(FlutterUrls.CIRCLE_TALK_ROOM_EDITOR)) {
                Intent intent = new Intent(context, CircleEditorFlutterPageActivity.class);

                HashMap pageParams = new HashMap();
                if (params != null && !params.isEmpty()) {
                    pageParams.putAll(params);
                }

                putCommonParams(pageParams);

                intent.putExtra("url", url);
                intent.putExtra("params", pageParams);

                context.startActivity(intent);
                return true;
            } else if (url.equals(FlutterUrls.CIRCLE_REVIEW)) {
                Intent intent = new Intent(context, CircleReviewFlutterPageActivity.class);

                HashMap pageParams = new HashMap();
                if (params != null && !params.isEmpty()) {
                    pageParams.putAll(params);
                }

                putCommonParams(pageParams);

                intent.putExtra("url", url);
                intent.putExtra("params", pageParams);

                context.startActivity(intent);
                return true;
            } else if (url.equals(FlutterUrls.CIRCLE_ZR)) {
                Intent intent = new Intent(context, CircleZRFlutterPageActivity.class);

                HashMap pageParams = new HashMap();
                if (params != null && !params.isEmpty()) {
                    pageParams.putAll(params);
                }

                putCommonParams(pageParams);

                intent.putExtra("url", url);
                intent.putExtra("params", pageParams);

                context.startActivity(intent);
                return true;
            } else if (url.equals(FlutterUrls.CIRCLE_MEMBER_LIST)) {
                Intent intent = new Intent(context, CircleMemberFlutterPageActivity.class);

                HashMap pageParams = new HashMap();
                if (params != null && !params.isEmpty()) {
                    pageParams.putAll(params);
                }

                putCommonParams(pageParams);

                intent.putExtra("url", url);
                intent.putExtra("params", pageParams);

                context.startActivity(intent);
                return true;
            } else if (url.equals(FLUTTER_FRAGMENT_PAGE_URL)) {

                return true;
            } else if (url.equals(PageRouter.SinablogUrls.USER_PROFILE)) {
                Log.d(TAG, "openPageByUrl: " + url);
                Log.d(TAG, "params: " + params.toString());

                // Without "blog_uid" nothing opens and false is returned. The value must be a
                // String, otherwise the cast throws and the catch returns false.
                if (params.containsKey("blog_uid")) {
                    ActivityNavigator.startUserCenter(context, (String) params.get("blog_uid"));
                    return true;
                }

                return false;
            } else if (url.equals(PageRouter.SinablogUrls.ARTICLE_DETAIL)) {

                Log.d(TAG, "openPageByUrl: " + url);
                Log.d(TAG, "params: " + params.toString());

                // Only "article_id" is consulted here, even though the log text also names
                // blog_uid; a non-String value ends in the catch and returns false.
                if (params.containsKey("article_id")) {
                    ActivityNavigator.startReaderPageById(context, (String) params.get("article_id"));
                    Log.d(TAG, "openPageByUrl: ok" + context.toString());
                    return true;
                }

                Log.d(TAG, "openPageByUrl: 缺少参数， article_id or blog_uid");
                return false;
            } else if (url.equals(SinablogUrls.REPORT)) {
                Log.d(TAG, "openPageByUrl: " + url);
                Log.d(TAG, "params: " + params);

                // startReport
                if (params != null) {
                    Intent intent = new Intent(context, BlogReportActivity.class);
                    Bundle bundle = new Bundle();
                    // Every value must be a String: bundle.putString receives the generic value,
                    // and a non-String entry throws ClassCastException, which the catch turns into
                    // false.
                    for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>)params.entrySet())) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

                return true;
            } else if (url.equals(SinablogUrls.SHARE)) {
                Log.d(TAG, "openPageByUrl: " + url);
                Log.d(TAG, "params: " + params.toString());

                // The caller's map is passed on as is; common params are not added for this
                // branch.
                TransparentActivity.start(context, params);

                return true;
            } else if (url.equals(SinablogUrls.SHARE2)) {
                Log.d(TAG, "openPageByUrl: " + url);
                Log.d(TAG, "params: " + params.toString());

                if (params.containsKey("blog_uid")) {
                    ActivityNavigator.startUserCenter(context, (String) params.get("blog_uid"));
                    return true;
                }

                return false;
            } else if (url.equals(SinablogUrls.IMG_PICK)) {
                Log.d(TAG, "openPageByUrl: " + url);
                Log.d(TAG, "params: " + params.toString());

                // The picker is started with request code 101 and the circle-cover event type. A
                // non-Activity context cannot start it, so nothing opens, but true is still
                // returned.
                int themeMode = DataConfig2.getAppThemeMode();
                if (context instanceof Activity) {
                    ActivityNavigator.startChoosePicWithType((Activity) context, 101, themeMode, 1f, EventType.TYPE_CHANGE_CICLE_COVER);
                }

                return true;
            }

            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Performs the same copy-then-merge as the dedicated branches, but hands the URL to
     * BlogFlutterDefaultActivity.start instead of building an Intent here.
     */
    private static void openDefaultFlutterPage(Context context, String pageUrl, Map<String, Object> params) {
        HashMap<String, Object> pageParams = new HashMap<>();

        if (params != null && !params.isEmpty()) {
            pageParams.putAll(params);
        }

        putCommonParams(pageParams);

        BlogFlutterDefaultActivity.start(context, pageUrl, pageParams);
    }
}
