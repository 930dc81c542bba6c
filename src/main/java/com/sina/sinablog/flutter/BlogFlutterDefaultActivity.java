/*
 * Opens a Flutter page whose route and arguments both come from the launching Intent. The static
 * start helpers store the page URL under "url" and the parameter map under "params", and the two
 * container getters read those same extras back when the Boost container asks for its route and
 * arguments.
 */
package com.sina.sinablog.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Push FlutterPage Activity.
 * <p>
 * 通用， 支持携带参数
 */
public class BlogFlutterDefaultActivity extends BoostFlutterActivity {

    private static Intent buildIntent(Context context, String url, HashMap<String, Object> params) {
        Intent intent = new Intent(context, BlogFlutterDefaultActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        return intent;
    }

    public static void startForResult(Activity activity, String pageUrl, HashMap<String, Object> params, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, pageUrl, params), requestCode);
    }

    public static void start(Context context, String pageUrl, HashMap<String, Object> params) {
        context.startActivity(buildIntent(context, pageUrl, params));
    }

    @Override
    public String getContainerUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public Map getContainerUrlParams() {
        // Casts the serializable extra back to a Map; it is null when the Intent carried no
        // "params" extra.
        return ( Map ) getIntent().getSerializableExtra("params");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
