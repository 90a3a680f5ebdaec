/*
 * Holds what the server returns for a WeChat sign-in: photo, money and user-centre address. Like
 * QQLoginFromService, each field has a setter, so values can be replaced after the object is
 * built.
 */
package com.mobile.btyouxi.bean;

/**
 * The signed-in WeChat user as the server knows it.
 */
public class WXLoginFromService {
    private String photo;
    private String money;
    private String ucenterUrl;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUcenterUrl() {
        return ucenterUrl;
    }

    public void setUcenterUrl(String ucenterUrl) {
        this.ucenterUrl = ucenterUrl;
    }
}
