/*
 * One row of the download table, tracking a file's progress and state. totalFinished and fileLenth
 * are longs, so values past Integer.MAX_VALUE fit. isFinished and status are ints whose meanings
 * are set by the code that writes them. The identity fields are fixed by the constructor, while
 * progress, length, state, time and showHide have setters. connectCount is a public field read and
 * written directly.
 */
package com.mobile.btyouxi.bean;

import java.io.Serializable;

/**
 * A file row of the download table.
 */
public class DownLoadFileInfo implements Serializable {
    private String gid;
    private String url;
    private String fileName;
    private long totalFinished;
    private long fileLenth;
    private int isFinished;
    private String imageUrl;
    private String name;
    private int status;
    private String needInstall;
    private String iconphoto;
    private String packageName;
    private long time;
    private boolean showHide;
    /**
     * Has no accessors and is not set by either constructor, so it starts at 0.
     */
    public int connectCount;

    /**
     * Leaves every field at its default: null strings, zero numbers and false.
     */
    public DownLoadFileInfo() {
    }

    /**
     * Does not set time, showHide or connectCount, so they start at 0, false and 0.
     */
    public DownLoadFileInfo(String gid, String url, String fileName, long totalFinished, long fileLenth, int isFinished, String imageUrl, String name, int status, String needInstall, String iconphoto, String packageName) {
        this.gid = gid;
        this.url = url;
        this.fileName = fileName;
        this.totalFinished = totalFinished;
        this.fileLenth = fileLenth;
        this.isFinished = isFinished;
        this.imageUrl = imageUrl;
        this.name = name;
        this.status = status;
        this.needInstall = needInstall;
        this.iconphoto = iconphoto;
        this.packageName = packageName;
    }

    public String getGid() {
        return gid;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalFinished() {
        return totalFinished;
    }

    public void setTotalFinished(long totalFinished) {
        this.totalFinished = totalFinished;
    }

    public long getFileLenth() {
        return fileLenth;
    }

    public void setFileLenth(long fileLenth) {
        this.fileLenth = fileLenth;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNeedInstall() {
        return needInstall;
    }

    public String getIconphoto() {
        return iconphoto;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isShowHide() {
        return showHide;
    }

    public void setShowHide(boolean showHide) {
        this.showHide = showHide;
    }

    /** 重新下载：进度清零，回到未完成 */
    public void freshFile() {
        // Only progress and the finished flag are reset; fileLenth, status and time keep their
        // values, so callers change those separately.
        totalFinished = 0;
        isFinished = 0;
    }
}
