/*
 * Immutable event carrying the result of a QQ sign-in: access token, expiry, open id, nickname and
 * avatar address, all set once in the constructor.
 */
package com.mobile.btyouxi.bean;

/**
 * EventBus event: QQ sign-in finished on the game detail page.
 */
public class DownLoadDetailRequestQQLogin {
    private String token;
    /**
     * Kept as the string that was received; no time arithmetic is done here.
     */
    private String expires;
    private String openId;
    private String nickName;
    private String imageUrl;

    public DownLoadDetailRequestQQLogin(String token, String expires, String openId, String nickName, String imageUrl) {
        this.token = token;
        this.expires = expires;
        this.openId = openId;
        this.nickName = nickName;
        this.imageUrl = imageUrl;
    }

    public String getToken() {
        return token;
    }

    public String getExpires() {
        return expires;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
