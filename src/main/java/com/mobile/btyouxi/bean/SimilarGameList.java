/*
 * Describes one block of the recommended page by id, pos, subtitle, photo, typeid and targid, with
 * the games shown in it. pos and the ids are text, so any numeric comparison needs parsing first.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * A block of the recommended page.
 */
public class SimilarGameList {
    private String id;
    private String pos;
    private String subtitle;
    private String photo;
    private String typeid;
    private String targid;
    private List<GameItem> gamesList;

    public String getId() {
        return id;
    }

    public String getPos() {
        return pos;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTypeid() {
        return typeid;
    }

    public String getTargid() {
        return targid;
    }

    public List<GameItem> getGamesList() {
        return gamesList;
    }
}
