/*
 * A full article: its title, subtitle, reprint note, date, picture, content, share address and
 * related articles.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * An article.
 */
public class EntertainmentDetail {
    private String title;
    private String subTitle;
    private String reprint;
    private String dateline;
    private String photo;
    private String content;
    private String shareUrl;
    /**
     * Uses the same EntertainmentItem type as the article list, so EntertainmentRelateTextAdapter
     * can show these entries by title.
     */
    private List<Entertainment.EntertainmentItem> relationList;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getReprint() {
        return reprint;
    }

    public String getDateline() {
        return dateline;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<Entertainment.EntertainmentItem> getRelationList() {
        return relationList;
    }
}
