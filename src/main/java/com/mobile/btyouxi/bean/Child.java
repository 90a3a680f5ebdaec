/*
 * A sub-category entry: its tid, its stid and a display tag.
 */
package com.mobile.btyouxi.bean;

/**
 * A sub-category of a category.
 */
public class Child {
    private String tid;
    private String stid;
    private String tag;

    public String getTid() {
        return tid;
    }

    public String getStid() {
        return stid;
    }

    public String getTag() {
        return tag;
    }
}
