/*
 * Carries one page of invited friends together with the invitation's share content of title,
 * subtitle, photo and link. Each friend row holds an id, nickname and reward, and the page reports
 * a total count and whether more pages follow.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of invited friends, with the invitation's share content.
 */
public class InviteFriend {
    private InviteContent invitContent;
    private List<InviteFriendItem> listData;
    /**
     * totalNum is text and null when missing, so it must be parsed, with a guard, before any
     * arithmetic.
     */
    private String totalNum;
    /**
     * A missing flag stays false, meaning no further page.
     */
    private boolean nextPage;

    public InviteContent getInvitContent() {
        return invitContent;
    }

    public List<InviteFriendItem> getListData() {
        return listData;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class InviteContent {
        private String title;
        private String subtitle;
        private String photo;
        private String link;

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
    }

    public static class InviteFriendItem {
        private String id;
        private String nickname;
        private String reward;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReward() {
            return reward;
        }
    }
}
