package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of compilations.
 */
public class CollectionList {
    private List<GameItem> listData;
    private boolean nextPage;

    public List<GameItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class GameItem {
        private String id;
        private String game;
        private String photo;

        public String getId() {
            return id;
        }

        public String getGame() {
            return game;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
