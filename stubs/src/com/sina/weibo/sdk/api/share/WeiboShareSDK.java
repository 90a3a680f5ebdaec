// Stand-in for the Weibo SDK (share), which can't be had here: a request with a message is
// reported sent, and one without is reported failed, to the activity that sent it; no Weibo
// client answers through an intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                // This always returns false here, and the intent is never read.
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                // This always returns true here, where the SDK checks the device for the Weibo
                // client.
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return 10351;
            }

            @Override
            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
                boolean sent = request.multiMessage != null && request.multiMessage.textObject != null;
                final BaseResponse answer = new BaseResponse();
                answer.errCode = sent ? 0 : 2;
                answer.transaction = request.transaction;
                if (activity instanceof IWeiboHandler.Response) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((IWeiboHandler.Response) activity).onResponse(answer);
                        }
                    });
                }
                return sent;
            }
        };
    }
}
