// Stand-in for the Tencent QQ SDK's session token.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    String appId;
    String accessToken;
    String expires;
    String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expires) {
        this.accessToken = accessToken;
        this.expires = expires;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * The expiry set through setAccessToken is never checked here, unlike the QQ SDK's token,
     * which lapses once it passes.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId);
    }
}
