/*
 * One page of AlbumBean entries, plus nextPage to tell whether more pages follow.
 */
package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * One page of albums.
 */
public class AlbumList {
    private List<AlbumBean> listData;
    private boolean nextPage;

    public List<AlbumBean> getListData() {
        return listData;
    }

    public boolean isNextPage() {
        return nextPage;
    }
}
