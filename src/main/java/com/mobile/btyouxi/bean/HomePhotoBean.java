/*
 * Holds a list of image strings whose getter never returns null.
 */
package com.mobile.btyouxi.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页图片Bean
 */
public class HomePhotoBean {
    private List<String> imgData;

    public List<String> getImgData() {
        // Creates and stores an empty list on first read, so items added to the returned list are
        // kept.
        if(imgData==null)imgData = new ArrayList<>();
        return imgData;
    }

    public void setImgData(List<String> listData) {
        this.imgData = listData;
    }
}
