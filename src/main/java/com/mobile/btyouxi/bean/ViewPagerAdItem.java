package com.mobile.btyouxi.bean;

import android.widget.ImageView;

/**
 * An ad of the home pager with its image view.
 */
public class ViewPagerAdItem {
    private String id;
    /**
     * Holds a live ImageView, so keeping this object keeps the view and its Context alive.
     */
    private ImageView view;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }
}
