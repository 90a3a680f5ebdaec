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

        public String getId() {
            return id;
        }
    }
}
