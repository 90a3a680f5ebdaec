/*
 * Carries one page of a game compilation: its title, intro and photo in ColletionDescribe, the
 * games on this page, and whether another page follows.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * A compilation with one page of its games.
 */
public class GameColletion {
    private ColletionDescribe compilation;
    private List<GameItem> listData;
    /**
     * A missing flag stays false, so an incomplete answer reads as the last page.
     */
    private boolean nextPage;

    public ColletionDescribe getCompilation() {
        return compilation;
    }

    public List<GameItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }

    public static class ColletionDescribe {
        private String title;
        private String intro;
        private String photo;

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
