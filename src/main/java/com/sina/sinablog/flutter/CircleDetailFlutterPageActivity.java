package com.sina.sinablog.flutter;

import android.os.Bundle;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Push FlutterPage Activity.
 *
 * @describe: 圈子详情页
 */
public class CircleDetailFlutterPageActivity extends BoostFlutterActivity {

    private HashMap extraParams = new HashMap();

    @Override
    public String getContainerUrl() {
        return "flutter://circleDetail";
    }

    @Override
    public Map getContainerUrlParams() {
        return extraParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extradata = getIntent().getExtras();
        // getExtras() is null for an Intent without extras, so this page must be started with at
        // least one extra.
        for ( String key : extradata.keySet() ) {
            extraParams.put(key, extradata.get(key));
        }

        super.onCreate(savedInstanceState);
    }

}
