// Stand-in for the Tencent QQ SDK's user info call: answers for the local user of a valid session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Object response;
        if (token.isSessionValid()) {
            // Built locally with only nickname and picture links; the QQ SDK fetches this from
            // Tencent's server, whose answer also carries ret, msg and other fields.
            JSONObject info = new JSONObject();
            try {
                String id = token.getOpenId();
                info.put("nickname", "QQ" + id.substring(0, Math.min(6, id.length())));
                info.put("figureurl", "http://qzapp.qlogo.example/" + id + "/30.png");
                info.put("figureurl_qq_2", "http://qzapp.qlogo.example/" + id + "/100.png");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            response = info;
        } else {
            response = new UiError(100030, "no valid session", "sign in first");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response instanceof UiError) {
                    listener.onError((UiError) response);
                } else {
                    listener.onComplete(response);
                }
            }
        });
    }
}
