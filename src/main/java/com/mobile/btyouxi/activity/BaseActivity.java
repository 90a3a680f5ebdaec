/*
 * Base for the app's activities. It makes the status bar translucent on KitKat and later, provides
 * a progress dialog and toast helpers, and wraps OkhttpManage GET and POST calls. Each request's
 * tag is recorded before the call; the callbacks pass through successAndCancel or failedAndCancel,
 * which drop the tag and then call the overridable requestSuccess or requestFailed. onDestroy
 * cancels every tag still recorded. It also sends the download-record request and manages the GIF
 * loading animation.
 */
package com.mobile.btyouxi.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.ProgressDialog;
import com.mobile.btyouxi.http.Callback;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.OkhttpManage;
import com.mobile.btyouxi.tools.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseActivity extends AppCompatActivity {
    protected ProgressDialog dialog;
    /**
     * Tags of requests sent but not yet answered. A reused tag can appear more than once, and each
     * reply removes one entry.
     */
    private List<String> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上全透明
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Created here, so the request helpers work only after super.onCreate has run.
        tags = new ArrayList<>();
    }

    protected void showDialog() {
        // Created on first use and reused after that; show is skipped if the dialog is already
        // visible.
        if (dialog == null)
            dialog = new ProgressDialog(this);
        if (!dialog.isShowing())
            dialog.show();
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty hooks that subclasses override to handle replies by tag.
     */
    public void requestSuccess(OkhttpSuccess success) {}

    public void requestFailed(OkhttpFailure failure) {}

    public final void successAndCancel(OkhttpSuccess success) {
        // Removes one matching entry before the hook runs, so onDestroy will not try to cancel a
        // call that has finished.
        if (tags != null && tags.size() != 0 && tags.contains(success.getTag()))
            tags.remove(success.getTag());
        requestSuccess(success);
    }

    public final void failedAndCancel(OkhttpFailure failure) {
        if (tags != null && tags.size() != 0 && tags.contains(failure.tag))
            tags.remove(failure.tag);
        requestFailed(failure);
    }

    protected void requestGet(String url, String tag) {
        tags.add(tag);
        try {
            OkhttpManage.getInstance().get(url, tag, new Callback() {
                @Override
                public void onSuccess(OkhttpSuccess success) {
                    successAndCancel(success);
                }

                @Override
                public void onFailure(OkhttpFailure failure) {
                    failedAndCancel(failure);
                }
            });
        } catch (Exception e) {
            // A failure built by hand lets an exception thrown while starting the call reach
            // requestFailed the same way a network failure does.
            OkhttpFailure failure=new OkhttpFailure();
            failure.tag=tag;
            failure.e=(IOException) e;
            failedAndCancel(failure);
            e.printStackTrace();
        }
    }

    protected void requestPostMap(String url, String tag, Map<String, String> params) {
        tags.add(tag);
        OkhttpManage.getInstance().post(url, tag, params, new Callback() {
            @Override
            public void onSuccess(OkhttpSuccess success) {
                successAndCancel(success);
            }

            @Override
            public void onFailure(OkhttpFailure failure) {
                failedAndCancel(failure);
            }
        });
    }

    protected void requestPostJson(String url, String tag, String json) {
        tags.add(tag);
        OkhttpManage.getInstance().post(url, tag, json, new Callback() {
            @Override
            public void onSuccess(OkhttpSuccess success) {
                successAndCancel(success);
            }

            @Override
            public void onFailure(OkhttpFailure failure) {
                failedAndCancel(failure);
            }
        });
    }


    public final String REQUEST_RECORD_LOADNUM_TAG="record_loadnum";
    /**
     * Tells the server that a game was downloaded. ref is sent only when it is non-empty, and
     * securecode comes from the login preferences, or null if none is stored. The sign covers
     * every parameter put before it, in insertion order.
     */
    protected void recordLoadNum(String gameId, String ref) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "recorddownload");
        map.put("gid", gameId);
        String secureCode = SharePreferenceUtils.getString("secureCode", null, this, "login");
        if (!TextUtils.isEmpty(ref)) {
            map.put("ref", ref);
        }
        map.put("device_id", Tools.getDeviceId(this));
        map.put("securecode", secureCode);
        map.put("urlCode", "1017");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("https://api.example/index.php?", map);
        // Uses its own tag, so subclasses can tell this reply apart from their list replies.
        requestGet(url, REQUEST_RECORD_LOADNUM_TAG);
    }

    /**
     * 设置加载动画
     */
    protected void setLoadView(GifImageView gifImageView) {
        try {
            // Loads a new GifDrawable from resources on each call.
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.gif_loading);
            gifImageView.setImageDrawable(gifFromResource);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清楚加载动画
     */
    protected void recycleLoadView(GifImageView gifImageView) {
        Drawable loadDrawable = gifImageView.getDrawable();
        // The instanceof check also excludes null. The view is cleared before the drawable is
        // recycled, so the view no longer holds a recycled drawable; an already recycled drawable
        // is left alone.
        if (loadDrawable != null && loadDrawable instanceof GifDrawable) {
            GifDrawable giftmp = (GifDrawable) loadDrawable;
            if (giftmp != null) {
                if (!giftmp.isRecycled()) {
                    gifImageView.setImageDrawable(null);
                    giftmp.recycle();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session hooks, paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tags are removed when their reply arrives, so only calls still pending at this point are
        // cancelled.
        for (String tag : tags) {
            OkhttpManage.getInstance().cancelTask(tag);
        }
    }
}
