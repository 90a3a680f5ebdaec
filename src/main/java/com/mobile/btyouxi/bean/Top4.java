/*
 * Holds one of the four large category entries: tid, tag, photo and size, each kept as text and
 * null when missing.
 */
package com.mobile.btyouxi.bean;

/**
 * One of the four big category entries.
 */
public class Top4 {
    private String tid;
    private String tag;
    private String photo;
    private String size;

    public String getTid() {
        return tid;
    }

    public String getTag() {
        return tag;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSize() {
        return size;
    }
}
