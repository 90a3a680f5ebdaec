// Stand-in for the WeChat SDK (sign-in and share), which can't be had here: the app is registered
// in memory and a request is taken when the app is registered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return appId.equals(id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registered != null && req != null;
            }
        };
    }
}
