package com.mobile.btyouxi.bean;

/**
 * The WeChat user.
 */
public class WXUserInfo {
    private String token;
    private String openid;
    private String refresh_token;
    private String nickname;
    private String headimgurl;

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
