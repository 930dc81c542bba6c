/*
 * One page of a channel's views module, where each view may be liked or disliked by the user.
 * setViewsDone takes the stored votes and marks the matching views. The zan and cai counts have
 * setters, so code can change them after parsing.
 */
package com.sina.sinablog.models.jsonui.quality;

import java.util.List;

/**
 * 看点频道的观点模块: 每条观点可以赞 (zan) 或踩 (cai) 一次.
 */
public class QualityDetailViews {

    private String id;
    private String current_page;
    private List<ListBean> list;

    public String getId() {
        return id;
    }

    public String getCurrent_page() {
        return current_page;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Marks the views this user has already voted on, from the stored {viewId, "true"|"false"}
     * pairs (QualityDetailDao.getViewIds): "true" was a like, "false" a dislike. Null changes
     * nothing.
     */
    public void setViewsDone(String[][] viewIds) {
        // With no stored votes or no views there is nothing to match, so it returns at once.
        if (viewIds == null || list == null) {
            return;
        }
        for (String[] pair : viewIds) {
            // A null pair or one shorter than two entries is skipped; longer pairs use only their
            // first two.
            if (pair == null || pair.length < 2) {
                continue;
            }
            // Every pair scans the whole list, so all views with that id are marked; the cost is
            // pairs times views.
            for (ListBean bean : list) {
                if (pair[0].equals(bean.getId())) {
                    // parseBoolean is true only for "true" in any letter case, so any other value,
                    // null included, counts as a dislike. Example: {{"7","true"},{"9","no"}} marks
                    // view 7 liked and view 9 disliked.
                    if (Boolean.parseBoolean(pair[1])) {
                        bean.setViewLikeDone(true);
                    } else {
                        // Flags are only ever set here, never cleared, so a view with both kinds
                        // of pair ends up with both marked.
                        bean.setViewDislikeDone(true);
                    }
                }
            }
        }
    }

    public static class ListBean {
        private String id;
        private String summary;
        private String url;
        private String source;
        private String sourcepic;
        private String verified_reason;
        private int zan;
        private int cai;
        private boolean viewLikeDone;
        private boolean viewDislikeDone;

        public String getId() {
            return id;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }

        public String getSource() {
            return source;
        }

        public String getSourcepic() {
            return sourcepic;
        }

        public String getVerified_reason() {
            return verified_reason;
        }

        public int getZan() {
            return zan;
        }

        public void setZan(int zan) {
            this.zan = zan;
        }

        public int getCai() {
            return cai;
        }

        public void setCai(int cai) {
            this.cai = cai;
        }

        public boolean isViewLikeDone() {
            return viewLikeDone;
        }

        public void setViewLikeDone(boolean viewLikeDone) {
            this.viewLikeDone = viewLikeDone;
        }

        public boolean isViewDislikeDone() {
            return viewDislikeDone;
        }

        public void setViewDislikeDone(boolean viewDislikeDone) {
            this.viewDislikeDone = viewDislikeDone;
        }
    }
}
