/*
 * Pairs a page name with a saved string, both supplied to the constructor and replaceable later
 * through setters; neither is checked for null or empty.
 */
package com.mobile.btyouxi.bean;

/**
 * 管理页面加载基类
 */
public class PageCache {

    private String pageName;//页面id
    private String saveJson;//页面保存数据

    /**
     * The only constructor, so every instance must be given both values, even if one is null.
     */
    public PageCache(String pageName,String saveJson){
        this.pageName = pageName;
        this.saveJson = saveJson;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getSaveJson() {
        return saveJson;
    }

    public void setSaveJson(String saveJson) {
        this.saveJson = saveJson;
    }
}
