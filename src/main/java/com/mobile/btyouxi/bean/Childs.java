package com.mobile.btyouxi.bean;

/**
 * A sub-category tab of the current category.
 */
public class Childs {
    /**
     * These are the same fields as Child, without tid.
     */
    private String stid;
    private String tag;

    public String getStid() {
        return stid;
    }

    public String getTag() {
        return tag;
    }
}
