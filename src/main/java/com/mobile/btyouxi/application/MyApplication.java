/*
 * At process start, creates the WeChat API object, registers the app id with it and initialises
 * the image loader. Other code reaches the API through the static api field, which is set only
 * once onCreate has run.
 */
package com.mobile.btyouxi.application;

import android.app.Application;

import com.mobile.btyouxi.tools.ImageTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        // The API must exist before registerApp is called on it.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        ImageTools.initImageLoader(this);
    }
}
