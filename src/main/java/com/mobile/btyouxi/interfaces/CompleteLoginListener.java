/*
 * Login callbacks with empty default bodies, so a subclass overrides only the events it needs.
 */
package com.mobile.btyouxi.interfaces;

import android.graphics.Bitmap;

public abstract class CompleteLoginListener {
    public void loginComplete(String token, String expires, String openId, String nickName, String imageUrl) {};
    public void loginHeadPic(Bitmap bitmap){};
    public void loginName(String name){};
}
