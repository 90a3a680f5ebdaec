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

        public String getId() {
            return id;
        }
    }
}
