/*
 * Holds one category: tid, tag name, photo and a list of Child entries for its sub-categories; the
 * list is null when missing, not empty.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * A category with its sub-categories.
 */
public class Other {
    private String tid;
    private String tag;
    private String photo;
    private List<Child> child;

    public String getTid() {
        return tid;
    }

    public String getTag() {
        return tag;
    }

    public String getPhoto() {
        return photo;
    }

    public List<Child> getChild() {
        return child;
    }
}
