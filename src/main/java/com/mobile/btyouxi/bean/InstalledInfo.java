package com.mobile.btyouxi.bean;

/**
 * EventBus event: a game downloaded for the game box was recorded as installed.
 */
public class InstalledInfo {
    /**
     * Every field stays null until set; fill them before posting the event.
     */
    private String url;
    private String gid;
    private String needinstall;
    private String packageName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setNeedinstall(String needinstall) {
        this.needinstall = needinstall;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
