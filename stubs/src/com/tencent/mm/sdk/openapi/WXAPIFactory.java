// Stand-in for the WeChat SDK (sign-in and share), which can't be had here: the app is registered
// in memory; a sign-in request signs in a local user made from the app id and the device, and a
// share with a message is reported sent, each answered to the handler given to handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    /**
     * checkSignature is ignored here, while the WeChat SDK uses it to check the WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return appId.equals(id);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Unlike the WeChat SDK, which reads the reply out of the intent, this only keeps
                // the handler and returns false.
                this.handler = handler;
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registered == null || req == null) {
                    return false;
                }
                final BaseResp resp;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    auth.openId = UUID.nameUUIDFromBytes((appId + device).getBytes()).toString().replace("-", "");
                    auth.code = UUID.randomUUID().toString().replace("-", "");
                    auth.state = ((SendAuth.Req) req).state;
                    auth.nickname = "微信用户" + auth.openId.substring(0, 4);
                    auth.headimgurl = "http://wx.qlogo.example/" + auth.openId + "/132.png";
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                    resp.errCode = ((SendMessageToWX.Req) req).message == null ? -1 : BaseResp.ERR_OK;
                }
                resp.transaction = req.transaction;
                final IWXAPIEventHandler target = handler;
                if (target != null) {
                    // The answer is posted to the main thread instead of coming back from the
                    // WeChat app.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            target.onResp(resp);
                        }
                    });
                }
                return true;
            }
        };
    }
}
