/*
 * Posts the id of an article removed from favourites on the default EventBus through a static
 * helper, which builds the event itself.
 */
package com.sina.sinablog.models.event;

import de.greenrobot.event.EventBus;

public class FavouriteDel {

    public String articleId;

    public static void eventBusFavDel(String articleId) {
        FavouriteDel fav = new FavouriteDel();
        fav.articleId = articleId;
        EventBus.getDefault().post(fav);
    }
}
