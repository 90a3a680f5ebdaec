/*
 * Holds one row of the finished-download table; the constructor sets every field and there are no
 * setters, so a row is read-only once built.
 */
package com.mobile.btyouxi.bean;

/**
 * A row of the finished-download table.
 */
public class LoadFinishGameInfo {
    private String gameName;
    private String packageName;
    private String downloadUrl;
    private String fileName;
    private String iconphoto;
    private String imageUrl;
    private String needInstall;

    /**
     * Takes seven strings in a fixed order with no checks: swapping two of them, such as iconphoto
     * and imageUrl, still compiles but stores each in the other's field, and any may be null.
     */
    public LoadFinishGameInfo(String gameName, String packageName, String downloadUrl, String fileName, String iconphoto, String imageUrl, String needInstall) {
        this.gameName = gameName;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.iconphoto = iconphoto;
        this.imageUrl = imageUrl;
        this.needInstall = needInstall;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getIconphoto() {
        return iconphoto;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNeedInstall() {
        return needInstall;
    }
}
