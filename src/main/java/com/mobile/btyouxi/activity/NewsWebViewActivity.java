/*
 * Shows an article page in a WebView after first fetching the article's detail record, which
 * supplies the data used for sharing. onCreate reads the page address and the article id from the
 * Intent. With an id, requestData sends a signed GET through the base class, and requestSuccess or
 * requestFailed receives the reply by its tag. A good reply is parsed into item by parsingJson,
 * which then sets up and loads the WebView, and the page start and finish callbacks switch between
 * the loading and content views. Back presses, the on-screen back control and the page's
 * JavaScript goBack all step back through WebView history before closing the activity.
 */
package com.mobile.btyouxi.activity;

import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.EntertainmentDetail;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.tools.ShareDialogController;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class NewsWebViewActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Page address from the Intent extra "url"; the WebView loads this, not the detail API address
     * built in requestData.
     */
    private String url;

    private WebView webView;

    /**
     * Article detail parsed from the API reply; it stays null until a parse succeeds, and while it
     * is null a share click does nothing.
     */
    private EntertainmentDetail item;

    /**
     * Article id from the Intent; when it is empty no request is made and the empty view is shown
     * at once.
     */
    private String textId;

    private LinearLayout empty_view;

    private View loading_view;
    /**
     * 分享按钮
     */
    private RelativeLayout btn_share;

    private LinearLayout backLl;
    private GifImageView gifImageView;

    /**
     * Tag passed with the request so requestSuccess and requestFailed can tell this reply apart
     * from others the base class delivers.
     */
    public final String REQUEST_ENTERTAINMENT_TEXT = "EntertainmentContentActivity_text";

    private RelativeLayout ll_content;


    private TextView tv_activity_title,tv_title;

    private LinearLayout ll_share_text;

    private LinearLayout ll_share;

    private RelativeLayout rl_share_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_webview);
        url = getIntent().getStringExtra("url");
        textId = getIntent().getStringExtra("textId");
        findView();
        if (!TextUtils.isEmpty(textId)) {
            requestData();
        } else {
            showContent(false);
        }
    }

    /**
     * The WebView with its share bar and the empty view are never shown together, so each branch
     * sets all three views.
     */
    private void showContent(boolean isShow){
        if (isShow){
            webView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
           rl_share_text.setVisibility(View.VISIBLE);
        }else{
            webView.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
            rl_share_text.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the query in a LinkedHashMap so the parameters keep insertion order; getMD5 signs
     * them before the sign entry is added, so the signature never covers itself.
     */
    private void requestData() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "article");
        map.put("a", "getdetail");
        map.put("id", textId);
        map.put("urlCode", "1015");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);

        // This local url shadows the field, which keeps holding the page address.
        String url = HttpTools.jointUrl("http://api1.example/index.php?", map);
        // The loading view stays up until a reply callback or the page's finish hides it.
        showLoadView(true);
        requestGet(url, REQUEST_ENTERTAINMENT_TEXT);
    }

    /**
     * 加载WebView
     */
    private void setWebView() {
        // With an empty page address nothing is set up or loaded.
        if (!TextUtils.isEmpty(url)) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setSupportZoom(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultTextEncodingName("utf-8");
            //js交互，调用Android  插件
            webView.addJavascriptInterface(new JsAndAndroid(), "jsObj");
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);

                    // Runs for every page start, including history steps from goBack, so each
                    // navigation shows the loading view again.
                    showLoadView(true);
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);

                    showLoadView(false);
                    // Content becomes visible only when a page finishes, so the WebView stays
                    // hidden while the first page renders.
                    showContent(true);
                }
            });
        }
    }

    /**
     * 绑定控件
     */
    private void findView() {
        webView = (WebView) findViewById(R.id.webView);
        ll_share_text = (LinearLayout) findViewById(R.id.ll_share_text);
        ll_content = (RelativeLayout) findViewById(R.id.ll_content);
        loading_view = findViewById(R.id.loading_view);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        rl_share_text = (RelativeLayout) findViewById(R.id.rl_share_text);
        btn_share = (RelativeLayout) findViewById(R.id.rl_download);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        backLl = (LinearLayout) findViewById(R.id.ll_back);
        empty_view = (LinearLayout) findViewById(R.id.empty_view);
        // All three share views lead to onClick, which handles their ids in the same way.
        backLl.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        ll_share_text.setOnClickListener(this);
        tv_activity_title.setVisibility(View.VISIBLE);
        tv_activity_title.setText("游戏八卦");
        tv_activity_title.setTextColor(getResources().getColor(R.color.text_color14));
        tv_title.setText("返回");
        ll_share.setOnClickListener(this);
    }

    /**
     * Back first walks the WebView history and consumes the key; on the first page it sets
     * RESULT_CANCELED and finishes, and the key still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Same back logic as onKeyDown, for the on-screen back control.
        if (view.getId() == R.id.ll_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (view.getId() == R.id.rl_download || view.getId() == R.id.ll_share_text||view.getId() == R.id.ll_share) {

            if (item != null) {

                // The share data comes from item; the listener only shows a toast for success or
                // failure.
                ShareDialogController.getInstance().showShareDialog(this,item.getShareUrl(), item.getTitle(),item.getSubTitle(),item.getPhoto(),"entertainment",new ShareListener() {
                    @Override
                    public void successShare() {
                        showToast(getResources().getString(R.string.transpond_success));
                    }

                    @Override
                    public void failedShare() {
                        showToast(getResources().getString(R.string.transpond_failed));
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the stat SDK sees a start and an end for each visit.
        StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
    }

    /**
     * Content is hidden while loading shows; setLoadView and recycleLoadView from the base class
     * start and release the GIF on gifImageView.
     */
    private void showLoadView(boolean isShow) {
        if (isShow) {
            ll_content.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            setLoadView(gifImageView);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
            recycleLoadView(gifImageView);
        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        // Replies with other tags get only the superclass handling.
        if (success.getTag().equals(REQUEST_ENTERTAINMENT_TEXT)) {
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                // Only resultCode 100 counts as success; another shows the empty view. A JSON parse
                // error is only logged.
                if (obj.getInt("resultCode") == 100) {
                    this.parsingJson(obj.getJSONObject("resultData").toString());
                } else {
                    showLoadView(false);
                    showContent(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        // A failed detail request hides loading and shows the empty view, which also keeps the
        // share bar hidden.
        if (failure.tag.equals(REQUEST_ENTERTAINMENT_TEXT)) {
            showLoadView(false);
            showContent(false);
        }

    }


    /**
     * Gson maps the resultData object onto EntertainmentDetail; a null result shows the empty view
     * instead of loading the page.
     */
    private void parsingJson(String content) {
        Gson gson = new Gson();
        item = gson.fromJson(content, EntertainmentDetail.class);
        if (item != null) {
            setWebView();
        } else {
            showContent(false);
        }
    }


    /**
     * js交互，直接插入到JS代码中执行
     */
    public class JsAndAndroid {

        /**
         * A Handler built without a Looper binds to the thread that creates JsAndAndroid;
         * JavaScript interface methods run on a WebView background thread, so goBack posts a
         * message and the history step or finish runs on the handler's thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        };

        @JavascriptInterface
        public void goBack() {
            // The message contents are ignored; any message triggers the back step.
            handler.sendEmptyMessage(0);
        }

    }
}
