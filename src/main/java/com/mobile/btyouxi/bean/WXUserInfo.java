/*
 * Holds a WeChat user's token, openid, refresh token, nickname and head image address, fixed at
 * construction; being Serializable, it can be put into an Intent or Bundle.
 */
package com.mobile.btyouxi.bean;

import java.io.Serializable;

/**
 * The WeChat user.
 */
public class WXUserInfo implements Serializable {
    private String token;
    private String openid;
    private String refresh_token;
    private String nickname;
    private String headimgurl;

    /**
     * Takes five strings in this order with no null checks; passing refresh_token and openid the
     * wrong way round still compiles and stores each in the other's field.
     */
    public WXUserInfo(String token, String openid, String refresh_token, String nickname, String headimgurl) {
        this.token = token;
        this.openid = openid;
        this.refresh_token = refresh_token;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
    }

    public String getToken() {
        return token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
