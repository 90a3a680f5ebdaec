/*
 * One page of articles, with nextPage telling whether another page exists.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of articles.
 */
public class Entertainment {
    private List<EntertainmentItem> listData;
    private boolean nextPage;

    public List<EntertainmentItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class EntertainmentItem {
        private String id;
        private String title;
        private String subTitle;
        private String photo;
        /**
         * Kept as raw text; EntertainmentAdapter formats it with Tools.getTime for display.
         */
        private String dateline;
        /**
         * The article's link address, kept as received.
         */
        private String link;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getPhoto() {
            return photo;
        }

        public String getDateline() {
            return dateline;
        }

        public String getLink() {
            return link;
        }
    }
}
