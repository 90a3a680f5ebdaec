/*
 * Shares a web link to Weibo. It reads url, title, describe, imageUrl and tag from the intent and
 * finishes if any of them is empty. On creation it shows a dialog and starts SSO authorisation. A
 * valid token leads to a check of the installed client, a thumbnail download, and a
 * text-plus-webpage message sent to the client. The client's reply returns through onNewIntent and
 * handleWeiboResponse to onResponse, which notifies the ShareListener registered under tag and
 * finishes.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mobile.btyouxi.http.BitmapRequest;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareActivity extends BaseActivity implements IWeiboHandler.Response{
    private AuthInfo mAuthInfo;
    IWeiboShareAPI mWeiboShareAPI ;
    private boolean isInstalledWeibo;
    private int supportApiLevel;
    /**
     * Comma-separated permissions requested during SSO authorisation.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    private SsoHandler mSsoHandler;
    private String url;
    private String title;
    private String describe;
    private String imageUrl;
    private String tag;//分享标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentInfo();
        showDialog();
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY","http://www.sina.com", SCOPE);
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        // Authorisation starts here, but its result arrives later through onActivityResult. By
        // then isInstalledWeibo and supportApiLevel, which shareToWeiBo reads, have been filled in
        // below.
        mSsoHandler.authorizeClientSso(new AuthListener());
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,"YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);//当 Activity 被重新启动时接收来自微博客户端的请求
        isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();//判断是否安装了新浪微博客户端
        supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();//当前安装的新浪微博客户端版本的API
    }


    private void getIntentInfo() {
        Intent intent=getIntent();
        url=intent.getStringExtra("url");
        title=intent.getStringExtra("title");
        describe=intent.getStringExtra("describe");
        imageUrl=intent.getStringExtra("imageUrl");
        tag=intent.getStringExtra("tag");
        // Any missing share field ends the screen; showToast and finish come from the activity
        // framework and BaseActivity.
        if (TextUtils.isEmpty(url)||TextUtils.isEmpty(title)||TextUtils.isEmpty(describe)||TextUtils.isEmpty(imageUrl)||TextUtils.isEmpty(url)){
            showToast("分享内容出错");
            finish();
        }
    }

    class AuthListener implements WeiboAuthListener {//SSO 授权监听器
        @Override
        public void onComplete(Bundle values) {
            // Only a valid session goes on to share. An invalid token, a cancel or an exception
            // shows a toast and closes the screen.
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);//从Bundle中解析 Token
            if (mAccessToken.isSessionValid()) {
                shareToWeiBo();
            } else {
                Toast.makeText(WBShareActivity.this,"认证失败", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(WBShareActivity.this,"取消", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WBShareActivity.this,"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The share needs an installed client that supports the API, and a supportApiLevel of at least
     * 10351. The thumbnail must download before the request is sent.
     */
    private void shareToWeiBo() {
        if (isInstalledWeibo) {//判断是否安装了新浪微博客户端
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {//判断当前安装的新浪微博客户端版本的API能力
                if (supportApiLevel >= 10351 ) {//发送多条信息消息
                    BitmapRequest mBitmapRequest = new BitmapRequest();
                    mBitmapRequest.setLoadBitmapListener(new BitmapRequest.LoadBitmapListener() {//下载缩略图
                        @Override
                        public void finishLoad(Bitmap bitmap) {
                            if (bitmap == null) {//图片下载失败
                                finish();
                            } else {
                                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                                TextObject textObject = new TextObject();
                                textObject.text = title;
                                weiboMessage.textObject = textObject;
                                weiboMessage.mediaObject = getWebpageObj(bitmap);//网页链接
                                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                                // The current time in milliseconds serves as the request's
                                // transaction id.
                                request.transaction = String.valueOf(System.currentTimeMillis());
                                request.multiMessage = weiboMessage;
                                mWeiboShareAPI.sendRequest(WBShareActivity.this, request);//向微博客户端发起微博操作请求
                            }
                        }
                    });
                    // The download result comes back through finishLoad above.
                    mBitmapRequest.execute(imageUrl);
                }
            } else {
                dismissDialog();
                Toast.makeText(this, "SDK不支持", Toast.LENGTH_SHORT).show();
            }
        } else {
            dismissDialog();
            Toast.makeText(this, "没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the link card from the intent fields and the downloaded thumbnail, with a fresh GUID
     * as its identifier.
     */
    private WebpageObject getWebpageObj(Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = describe;

        mediaObject.setThumbImage(bitmap);

        mediaObject.actionUrl = url;
        mediaObject.defaultText = "来自BT游戏盒";
        return mediaObject;
    }

    /**
     * The SSO result reaches AuthListener only if it is forwarded to SsoHandler here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        dismissDialog();
        // The listener is looked up by the tag from the caller's intent and may be null; a
        // cancelled share notifies no listener.
        ShareListener listener= ShareDialogController.getInstance().getListener(tag);
        switch (baseResponse.errCode) {
            case 0://分享成功
                if (listener!=null){
                    listener.successShare();
                }
                finish();
                break;
            case 1://分享取消
                Log.i("ceshi","onResponse:取消 ");
                finish();
                break;
            case 2://分享失败
                if (listener!=null){
                    listener.failedShare();
                }
                finish();
                break;
        }
    }
}
