/*
 * Builds favourite-count changes and posts them on the default EventBus through two static
 * helpers. One helper posts a step of 1 or -1 after a successful add or delete response. The other
 * posts a total, flagged by isAllCountUpdate.
 */
package com.sina.sinablog.models.event;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.DataFavouriteAdd;
import com.sina.sinablog.models.jsondata.DataFavouriteDel;

import de.greenrobot.event.EventBus;

public class FavouriteChange {

    public int favouriteIncrement = 0;

    /**
     * Set true only by the int overload, where favouriteIncrement holds the sum passed in rather
     * than a step of 1 or -1.
     */
    public boolean isAllCountUpdate = false;

    public static void eventBusFavChange(boolean isIncrease, Object obj) {
        BaseJsonData temp = null;
        // Any other object type, or null, leaves temp null, so nothing is posted.
        if (obj instanceof DataFavouriteDel) {
            temp = (DataFavouriteDel) obj;
        } else if (obj instanceof DataFavouriteAdd) {
            temp = (DataFavouriteAdd) obj;
        }

        // For example, a successful DataFavouriteDel with isIncrease false posts
        // favouriteIncrement -1; a response that fails isSucc posts nothing.
        if (temp != null && temp.isSucc()) {
            FavouriteChange change = new FavouriteChange();
            change.favouriteIncrement = isIncrease ? 1 : -1;
            EventBus.getDefault().post(change);
        }
    }

    public static void eventBusFavChange(int sum) {
        FavouriteChange change = new FavouriteChange();
        change.favouriteIncrement = sum;
        change.isAllCountUpdate = true;
        EventBus.getDefault().post(change);
    }
}
