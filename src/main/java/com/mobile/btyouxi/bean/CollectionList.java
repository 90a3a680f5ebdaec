/*
 * One page of compilations, each with its cover, title and a list of its games, plus nextPage.
 * ColletionAdapter shows the games through a GameColletionLinearlayout strip.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of compilations, each with some of its games.
 */
public class CollectionList {
    private List<CollectionItem> listData;
    private boolean nextPage;

    public List<CollectionItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class CollectionItem {
        private String id;
        private String title;
        private String photo;
        /**
         * May be null; ColletionAdapter skips the game strip in that case.
         */
        private List<GameItem> games;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPhoto() {
            return photo;
        }

        public List<GameItem> getGames() {
            return games;
        }
    }

    /**
     * A nested, minimal game entry with only an id, a name and a picture.
     */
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
