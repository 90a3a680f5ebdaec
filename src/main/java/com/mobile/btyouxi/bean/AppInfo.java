/*
 * Mutable holder for one downloaded game. It keeps the display name, icon and image addresses, the
 * download url, the package name and a needInstall value. needInstall is kept as text, not a
 * boolean, and every field has a plain getter and setter with no checks.
 */
package com.mobile.btyouxi.bean;

/**
 * A downloaded game shown in my games.
 */
public class AppInfo {
    private String appName;
    private String iconUrl;
    private String imgUrl;
    private String needInstall;
    private String packgeName;
    private String url;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNeedInstall() {
        return needInstall;
    }

    public void setNeedInstall(String needInstall) {
        this.needInstall = needInstall;
    }

    /**
     * The getter and setter use the spelling packgeName, so any code that maps fields by name must
     * use that same spelling.
     */
    public String getPackgeName() {
        return packgeName;
    }

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
