/*
 * Shows the web page passed in the intent's "url" extra inside a WebView, under a title bar with
 * download and search buttons and a badge counting download records from SQLiteDao. The page calls
 * into the app through a JavaScript bridge registered as "jsObj". Through it the page can open
 * game details or downloads, show warning dialogs, go back and start the invite-share flow. That
 * flow first fetches share info with a signed request, then reopens the share dialog once the
 * response is parsed. The loading view, the empty view and the WebView swap visibility according
 * to the loadPage flag set in the WebViewClient callbacks. LoadNum events refresh the badge
 * between onCreate and onDestroy.
 */
package com.mobile.btyouxi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.ShareInviteFriendInfo;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.BrushQQWarnDialog;
import com.mobile.btyouxi.dialog.RedPacketWarnDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.mobile.btyouxi.tools.Tools;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MyselfActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String url;
    private View loading_view;
    private GifImageView gifImageView;
    /**
     * True from onPageStarted until a main-frame error. onPageFinished hides the loading view only
     * while it is true, so a failed page keeps the empty view on screen.
     */
    private boolean loadPage;
    private View empty_view;
    private RelativeLayout rl_download;
    private TextView tv_search;
    private TextView tv_count;
    private SQLiteDao dao;
    private View status_bg;
    private Gson gson;
    /**
     * Null until a getinvitinfo response is parsed. While null, showShareDialog sends a request
     * instead of opening the dialog.
     */
    private ShareInviteFriendInfo shareInviteFriendInfo;
    public final String REQUEST_INVITE_FRIEND = "MyselfFragment_invite_friend";
    private TextView tv_back_name;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself);
        gson = new Gson();
        EventBus.getDefault().register(this);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        findView();
        // With no url, both the WebView and the empty view are hidden, leaving only the title bar,
        // and the JavaScript bridge is never registered.
        if (!TextUtils.isEmpty(url)) {
            showLoadView(true);
            dao=SQLiteDao.getInstance(this);
            setWebView();
        } else {
            webView.setVisibility(View.GONE);
            empty_view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the record count on the badge, for example 3 becomes "3", and hides the badge at 0. It
     * also sets dao, and it runs from findView before the url check, so dao is set in both
     * branches of onCreate.
     */
    private void unLoadCount() {
        dao = SQLiteDao.getInstance(this);
        int count = dao.fileSizeQuery();
        if (count == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(count + "");
        }
    }

    private void findView() {
        webView = (WebView) findViewById(R.id.webView);
        loading_view = findViewById(R.id.loading_view);
        empty_view = findViewById(R.id.empty_view);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        tv_back_name = (TextView) findViewById(R.id.tv_back_name);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_count = (TextView) findViewById(R.id.tv_count);
        status_bg = findViewById(R.id.status_bg);
        setUpTitle();
    }

    private void setUpTitle() {
        if (!TextUtils.isEmpty(title)) {
            tv_back_name.setText(title.trim());
        }
        // The status bar backing view is shown only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bg.setVisibility(View.VISIBLE);
        } else {
            status_bg.setVisibility(View.GONE);
        }
        rl_download.setVisibility(View.VISIBLE);
        tv_search.setVisibility(View.VISIBLE);
        tv_back_name.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        unLoadCount();
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Any non-null LoadNum
     * triggers a recount; its contents are not read.
     */
    public void onEventMainThread(LoadNum loadNum) {
        if (loadNum != null) {
            unLoadCount();
        }
    }

    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持js脚本
        webSettings.setSavePassword(false);// 可不保存密码
        webSettings.setSaveFormData(false);  // 可不保存表单数据
        webSettings.setSupportZoom(false);  //不支持缩放
        webSettings.setDefaultTextEncodingName("utf-8");

        // Registered before loadUrl so the first page loaded already sees jsObj.
        webView.addJavascriptInterface(new JsAndAndroid(), "jsObj");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // Links whose scheme is not http or https are sent to other apps as a VIEW intent.
                // Returning true stops the WebView from loading them, even when no app handles the
                // scheme and the exception is only printed. http and https links return false, so
                // the WebView loads them itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent libIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        startActivity(libIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadPage) {
                    showLoadView(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts and other subresources are ignored; only a main-frame
                // failure swaps in the empty view and stops the loading animation.
                if (!request.isForMainFrame()) {
                    return;
                }
                loadPage = false;
                empty_view.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loading_view.setVisibility(View.GONE);
                recycleLoadView(gifImageView);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadPage = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_download:
                Intent downLoadIntent = new Intent(this, DownLoadActivity.class);
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;
            case R.id.tv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            // Back steps through the web history first and closes the activity only when there is
            // nothing left to go back to.
            case R.id.tv_back_name:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    private void showShareDialog() {
        // With no info yet, a request goes out; parsingShareJson calls this method again once data
        // arrives, and it then takes the dialog branch.
        if (shareInviteFriendInfo == null) {
            requestInventData(true);
        } else {
            ShareDialogController.getInstance().showShareDialog(this,
                    shareInviteFriendInfo.getLink(), shareInviteFriendInfo.getTitle(),
                    shareInviteFriendInfo.getSubtitle(),
                    shareInviteFriendInfo.getPhoto(),
                    "invitefriend",shareInviteFriendInfo.getReward(),
                    new ShareListener() {
                        @Override
                        public void successShare() {
                            showToast(getResources().getString(
                                    R.string.share_success));
                        }

                        @Override
                        public void failedShare() {
                            showToast(getResources().getString(
                                    R.string.share_failed));
                        }
                    });
        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess response) {
        super.requestSuccess(response);
        // Only the invite tag is handled here; other tags get just the base class handling.
        if (response.getTag().equals(REQUEST_INVITE_FRIEND)) {
            dismissDialog();
            try {
                String str = response.getStringJson();
                JSONObject obj = new JSONObject(str);
                // Any other result code, or a parse exception, leaves shareInviteFriendInfo null,
                // so no dialog opens and the next invite call requests again.
                if (obj.getInt("resultCode") == 100) {
                    parsingShareJson(obj.getJSONObject("resultData").toString());
                }
            } catch (Exception e) {
                Log.i("ceshi", "解析错误: " + e.toString());
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the same request codes as elsewhere, but builds a fresh TencentManager for each
        // result instead of keeping one.
        if (requestCode== 11101||requestCode==10102||requestCode==10103||requestCode==10104) {
            TencentManager manager =new TencentManager(this);
            manager.onActivityTencentResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void parsingShareJson(String resultData) {
        shareInviteFriendInfo = gson.fromJson(resultData, ShareInviteFriendInfo.class);
        showShareDialog();
    }

    @Override
    public void requestFailed(OkhttpFailure response) {
        super.requestFailed(response);
        if (response.tag.equals(REQUEST_INVITE_FRIEND)) {
        }
    }

    private void requestInventData(boolean showDialog) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "user");
        map.put("a", "getinvitinfo");
        // Uses the secure code stored under "login", or an empty string when none was saved.
        String secureCode = SharePreferenceUtils.getString("secureCode", "",
                this, "login");
        map.put("securecode", secureCode);
        map.put("urlCode", "1021");
        // The sign covers only the parameters put so far, so it must be computed after the last
        // put and before "sign" is added.
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("https://api1.service.example/index.php?", map);
        // The dialog is dismissed in requestSuccess when the response for this tag arrives.
        showDialog();
        requestGet(url, REQUEST_INVITE_FRIEND);
    }

    @Override
    protected void onDestroy() {
        // Unregistering balances the register in onCreate, so no LoadNum events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * true hides the WebView and starts the GIF animation; false shows the WebView, hides the
     * loading view and recycles the GIF.
     */
    private void showLoadView(boolean isShow) {
        if (isShow) {
            webView.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            setLoadView(gifImageView);
        } else {
            webView.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
            recycleLoadView(gifImageView);
        }
    }

    /**
     * Methods marked JavascriptInterface are callable from page scripts as jsObj.name(...).
     * Dialogs are posted with runOnUiThread, back navigation goes through the handler below, and
     * the activity-starting methods call startActivity directly.
     */
    public class JsAndAndroid {
        // JS callbacks run off the UI thread, so navigation is posted here
        private android.os.Handler handler = new android.os.Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        };

        @JavascriptInterface
        public void collection(String gamesId){
            Intent intent = new Intent(MyselfActivity.this, DownLoadDetailActivity.class);
            intent.putExtra("gameId", gamesId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void downLoad()
        {
            Intent downLoadIntent = new Intent(MyselfActivity.this, DownLoadActivity.class);
            downLoadIntent.setAction("DownLoadDetailActivity_show_action");
            startActivity(downLoadIntent);
        }
        @JavascriptInterface
        public void goBack(){
            // The message carries no data; each one triggers a single back-or-finish step.
            handler.sendEmptyMessage(0);
        }

        @JavascriptInterface
        public void csTips(final String note){
            // Dialogs must be created and shown on the UI thread, so the page's note is handed
            // over inside a Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RedPacketWarnDialog dialog = new RedPacketWarnDialog(MyselfActivity.this);
                    dialog.show();
                    dialog.showDialog(1,note);
                }
            });
        }

        @JavascriptInterface
        public void qbTips(final String note){
            // Same pattern as csTips, using the other warning dialog with the page's note.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrushQQWarnDialog dialog = new BrushQQWarnDialog(MyselfActivity.this);
                    dialog.show();
                    dialog.showDialog(1,note);
                }
            });
        }
        @JavascriptInterface
        public boolean hasDownLoad() {
            int count = dao.fileSizeQuery();
            if (count == 0) {
                return false;
            }else{
                return true;
            }
        }

        @JavascriptInterface
        public void startqq(){
            // The chat intent is fired only when that package is installed. Start failures are
            // shown as a toast with the exception text, and a missing app gets an install prompt.
            boolean installAPK = Tools.isAppInstalled(MyselfActivity.this
                    , "com.tencent.mobileqq");
            if (installAPK) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(MyselfActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyselfActivity.this, "请先安装QQ", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void inviteFriend(){
            // Runs the same flow as native code: a request when no share info is cached yet,
            // otherwise the share dialog directly.
            showShareDialog();
        }

    }


}
