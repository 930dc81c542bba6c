/*
 * Pairs the ranking list with a separate UseTimeItem held in user; both start null, and the
 * setters replace them whole.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

public class UseTimeRankList {
    private List<UseTimeItem> rank_list;
    private UseTimeItem user;

    public UseTimeRankList() {
    }

    public List<UseTimeItem> getRank_list() {
        return rank_list;
    }

    public UseTimeItem getUser() {
        return user;
    }

    public void setRank_list(List<UseTimeItem> rank_list) {
        this.rank_list = rank_list;
    }

    public void setUser(UseTimeItem user) {
        this.user = user;
    }
}
