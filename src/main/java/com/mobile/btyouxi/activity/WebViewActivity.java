/*
 * Shows the web page named by the launching intent's "url" extra, with JavaScript enabled. The
 * header shows the intent's "title" extra. If that extra is empty or missing, the header shows
 * each page title the WebView reports as pages load, and the back area finishes the activity.
 */
package com.mobile.btyouxi.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mobile.btyouxi.R;

/**
 * 打开一个网页（"url"），标题取调用方给的"title"，没有时用网页自己的标题
 */
public class WebViewActivity extends BaseActivity {

    private TextView tv_back_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        tv_back_name = (TextView) findViewById(R.id.tv_back_name);
        // Declared final so the WebChromeClient callback below can read it; it is also the test
        // for whether page titles may overwrite the header.
        final String title = getIntent().getStringExtra("title");
        tv_back_name.setText(title);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    tv_back_name.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
