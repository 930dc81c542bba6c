package com.sina.sinablog.flutter;

import android.os.Bundle;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Push FlutterPage Activity.
 *
 * @describe: 基础库页面
 */
public class SianBasicLibFlutterPageActivity extends BoostFlutterActivity {

    private HashMap extraParams = new HashMap();

    @Override
    public String getContainerUrl() {
        return "flutter://sinalib";
    }

    @Override
    public Map getContainerUrlParams() {
        return extraParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extradata = getIntent().getExtras();
        if (extradata != null) {
            for ( String key : extradata.keySet() ) {
                extraParams.put(key, extradata.get(key));
            }
        }
        super.onCreate(savedInstanceState);
    }

}
