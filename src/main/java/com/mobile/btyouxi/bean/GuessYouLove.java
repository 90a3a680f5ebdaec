/*
 * Holds three independent lists of GuessYouLoveItem under group_1, group_2 and group_3, each read
 * and written directly through a getter and setter with no null guard, so a getter returns null
 * until its setter runs. GuessYouLoveItem is a non-static inner class, so creating one needs an
 * enclosing GuessYouLove instance. Every item field is text except the int loadStatus.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

public class GuessYouLove {
    /**
     * Nothing ties the three lists together: they may differ in length, hold the same items or
     * even be one shared list object.
     */
    private List<GuessYouLoveItem> group_1;
    private List<GuessYouLoveItem> group_2;
    private List<GuessYouLoveItem> group_3;

    public List<GuessYouLoveItem> getGroup_1() {
        return group_1;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list are seen through
     * getGroup_1; the other two setters behave the same way.
     */
    public void setGroup_1(List<GuessYouLoveItem> group_1) {
        this.group_1 = group_1;
    }

    public List<GuessYouLoveItem> getGroup_2() {
        return group_2;
    }

    public void setGroup_2(List<GuessYouLoveItem> group_2) {
        this.group_2 = group_2;
    }

    public List<GuessYouLoveItem> getGroup_3() {
        return group_3;
    }

    public void setGroup_3(List<GuessYouLoveItem> group_3) {
        this.group_3 = group_3;
    }

    /**
     * 猜你喜欢
     */
    public class GuessYouLoveItem {
        /*** 下载地址*/
        private String downlink;
        /*** 下载包Id*/
        private String pack;
        //下载状态
        private int loadStatus;
        /*** app的下载路径*/
        private String downurl;
        /*** appid*/
        private String id;
        /*** 游戏名称*/
        private String game;
        /*** 已下载数量*/
        private String download;
        /*** 图片地址*/
        private String photo;

        /**
         * downlink and downurl are separate fields; setting one leaves the other unchanged.
         */
        public String getDownlink() {
            return downlink;
        }

        public void setDownlink(String downlink) {
            this.downlink = downlink;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        /**
         * The only non-String field; it starts at 0 and changes only through setLoadStatus.
         */
        public int getLoadStatus() {
            return loadStatus;
        }

        public void setLoadStatus(int loadStatus) {
            this.loadStatus = loadStatus;
        }

        public String getDownurl() {
            return downurl;
        }

        public void setDownurl(String downurl) {
            this.downurl = downurl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        /**
         * Kept as text, so a count such as "1200" must be parsed by whoever reads it; nothing here
         * checks that it is numeric.
         */
        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }
}
