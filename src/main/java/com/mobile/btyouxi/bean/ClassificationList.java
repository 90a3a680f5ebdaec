package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of a game list.
 */
public class ClassificationList {
    private List<ClassificationItem> listData;
    private boolean nextPage;

    public List<ClassificationItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class ClassificationItem {
        private String id;

        public String getId() {
            return id;
        }
    }
}
