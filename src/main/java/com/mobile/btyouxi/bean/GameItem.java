package com.mobile.btyouxi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A game in a list.
 */
public class GameItem implements Serializable {
    private String id;
    private String game;
    private String subname;
    private String photo;
    private String iconphoto;
    private String downurl;
    private String download;
    private String size;
    private String pack;
    private String needinstall;
    private List<TagInfos> tags;
    private long totalFinished;
    private int loadStatus;
    private long fileLength;

    public String getId() {
        return id;
    }

    public String getGame() {
        return game;
    }

    public String getSubname() {
        return subname;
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

    public String getDownload() {
        return download;
    }

    public String getSize() {
        return size;
    }

    public String getPack() {
        return pack;
    }

    public String getNeedinstall() {
        return needinstall;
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
