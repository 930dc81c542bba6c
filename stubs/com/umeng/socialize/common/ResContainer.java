// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): looks a
// resource up by type and name in the app's package (0 when there is none).
package com.umeng.socialize.common;

import android.content.Context;

import java.util.Locale;

public final class ResContainer {
    public enum ResType {
        LAYOUT, ID, DRAWABLE, STYLE;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    private ResContainer() {
    }

    public static int getResourceId(Context context, ResType type, String name) {
        return context.getResources().getIdentifier(name, type.toString(), context.getPackageName());
    }
}
