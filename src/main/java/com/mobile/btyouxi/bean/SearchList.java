/*
 * Holds one page of search results: a list of SearchItem records, a total count as text and a
 * next-page flag. SearchItem is a non-static inner class, so code outside needs an outer instance,
 * as in list.new SearchItem(). Most item fields are strings stored as given; only totalFinished,
 * loadStatus and fileLength are primitives. No accessor validates, copies or converts anything.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

public class SearchList {
    /**
     * Unlike SelectList.getListData, nothing creates this list lazily.
     */
    private List<SearchItem> dataList;
    //总数
    private String totalNum;
    //下一页
    private boolean nextPage;

    /**
     * Returns null if setDataList was never called or was given null, so check before iterating.
     */
    public List<SearchItem> getDataList() {
        return dataList;
    }

    /**
     * Stores the caller's list reference itself; later changes to that list show through
     * getDataList.
     */
    public void setDataList(List<SearchItem> dataList) {
        this.dataList = dataList;
    }

    /**
     * Kept as text: parsing "120" with Integer.parseInt gives 120, while a non-numeric string
     * would throw NumberFormatException.
     */
    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Defaults to false, so an instance never given a value reports no further page.
     */
    public boolean isNextPage() {
        return nextPage;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }


    /**
     * Holds a hidden reference to its enclosing SearchList, as every non-static inner class does.
     */
    public class SearchItem {
        private String id;
        private String admid;
        private String game;
        private String subname;
        private String downurl;
        private String download;
        private String photo;
        /**
         * size, download and clicktimes look numeric but are plain strings; nothing here parses
         * them.
         */
        private String size;
        private String pack;
        private String ispercentage;
        private String dateline;
        private String status;
        private String version;
        /**
         * md5, sha1 and crc32 are held as plain strings; nothing in this class compares them with
         * any data.
         */
        private String md5;
        private String sha1;
        private String crc32;
        private String clicktimes;
        private String iconphoto;
        private String needinstall;

        //已下载大小
        private long totalFinished = 0;
        //下载状态
        private int loadStatus;
        //整个文件大小
        private long fileLength;

        public String getIconphoto() {
            return iconphoto;
        }

        public void setIconphoto(String iconphoto) {
            this.iconphoto = iconphoto;
        }

        public String getNeedinstall() {
            return needinstall;
        }

        public void setNeedinstall(String needinstall) {
            this.needinstall = needinstall;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        /**
         * Starts at 0, and no constants here give meaning to its values, so 0 is what a fresh item
         * reports.
         */
        public int getLoadStatus() {
            return loadStatus;
        }

        public void setLoadStatus(int loadStatus) {
            this.loadStatus = loadStatus;
        }

        public long getTotalFinished() {
            return totalFinished;
        }

        /**
         * Set independently of fileLength; nothing keeps totalFinished non-negative or at most
         * fileLength.
         */
        public void setTotalFinished(long totalFinished) {
            this.totalFinished = totalFinished;
        }

        /**
         * Starts at 0, so a fraction such as totalFinished / fileLength (512 of 2048 bytes gives
         * 25%) would divide by zero until this is set.
         */
        public long getFileLength() {
            return fileLength;
        }

        public void setFileLength(long fileLength) {
            this.fileLength = fileLength;
        }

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

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getSubname() {
            return subname;
        }

        public void setSubname(String subname) {
            this.subname = subname;
        }

        /**
         * downurl and photo are stored as given, with no URL checks.
         */
        public String getDownurl() {
            return downurl;
        }

        public void setDownurl(String downurl) {
            this.downurl = downurl;
        }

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

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getIspercentage() {
            return ispercentage;
        }

        public void setIspercentage(String ispercentage) {
            this.ispercentage = ispercentage;
        }

        /**
         * dateline is text; nothing parses it as a time.
         */
        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getSha1() {
            return sha1;
        }

        public void setSha1(String sha1) {
            this.sha1 = sha1;
        }

        /**
         * Returns whatever string was last stored, or null if none was.
         */
        public String getCrc32() {
            return crc32;
        }

        public void setCrc32(String crc32) {
            this.crc32 = crc32;
        }

        public String getClicktimes() {
            return clicktimes;
        }

        /**
         * Stores the value as text without checking that it is a number.
         */
        public void setClicktimes(String clicktimes) {
            this.clicktimes = clicktimes;
        }
    }
}
