/*
 * Holds three resource ids (title, icon and description) that PrivacyAdapter reads; a zero id
 * makes it leave that view unchanged.
 */
package com.sina.sinablog.ui.privacy;

public class PrivacyItem {

    private int iconRes;
    private int titleRes;
    private int descRes;

    /**
     * Takes the title first and the icon second, unlike the field order.
     */
    public PrivacyItem(int titleRes, int iconRes, int descRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.descRes = descRes;
    }

    public int getDescRes() {
        return descRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
