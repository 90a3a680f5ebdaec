/*
 * Shows one picture chosen by the "url" intent extra, plus a back button that finishes the
 * activity. setWebView compares the extra, case-sensitively, against five fixed strings and sets
 * the matching drawable as the image view's background. Any other value, or an empty or missing
 * extra, leaves the background unchanged.
 */
package com.mobile.btyouxi.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.btyouxi.R;

public class DetailWebviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView detailIv;
    private LinearLayout backLL;
    private WebView detailWv;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        url = getIntent().getStringExtra("url");
        findView();
        setListeners();
        setWebView();
    }

    private void setListeners() {
        backLL.setOnClickListener(this);
    }

    private void findView() {
        detailIv = (ImageView) findViewById(R.id.detail_iv);
        backLL = (LinearLayout) findViewById(R.id.ll_back);
    }

    /**
     * View.setBackground was added in API 16, which this annotation declares for the method.
     */
    @TargetApi(16)
    private void setWebView() {
        if (!TextUtils.isEmpty(url)) {
            if (url.equals("Xiaomi")) {
                detailIv.setBackground(getResources().getDrawable(R.drawable.xiaomi));
            } else if (url.equals("vivo")) {
                detailIv.setBackground(getResources().getDrawable(R.drawable.vivo));
            } else if (url.equals("OPPO")) {
                detailIv.setBackground(getResources().getDrawable(R.drawable.oppo));
            } else if (url.equals("Meizu")) {
                detailIv.setBackground(getResources().getDrawable(R.drawable.meizu));
            } else if (url.equals("HUAWEI")) {
                detailIv.setBackground(getResources().getDrawable(R.drawable.huawei));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
