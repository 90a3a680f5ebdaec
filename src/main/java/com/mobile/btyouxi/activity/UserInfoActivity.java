/*
 * Hosts a user-center page in a WebView. The URL comes from the "ucenterUrl" extra, or from the
 * "login" preferences when the extra is empty or not http/https. A loading view covers the WebView
 * until a page finishes loading. The page calls back through the jsObj bridge to open game
 * details, open the download list, step back, or show warning dialogs. Back steps through the
 * WebView history before closing the screen.
 */
package com.mobile.btyouxi.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mtjstatsdk.StatSDKService;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.BrushQQWarnDialog;
import com.mobile.btyouxi.dialog.RedPacketWarnDialog;

import pl.droidsonroids.gif.GifImageView;

public class UserInfoActivity extends BaseActivity {
    private WebView webView;
    private GifImageView gifImageView;
    private View loading_view;
    private String ucenterUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ucenterUrl = getIntent().getStringExtra("ucenterUrl");
        findView();
        // The loading view is shown before the page starts loading; onPageFinished hides it.
        showLoadView(true);
        setWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void setWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to call the jsObj bridge.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");

        // Registered before loadUrl, so the bridge is there from the first page; page script calls
        // it as jsObj.collection(id) and so on.
        webView.addJavascriptInterface(new JsAndAndroid(), "jsObj");
        if (TextUtils.isEmpty(ucenterUrl) || !isWebUrl(ucenterUrl)) {
            ucenterUrl = SharePreferenceUtils.getString("ucenterUrl", "", this, "login");
        }
        webView.loadUrl(ucenterUrl);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 非 http(s) 链接交给系统处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                // Example: "tel:123" is sent to the system as an ACTION_VIEW intent and true stops
                // the WebView from loading it, even if no app handles it. http and https links
                // return false and load in place.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    flag = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component makes the system resolve the target from the URI
                    // alone.
                    intent.setComponent(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showLoadView(false);
            }
        });

    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void findView() {
        webView = (WebView) findViewById(R.id.webView);
        loading_view = findViewById(R.id.loading_view);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through page history first and closes the screen only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // 返回键退回
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches between the WebView and the loading view, and hands the gif to BaseActivity's
     * setLoadView or recycleLoadView.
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
     * Bridge methods run on the WebView's JavaScript thread, not the main thread. That is why
     * goBack goes through a handler and the dialogs go through runOnUiThread.
     */
    public class JsAndAndroid {
        @JavascriptInterface
        public void collection(String gamesId) {
            // The page's game id is passed on under the "gameId" key.
            Intent intent = new Intent(UserInfoActivity.this,
                    DownLoadDetailActivity.class);
            intent.putExtra("gameId", gamesId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void downLoad() {
            Intent downLoadIntent = new Intent(UserInfoActivity.this,
                    DownLoadActivity.class);
            downLoadIntent.setAction("DownLoadDetailActivity_show_action");
            startActivity(downLoadIntent);
        }

        @JavascriptInterface
        public void goBack() {
            // WebView history may only be touched on the main thread, so the request is handed to
            // the handler.
            handler.sendEmptyMessage(0);
        }

        // 页面请求返回时在主线程中执行
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

        };

        @JavascriptInterface
        public void csTips(final String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is shown first, then filled through showDialog with the page's
                    // text.
                    RedPacketWarnDialog dialog = new RedPacketWarnDialog(UserInfoActivity.this);
                    dialog.show();
                    dialog.showDialog(1,str);
                }
            });
        }
        @JavascriptInterface
        public void qbTips(final String str) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrushQQWarnDialog dialog=new BrushQQWarnDialog(UserInfoActivity.this);
                    dialog.show();
                    dialog.showDialog(1,str);
                }
            });
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume and pause of this screen to the statistics SDK as a pair.
        StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
    }


}
