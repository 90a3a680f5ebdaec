/*
 * Holds the version-check answer. Missing values stay at their defaults, needupdate false and
 * versioncode 0, so an incomplete answer reads as no update.
 */
package com.mobile.btyouxi.bean;

/**
 * Answer of the version check.
 */
public class UpdataVersionInfo {
    private int versioncode;
    private boolean needupdate;
    private String description;
    private String downurl;

    public int getVersioncode() {
        return versioncode;
    }

    public boolean isNeedupdate() {
        return needupdate;
    }

    public String getDescription() {
        return description;
    }

    public String getDownurl() {
        return downurl;
    }
}
