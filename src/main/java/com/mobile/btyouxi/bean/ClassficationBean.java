package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * The category page: four big entries and the other categories.
 */
public class ClassficationBean {
    /**
     * top4 is a plain list. Nothing here caps it at four entries.
     */
    private List<Top4> top4;
    private List<Other> other;

    public List<Top4> getTop4() {
        return top4;
    }

    public List<Other> getOther() {
        return other;
    }
}
