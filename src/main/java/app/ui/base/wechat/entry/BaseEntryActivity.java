/*
 * Adds nothing to Activity: onCreate only calls the parent and leaves the layout, the intent
 * handling and finish to the subclass.
 */
package app.ui.base.wechat.entry;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the WeChat callback activity (wxapi.WXEntryActivity): a screen with no content of its
 * own that WeChat starts with its answer; the subclass hands the intent to the WeChat API and
 * finishes.
 */
public abstract class BaseEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
