/*
 * One page of games, with nextPage telling whether a further page can be requested.
 */
package com.mobile.btyouxi.bean;

import java.io.Serializable;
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

    /**
     * Serializable, so a single game can be passed in an Intent extra. All of its fields are
     * strings, including size and needinstall, which are kept as text rather than parsed.
     */
    public static class ClassificationItem implements Serializable {
        private String id;
        private String game;
        private String photo;
        private String iconphoto;
        private String downurl;
        private String needinstall;
        private String pack;
        /**
         * Kept as received text, with no unit or numeric parsing applied here.
         */
        private String size;

        public String getId() {
            return id;
        }

        public String getGame() {
            return game;
        }

        public String getPhoto() {
            return photo;
        }

        public String getIconphoto() {
            return iconphoto;
        }

        public String getDownurl() {
            return downurl;
        }

        public String getNeedinstall() {
            return needinstall;
        }

        public String getPack() {
            return pack;
        }

        public String getSize() {
            return size;
        }
    }
}
