package com.mobile.btyouxi.interfaces;

import android.graphics.Bitmap;

public abstract class CompleteLoginListener {
    public void loaginComplete(String realPpen, String uid, String token, String checkUrl, String ucenterUrl) {};
    public void loginHeadPic(Bitmap bitmap){};
    public void loginName(String name){};
}
