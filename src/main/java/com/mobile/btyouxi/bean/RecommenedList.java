/*
 * Carries one page of recommended posts and whether a next page exists; each post has an id,
 * title, subtitle, dateline, photo, header, dataid and pid, all kept as text.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of recommended posts.
 */
public class RecommenedList {
    private List<RecommenedListItem> listData;
    private boolean nextPage;

    public List<RecommenedListItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class RecommenedListItem {
        private String id;
        private String title;
        private String subtitle;
        /**
         * If dateline holds epoch seconds, Tools.getTime can format it as yyyy-MM-dd; text that is
         * not a number comes back unchanged, so a bad value shows as it arrived.
         */
        private String dateline;
        private String photo;
        private String header;
        private String dataid;
        private String pid;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDateline() {
            return dateline;
        }

        public String getPhoto() {
            return photo;
        }

        public String getHeader() {
            return header;
        }

        public String getDataid() {
            return dataid;
        }

        public String getPid() {
            return pid;
        }
    }
}
