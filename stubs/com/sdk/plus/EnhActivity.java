// Stand-in for the wake-up companion SDK (com.sdk.plus, not served by any registry): the activity that a
// wake-up starts; it shows nothing and closes.
package com.sdk.plus;

import android.app.Activity;
import android.os.Bundle;

public class EnhActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
