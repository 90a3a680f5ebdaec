/*
 * Describes one game for its detail page: id and gid, names, photo and icon, download fields,
 * size, version, update time, starts, intro, pack, needinstall, tags in two forms, screenshots, a
 * share link and two lists of games. Nothing is parsed here; every scalar stays text, so the
 * reader must convert any number. Being Serializable lets a whole detail travel in an Intent or
 * Bundle, which requires any object held in a field to be serializable when written; TagInfos
 * implements it as well.
 */
package com.mobile.btyouxi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A game's detail page.
 */
public class GameDetail implements Serializable {
    private String id;
    private String gid;
    private String game;
    private String subname;
    private String photo;
    private String iconphoto;
    private String downurl;
    private String download;
    private String size;
    private String version;
    private String updatetime;
    private String starts;
    private String intro;
    private String pack;
    private String needinstall;
    /**
     * tags is one string, while tagsInfo is a separate list of TagInfos records, each with its own
     * id, text and background colour.
     */
    private String tags;
    private List<TagInfos> tagsInfo;
    private List<String> photos;
    private String shareUrl;
    private List<GameItem> relations;
    private List<GameItem> recommends;

    public String getId() {
        return id;
    }

    public String getGid() {
        return gid;
    }

    public String getGame() {
        return game;
    }

    public String getSubname() {
        return subname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getIconphoto() {
        return iconphoto;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getDownload() {
        return download;
    }

    public String getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getStarts() {
        return starts;
    }

    public String getIntro() {
        return intro;
    }

    public String getPack() {
        return pack;
    }

    public String getNeedinstall() {
        return needinstall;
    }

    public String getTags() {
        return tags;
    }

    public List<TagInfos> getTagsInfo() {
        return tagsInfo;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<GameItem> getRelations() {
        return relations;
    }

    public List<GameItem> getRecommends() {
        return recommends;
    }
}
