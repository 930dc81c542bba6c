// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the share
// board's view, which shows its adapter's items in a row.
package com.umeng.socialize.view;

import android.content.Context;
import android.widget.LinearLayout;

public class ShareBoardView extends LinearLayout {
    public ShareBoardView(Context context) {
        super(context);
    }

    public void setAdapter(ShareBoardAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, this));
        }
    }
}
