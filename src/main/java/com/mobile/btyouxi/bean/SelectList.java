/*
 * Holds one page of list items plus a next-page flag. getListData never returns null: it creates
 * and keeps an empty ArrayList whenever the field is null. SelectListItem is a static nested
 * class, so it can be created without an outer SelectList, and each item carries text fields,
 * download-progress fields and two separate tag arrays.
 */
package com.mobile.btyouxi.bean;

import java.util.ArrayList;
import java.util.List;

public class SelectList {
    private List<SelectListItem> listData;
    private boolean nextPage;

    public List<SelectListItem> getListData() {
        // Storing the new list back means new SelectList().getListData().add(item) keeps the item
        // for later reads.
        if (listData == null) {
            listData = new ArrayList<SelectListItem>();
        }
        return listData;
    }

    /**
     * Passing null is allowed; the next getListData replaces it with a fresh empty list.
     */
    public void setListData(List<SelectListItem> listData) {
        this.listData = listData;
    }

    /**
     * Defaults to false until setNextPage is called.
     */
    public boolean isNextPage() {
        return nextPage;
    }

    public void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;
    }

    /**
     * Static, so it holds no reference to a SelectList and can be built with new
     * SelectList.SelectListItem().
     */
    public static class SelectListItem {

        private String id;
        private String admid;
        private String game;
        private String subname;
        private String downurl;
        private String download;
        private String photo;
        /**
         * size, download and unit are strings; nothing here converts or checks them.
         */
        private String size;
        private String pack;
        private String ispercentage;
        private String dateline;
        private String status;
        private String unittext;
        private String unit;
        private String downlink;
        private String iconphoto;
        /**
         * Spelled needInstall here, so its accessors are getNeedInstall and setNeedInstall.
         */
        private String needInstall;

        //已下载大小
        private long totalFinished = 0;
        //下载状态
        private int loadStatus;
        //整个文件大小
        private long fileLength;
        /**
         * tagids and tagNames are independent arrays; nothing keeps them the same length or in
         * matching order.
         */
        private String[] tagids;
        private String[] tagNames;

        public String getIconphoto() {
            return iconphoto;
        }

        public void setIconphoto(String iconphoto) {
            this.iconphoto = iconphoto;
        }

        public String getNeedInstall() {
            return needInstall;
        }

        public void setNeedInstall(String needInstall) {
            this.needInstall = needInstall;
        }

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
         * Starts at 0 and is set separately from totalFinished; nothing keeps totalFinished at or
         * below it.
         */
        public long getFileLength() {
            return fileLength;
        }

        public void setFileLength(long fileLength) {
            this.fileLength = fileLength;
        }

        public long getTotalFinished() {
            return totalFinished;
        }

        public void setTotalFinished(long totalFinished) {
            this.totalFinished = totalFinished;
        }

        /**
         * Starts at 0, and nothing here defines the meaning of other values.
         */
        public int getLoadStatus() {
            return loadStatus;
        }

        public void setLoadStatus(int loadStatus) {
            this.loadStatus = loadStatus;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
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

        public String getDownurl() {
            return downurl;
        }

        public void setDownurl(String downurl) {
            this.downurl = downurl;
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

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getIspercentage() {
            return ispercentage;
        }

        public void setIspercentage(String ispercentage) {
            this.ispercentage = ispercentage;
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

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUnittext() {
            return unittext;
        }

        public void setUnittext(String unittext) {
            this.unittext = unittext;
        }

        /**
         * Returns the stored array itself, so changes made to it change this item's tags too.
         */
        public String[] getTagids() {
            return tagids;
        }

        public void setTagids(String[] tagids) {
            this.tagids = tagids;
        }

        /**
         * If passed to ItemMark.getItemMarks, only the first four names become marks, and a null
         * array gives an empty list.
         */
        public String[] getTagNames() {
            return tagNames;
        }

        /**
         * Stores the caller's array reference without copying or checking it.
         */
        public void setTagNames(String[] tagNames) {
            this.tagNames = tagNames;
        }
    }
}
