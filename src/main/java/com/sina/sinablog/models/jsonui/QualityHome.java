/*
 * Home page of the quality channels: a list of channel cards, each holding its subject, cover,
 * keywords and a short list of articles with title and picture. All three classes have getters
 * only. The nesting follows the reply: QualityHome, then ChannelListBean, then ArticleListBean.
 */
package com.sina.sinablog.models.jsonui;

import java.util.List;

/**
 * 看点首页的频道卡片
 */
public class QualityHome {

    private List<ChannelListBean> channel_list;

    public List<ChannelListBean> getChannel_list() {
        return channel_list;
    }

    public static class ChannelListBean {
        private String subject_id;
        private String title;
        private String coverpic;
        /**
         * 卡片样式, 如 "1", "1_", "0_0"
         */
        private String cardstyle;
        /**
         * Neither list is initialized here, so either may be null.
         */
        private List<String> keywords;
        private List<ArticleListBean> article_list;
        /**
         * 卡片时间, 翻页时作为下一页的起点
         */
        private String time;

        public String getTime() {
            return time;
        }

        public String getSubject_id() {
            return subject_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverpic() {
            return coverpic;
        }

        public String getCardstyle() {
            return cardstyle;
        }

        public List<String> getKeywords() {
            return keywords;
        }

        public List<ArticleListBean> getArticle_list() {
            return article_list;
        }

        /**
         * Only title and pic are kept for each article in a card.
         */
        public static class ArticleListBean {
            private String title;
            private String pic;

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
