/*
 * Adds to ClassificationList.ClassificationItem a subname, download text and TagInfos list. It
 * also adds three numbers that, unlike the rest, have setters, so the finished amount, load status
 * and file length can be updated on the very object a list shows.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * A game in a list.
 */
public class GameItem extends ClassificationList.ClassificationItem {
    private String subname;
    private String download;
    private List<TagInfos> tags;
    /**
     * Both totalFinished and fileLength are long and start at 0, so a progress ratio needs a
     * floating-point cast and a zero check: 512 / 1024 in long arithmetic is 0.
     */
    private long totalFinished;
    private int loadStatus;
    private long fileLength;

    public String getSubname() {
        return subname;
    }

    public String getDownload() {
        return download;
    }

    public List<TagInfos> getTags() {
        return tags;
    }

    public long getTotalFinished() {
        return totalFinished;
    }

    public void setTotalFinished(long totalFinished) {
        this.totalFinished = totalFinished;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
