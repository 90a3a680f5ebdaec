package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of games, with the total count.
 */
public class GameList {
    private List<GameItem> listData;
    /**
     * totalNum is a string; parse it before counting. nextPage tells whether another page exists.
     */
    private String totalNum;
    private boolean nextPage;

    public List<GameItem> getListData() {
        return listData;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
