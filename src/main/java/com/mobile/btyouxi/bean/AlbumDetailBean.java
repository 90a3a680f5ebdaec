/*
 * Read-only holder for an album's header, one page of its GameItem entries and the nextPage flag.
 * Callers check that flag to decide whether to request another page.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * An album with one page of its games.
 */
public class AlbumDetailBean {
    private AlbumBean compilation;
    private List<GameItem> listData;
    private boolean nextPage;

    public AlbumBean getCompilation() {
        return compilation;
    }

    public List<GameItem> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
