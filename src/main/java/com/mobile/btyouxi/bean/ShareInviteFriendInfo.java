/*
 * Holds the invitation's share content: the same title, subtitle, photo and link as
 * InviteFriend.InviteContent, plus a reward value.
 */
package com.mobile.btyouxi.bean;

/**
 * The invitation's share content.
 */
public class ShareInviteFriendInfo {
    private String title;
    private String subtitle;
    private String photo;
    private String link;
    private String reward;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLink() {
        return link;
    }

    public String getReward() {
        return reward;
    }
}
