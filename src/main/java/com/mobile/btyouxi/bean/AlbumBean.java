/*
 * Holds one album: its id, cover picture, title and description. Being Serializable, it can be put
 * into an Intent or Bundle as an extra.
 */
package com.mobile.btyouxi.bean;

import java.io.Serializable;

/**
 * One album (compilation): its id, cover picture and title.
 */
public class AlbumBean implements Serializable {
    private String id;
    private String photo;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
