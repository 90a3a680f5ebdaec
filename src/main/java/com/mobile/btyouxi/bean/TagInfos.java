/*
 * Holds a tag's id, text and background colour string; it is Serializable so it can be written
 * inside a serialized GameDetail.
 */
package com.mobile.btyouxi.bean;

import java.io.Serializable;

/**
 * A game's tag with its colour.
 */
public class TagInfos implements Serializable {
    private String id;
    private String tag;
    private String bgcolor;

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getBgcolor() {
        return bgcolor;
    }
}
