// Stand-in for the Weibo SDK's sign-in, which can't be had here: signs in a local user made from
// the app key and answers through the listener given.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorizeClientSso(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs((authInfo.getAppKey() + activity.getPackageName()).hashCode())));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * This is empty here, where the SDK reads the Weibo client's result from data.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
