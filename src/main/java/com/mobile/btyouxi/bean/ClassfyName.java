package com.mobile.btyouxi.bean;

import java.util.List;

/**
 * The current category with its sub-categories.
 */
public class ClassfyName {
    /**
     * childs may be null, so check it before iterating.
     */
    private List<Childs> childs;

    public List<Childs> getChilds() {
        return childs;
    }
}
