package com.sina.sinablog.flutter;

import android.os.Bundle;

import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Push FlutterPage Activity.
 * circleReview
 */
public class CircleReviewFlutterPageActivity extends BoostFlutterActivity {

    private HashMap extraParams = new HashMap();

    @Override
    public String getContainerUrl() {
        return "flutter://circleReview";
    }

    @Override
    public Map getContainerUrlParams() {
        return ( Map ) getIntent().getSerializableExtra("params");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent needs at least one extra, because getExtras() returns null otherwise.
        Bundle extradata = getIntent().getExtras();
        for ( String key : extradata.keySet() ) {
            extraParams.put(key, extradata.get(key));
        }
        super.onCreate(savedInstanceState);
    }

}
