package com.mobile.btyouxi.bean;

/**
 * EventBus event: the download of url changed its state.
 */
public class DownLoadStatusChange {
    /**
     * Only the url travels. Read the new state from the download record itself.
     */
    private String url;

    public DownLoadStatusChange(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
