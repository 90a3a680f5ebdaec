/*
 * Pairs a response string with a string tag; both start null and are stored without any
 * validation.
 */
package com.mobile.btyouxi.bean;

public class OkhttpSuccess {
    private String stringJson;
    private String tag;

    public String getStringJson() {
        return stringJson;
    }

    public void setStringJson(String stringJson) {
        this.stringJson = stringJson;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
