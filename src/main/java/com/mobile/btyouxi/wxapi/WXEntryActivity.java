/*
 * Handles WeChat sign-in and sharing in one activity, chosen by the "weixin" extra. Sign-in sends
 * an authorization request and waits for onResp. Sharing first loads the thumbnail from "imageUrl"
 * and then sends the message that ShareController builds. Each response reaching onResp is routed
 * by type. Authorization answers store the session and finish the activity; anything else is
 * reported as a share result to the ShareListener registered under the "tag" extra.
 */
package com.mobile.btyouxi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.mobile.btyouxi.application.MyApplication;
import com.mobile.btyouxi.bean.WXUserInfo;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.BitmapRequest;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tools.ShareController;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * 微信登录（"weixin" = "wx_login"）和分享（"wx_share"）。
 * 登录成功把用户信息WXUserInfo通过EventBus交给MainActivity去登录游戏盒；分享结果回给该tag的ShareListener
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Result code set when authorization succeeds, with the WXUserInfo put under "wx_info".
     */
    public static final int RESULT_WX_LOGIN = 101;

    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the SDK pass any request or response carried by the launching intent to onReq or
        // onResp.
        MyApplication.api.handleIntent(getIntent(), this);
        String weixin = getIntent().getStringExtra("weixin");
        tag = getIntent().getStringExtra("tag");
        if ("wx_login".equals(weixin)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "btgame_login";
            MyApplication.api.sendReq(req);
        } else if ("wx_share".equals(weixin)) {
            share();
        } else {
            // Any other value, including a missing extra, closes the activity at once.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent pointing at the newest launch, which is the intent
        // share reads.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    private void share() {
        final Intent intent = getIntent();
        BitmapRequest request = new BitmapRequest();
        request.setLoadBitmapListener(new BitmapRequest.LoadBitmapListener() {
            @Override
            public void finishLoad(Bitmap bitmap) {
                // The thumbnail is required by the share message; without it the share fails.
                if (bitmap == null) {
                    shareResult(false);
                    return;
                }
                // The current time in milliseconds goes in as a string. friendOrZone defaults to
                // true when the extra is missing.
                MyApplication.api.sendReq(new ShareController().shareWX(intent.getStringExtra("url"),
                        intent.getStringExtra("title"), intent.getStringExtra("describe"), bitmap,
                        String.valueOf(System.currentTimeMillis()), intent.getBooleanExtra("friendOrZone", true)));
            }
        });
        // The load runs asynchronously, and finishLoad carries the share on from there.
        request.execute(intent.getStringExtra("imageUrl"));
    }

    private void shareResult(boolean success) {
        // A missing or unknown tag yields no listener. The result is then dropped, but the
        // activity still finishes.
        ShareListener listener = ShareDialogController.getInstance().getListener(tag);
        if (listener != null) {
            if (success) {
                listener.successShare();
            } else {
                listener.failedShare();
            }
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only a successful authorization stores anything; a cancelled or denied one just
            // finishes.
            if (resp.errCode == BaseResp.ERR_OK) {
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                WXUserInfo info = new WXUserInfo(auth.code, auth.openId, auth.code, auth.nickname, auth.headimgurl);
                SharePreferenceUtils.putString("wx_token", info.getToken(), this, "login");
                SharePreferenceUtils.putString("wx_refresh_token", info.getRefresh_token(), this, "login");
                SharePreferenceUtils.putString("wx_openid", info.getOpenid(), this, "login");
                // All values go to the "login" preference file. The platform is stored as 2 and
                // the login flag is set to true.
                SharePreferenceUtils.putInt("login_platform", 2, this, "login");
                SharePreferenceUtils.putBoolean("login", true, this, "login");
                // Subscribers on the default EventBus receive the user info. The result intent
                // carries it too, for a caller that used startActivityForResult.
                EventBus.getDefault().post(info);
                setResult(RESULT_WX_LOGIN, new Intent().putExtra("wx_info", info));
            }
            finish();
        } else {
            // Any response other than an authorization counts as a share. Every error code other
            // than ERR_OK, including a cancel, is reported as a failure.
            shareResult(resp.errCode == BaseResp.ERR_OK);
        }
    }
}
