package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * A push message: its text and the games whose icons it shows.
 */
public class NotificationInfo {
    private String content;
    /**
     * games may be null or empty; each item carries only an icon photo.
     */
    private List<NotificationItem> games;

    public String getContent() {
        return content;
    }

    public List<NotificationItem> getGames() {
        return games;
    }

    public static class NotificationItem {
        private String photo;

        public String getPhoto() {
            return photo;
        }
    }
}
