/*
 * Holds two lists of hot-search labels, one of image labels and one of text labels, each a
 * non-static inner class needing an enclosing HotSearchLabel to create. Both getters return null
 * until set, since neither list is created lazily.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

public class HotSearchLabel {
    private List<HotSearchImgLabel> imgData;

    private List<HotSearchTextLabel> txtData;

    public List<HotSearchImgLabel> getImgData() {
        return imgData;
    }

    public void setImgData(List<HotSearchImgLabel> imgData) {
        this.imgData = imgData;
    }

    public List<HotSearchTextLabel> getTxtData() {
        return txtData;
    }

    public void setTxtData(List<HotSearchTextLabel> txtData) {
        this.txtData = txtData;
    }

    //游戏标签
    public class HotSearchImgLabel {
        //游戏id
        private String id;
        //游戏图片
        private String photo;

        /**
         * Only the image labels carry an id, name and picture; nothing links this id to
         * HotSearchTextLabel.gid.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Reads the game field declared below these accessors; Java resolves fields regardless of
         * declaration order.
         */
        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        //游戏名称
        private String game;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }

    //文字标签
    public class HotSearchTextLabel {
        /**
         * Starts false, so a text label that is never set counts as not a game.
         */
        private boolean isGame;
        private String keywords;
        private String gid;

        public boolean isGame() {
            return isGame;
        }

        /**
         * Paired with the getter isGame(); both read and write the same field.
         */
        public void setIsGame(boolean isGame) {
            this.isGame = isGame;
        }

        public String getKeywords() {
            return keywords;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

    }
}
