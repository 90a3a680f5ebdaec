/*
 * Names a downloaded game waiting to be installed by url, gid, package name and needinstall; each
 * field has its own setter, so the object is built step by step and unset fields stay null.
 */
package com.mobile.btyouxi.bean;

/**
 * A downloaded game waiting to be installed.
 */
public class InstallInfo {
    private String url;
    private String gid;
    private String packageName;
    private String needinstall;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNeedinstall(String needinstall) {
        this.needinstall = needinstall;
    }
}
