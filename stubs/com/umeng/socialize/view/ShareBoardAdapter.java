// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the items of
// a share board.
package com.umeng.socialize.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class ShareBoardAdapter {
    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    public abstract Object getItem(int position);
}
