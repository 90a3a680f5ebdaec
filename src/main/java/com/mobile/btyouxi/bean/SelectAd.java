/*
 * Groups ad entries into seven lists named advPos_1, advPos_5, advPos_7, advPos_8, advPos_9,
 * advPos_10 and advPos_11, each with a plain getter and setter. None is created lazily, so each
 * getter returns null until its setter runs. SelectAdInfo, a non-static inner class, holds each
 * entry entirely as strings, including its start, end and dateline times, and nothing here parses
 * or compares them.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * 主要用于精选
 */
public class SelectAd {
    private List<SelectAdInfo> advPos_1; //精选首页顶部轮播
    private List<SelectAdInfo> advPos_8; //3区图片格子
    private List<SelectAdInfo> advPos_5;//1区图片细带
    private List<SelectAdInfo> advPos_9;//2区图片格子
    private List<SelectAdInfo> advPos_10;//独游顶部
    private List<SelectAdInfo> advPos_11;//精选首页游戏榜单
    private List<SelectAdInfo> advPos_7;//第一屏幕

    /**
     * Returns the stored reference or null; the other six getters behave the same way.
     */
    public List<SelectAdInfo> getAdvPos_1() {
        return advPos_1;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setAdvPos_1(List<SelectAdInfo> advPos_1) {
        this.advPos_1 = advPos_1;
    }

    public List<SelectAdInfo> getAdvPos_8() {
        return advPos_8;
    }

    public void setAdvPos_8(List<SelectAdInfo> advPos_8) {
        this.advPos_8 = advPos_8;
    }

    public List<SelectAdInfo> getAdvPos_5() {
        return advPos_5;
    }

    public void setAdvPos_5(List<SelectAdInfo> advPos_5) {
        this.advPos_5 = advPos_5;
    }

    public List<SelectAdInfo> getAdvPos_9() {
        return advPos_9;
    }

    public void setAdvPos_9(List<SelectAdInfo> advPos_9) {
        this.advPos_9 = advPos_9;
    }

    public List<SelectAdInfo> getAdvPos_10() {
        return advPos_10;
    }

    public void setAdvPos_10(List<SelectAdInfo> advPos_10) {
        this.advPos_10 = advPos_10;
    }

    public List<SelectAdInfo> getAdvPos_11() {
        return advPos_11;
    }

    public void setAdvPos_11(List<SelectAdInfo> advPos_11) {
        this.advPos_11 = advPos_11;
    }

    public List<SelectAdInfo> getAdvPos_7() {
        return advPos_7;
    }

    public void setAdvPos_7(List<SelectAdInfo> advPos_7) {
        this.advPos_7 = advPos_7;
    }

    /**
     * Needs an enclosing SelectAd to create, as in ad.new SelectAdInfo(), because it is a
     * non-static inner class.
     */
    public class SelectAdInfo {
        private String id;
        private String admid;
        private String title;
        /**
         * pid is kept separate from id and admid; nothing here relates the three.
         */
        private String pid;
        /**
         * advphoto, advtext, advtag and advurl are stored as given; nothing checks that the photo
         * or url is well formed.
         */
        private String advphoto;
        private String advtext;
        private String advtag;
        private String advurl;
        /**
         * starttime and endtime are plain text; compared as strings they order character by
         * character, so "9" sorts after "10".
         */
        private String starttime;
        /**
         * Nothing keeps endtime after starttime, and this class never checks whether an entry is
         * currently within that window.
         */
        private String endtime;
        private String dateline;
        /**
         * status is text; no values are defined or checked here.
         */
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAdmid() {
            return admid;
        }

        public void setAdmid(String admid) {
            this.admid = admid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getAdvphoto() {
            return advphoto;
        }

        public void setAdvphoto(String advphoto) {
            this.advphoto = advphoto;
        }

        public String getAdvtext() {
            return advtext;
        }

        public void setAdvtext(String advtext) {
            this.advtext = advtext;
        }

        public String getAdvtag() {
            return advtag;
        }

        public void setAdvtag(String advtag) {
            this.advtag = advtag;
        }

        /**
         * Returns the stored url string unchanged, or null if none was set.
         */
        public String getAdvurl() {
            return advurl;
        }

        public void setAdvurl(String advurl) {
            this.advurl = advurl;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        /**
         * Accepts any string, including null or empty.
         */
        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Stores status without checking it against any allowed set.
         */
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
