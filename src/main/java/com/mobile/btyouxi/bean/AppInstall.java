package com.mobile.btyouxi.bean;

/**
 * EventBus event: a package was added to the system; data is the intent's data string.
 */
public class AppInstall {
    /**
     * For a package-added intent this reads like "package:com.example.app", scheme included.
     */
    private String data;

    public AppInstall(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
