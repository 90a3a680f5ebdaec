/*
 * Shows a launch screen and then opens MainActivity. One second after creation it asks the server
 * whether to use the ad SDK's splash ad or the app's own picture ad. The SDK path shows the splash
 * ad in rl_ad and opens MainActivity after a fixed 5-second timer. The own-ad path fetches the ad
 * list, caches it under "btgeame_ad" and shows a random picture with a 5-second countdown. A
 * failed request, a resultCode other than 100, or a parse error falls back to the cached list, and
 * with no cache it goes straight on. The fields t, handler and startActivityRunable hold the
 * pending timers so that skip and onDestroy can cancel them.
 */
package com.mobile.btyouxi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobads.production.BaiduXAdSDKContext;
import com.google.gson.Gson;
import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.bean.SelectAd;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.service.DownLoadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_start_page;
    private RelativeLayout rl_start;

    private SQLiteDao dao;

    private RelativeLayout rl_ad;

    private SelectAd selectAd;
    /**
     * Tags that requestSuccess and requestFailed use to tell the ad-list response from the config
     * response.
     */
    private final String REQUEST_AD = "GameLaucher_ad";
    private final String REQUEST_IS_AD = "GameLaucher_is_ad";

    private TextView skipTv;

    /**
     * The own-ad timer thread; it stays null unless showAd displayed a picture, and showAd,
     * onClick and onDestroy all test it.
     */
    private Thread t;

    /**
     * Main-thread handler that carries the delayed config request and the SDK-ad timer posted by
     * setUp.
     */
    private Handler handler;

    private ImageView startGif;

    private RelativeLayout rl_enter, laucherRl;

    private String packName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);


        dao = SQLiteDao.getInstance(StartActivity.this);

        intViews();
        handler = new Handler();

        // The config request goes out 1000 ms after creation, and every later step of the launch
        // flow starts from its response.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestIsAd();
            }
        }, 1000);

        // The download service is started on every launch, whichever ad path is taken.
        Intent intent = new Intent(this, DownLoadService.class);
        startService(intent);


    }

    /**
     * Only toggles visibility of the gif_wait_install view; removeGif below hides it again.
     */
    private void loadingGif() {

        startGif.setVisibility(View.VISIBLE);
    }


    private void removeGif() {

        startGif.setVisibility(View.GONE);
    }

    /**
     * Copies asset fileName to path in 1 KB chunks and returns true only when every step finished
     * without an IOException. On an exception it returns false, and the target file may be left
     * partly written. SAVE_DOWNLOAD_PATH is the only directory it creates, so path is expected to
     * lie inside it.
     */
    public boolean copyApkFromAssets(Context context, String fileName, String path) {
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File rootFile = new File(Constants.SAVE_DOWNLOAD_PATH);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk writes just the i
            // bytes actually read.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }


    /**
     * Used only on the SDK-ad path; MainActivity opens after 5000 ms whatever the SDK does. The
     * runnable is kept in a field so onDestroy can remove it.
     */
    private void setUp() {
        startActivityRunable = new Runnable() {
            @Override
            public void run() {

                startIntent();
            }
        };
        handler.postDelayed(startActivityRunable, 5000);
    }


    private void setAd() {

        // The SDK draws its splash into rl_ad and reports through splashAdListener.
        new SplashAd(this, rl_ad, splashAdListener, "YOUR_AD_PLACE_ID", true);

    }

    // 创建开屏广告回调对象
    private SplashAdListener splashAdListener = new SplashAdListener() {

        // All four callbacks are empty, so leaving the SDK-ad screen depends only on the timer
        // from setUp, even when the ad fails.
        @Override
        public void onAdFailed(String reason) {

        }

        @Override
        public void onAdPresent() {

        }

        @Override
        public void onAdDismissed() {

        }

        @Override
        public void onAdClick() {

        }
    };


    /**
     * Builds the config query in insertion order, which LinkedHashMap keeps for jointUrl. The
     * signature is computed before the "sign" entry is added, so it is not part of its own input.
     * The reply returns to requestSuccess tagged REQUEST_IS_AD.
     */
    private void requestIsAd() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "config");
        map.put("a", "getconfigval");
        map.put("urlCode", "1027");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.example/index.php?", map);
        requestGet(url, REQUEST_IS_AD);
    }

    /**
     * Same query and signing scheme as requestIsAd but for the ad list; the reply is tagged
     * REQUEST_AD.
     */
    private void requestAd() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "adv");
        map.put("a", "getlist");
        map.put("urlCode", "1027");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.example/index.php?", map);
        requestGet(url, REQUEST_AD);
    }


    /**
     * Routes by tag. The ad-list branch displays the ads first and then caches resultData, so a
     * response that fails to parse is never cached.
     */
    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        if (success.getTag().equals(REQUEST_AD)) {
            String str = success.getStringJson();
            JSONObject resultData;
            try {
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                // Any resultCode other than 100 falls back to the cached ad, as a failure does.
                if (resultCode != 100) {
                    getLocalAd();
                    return;
                }
                resultData = obj.getJSONObject("resultData");
                parsingAbJson(resultData.toString());


            } catch (Exception e) {
                e.printStackTrace();
                getLocalAd();
                return;
            }


            // Update-or-insert keeps one cache row per key. Errors are swallowed so a cache
            // failure cannot stop an ad that is already showing.
            try {
                if (dao.pageCacheQuery("btgeame_ad") != null) {
                    dao.pageCacheUpdata(new PageCache("btgeame_ad", resultData.toString()));
                } else {
                    dao.pageCacheInsert(new PageCache("btgeame_ad", resultData.toString()));
                }

            } catch (Exception e) {
            }


        } else if (success.getTag().equals(REQUEST_IS_AD)) {
            String str = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                // Example: resultCode 100 with sys_start_ad_type 1 takes the SDK path; 0, any
                // other value, or a missing key (optInt returns 0) takes the own-ad path.
                if (resultCode == 100) {
                    JSONObject resultData = obj.getJSONObject("resultData");
                    int adType = resultData.optInt("sys_start_ad_type");
                    if (adType == 1) {
                        rl_ad.setVisibility(View.VISIBLE);
                        laucherRl.setVisibility(View.GONE);
                        setAd();
                        setUp();
                    } else {

                        // The skip listener is bound only here, on the own-ad path.
                        setListeners();
                        laucherRl.setVisibility(View.VISIBLE);
                        rl_ad.setVisibility(View.GONE);
                        requestAd();
                    }
                } else {
                    getLocalAd();
                }

            } catch (Exception e) {
                e.printStackTrace();
                getLocalAd();
                return;
            }
        }

    }

    /**
     * Any failed request, for the config or the list, ends in the cached ad or goes straight to
     * MainActivity.
     */
    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        getLocalAd();
    }

    /**
     * Replays the last successfully fetched ad list, so the own-ad screen can appear without the
     * network; with no cache the launch screen is skipped.
     */
    private void getLocalAd() {
        PageCache cache_ad = dao.pageCacheQuery("btgeame_ad");
        if (cache_ad != null) {
            parsingAbJson(cache_ad.getSaveJson());
        } else {
            startIntent();
        }
    }

    private Runnable startActivityRunable;

    /**
     * Gson maps the JSON onto SelectAd, and only the getAdvPos_7 list is displayed.
     */
    private void parsingAbJson(String content) {
        Gson gson = new Gson();
        selectAd = gson.fromJson(content, SelectAd.class);
        List<SelectAd.SelectAdInfo> adList = selectAd.getAdvPos_7();
        showAd(adList);
    }

    private void showAd(List<SelectAd.SelectAdInfo> adList) {
        if (adList == null || adList.size() == 0) {
            startIntent();
            return;
        }
        // The loop runs at most size() times and picks at random each time, with repeats possible.
        // If every pick has an empty photo, no image or timer starts and MainActivity opens at
        // once.
        for (int i = 0; i < adList.size(); i++) {
            // Example: with 3 ads where one has no photo, each of up to 3 picks takes index 0–2;
            // the first pick with a photo shows it and breaks.
            int position = new Random().nextInt(adList.size());
            SelectAd.SelectAdInfo item = adList.get(position);
            if (TextUtils.isEmpty(item.getAdvphoto())) {
                continue;
            }
            ImageLoader.getInstance().displayImage(item.getAdvphoto(), iv_start_page);
            startCountdown();
            iv_start_page.setOnClickListener(this);
            // Opens MainActivity after 5000 ms; an interrupt from skip or onDestroy ends the sleep
            // early and stops that launch.
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);

                        startIntent();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
            break;
        }
        // t still null means no picture was shown on this call.
        if (t == null) {
            startIntent();
        }
    }

    /**
     * finish() removes the launch screen so Back from MainActivity does not return here.
     */
    private void startIntent() {


        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(intent);
        finish();


    }


    private void setListeners() {
        skipTv.setOnClickListener(this);

    }


    private void intViews() {

        iv_start_page = (ImageView) findViewById(R.id.iv_start_page);
        skipTv = (TextView) findViewById(R.id.tv_skip);
        startGif = (ImageView) findViewById(R.id.gif_wait_install);
        rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
        laucherRl = (RelativeLayout) findViewById(R.id.rl_laucher);
        rl_start = (RelativeLayout) findViewById(R.id.rl_start);

    }

    /**
     * Fades the view from transparent to opaque over 2000 ms, and setFillAfter keeps it opaque
     * afterwards.
     */
    private void showView(View view) {

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.tv_skip:

                if (t != null) {
                    t.interrupt();
                }
                startIntent();
                break;

            default:
                break;
        }
    }

    /**
     * Sends six messages to skipHandler, with arg1 counting 5 down to 0, one per second. This
     * thread is separate from t, and neither skip nor onDestroy interrupts it.
     */
    private void startCountdown() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                int time = 5;
                while (time >= 0) {
                    Message msg = new Message();
                    msg.arg1 = time;
                    msg.what = 1;
                    skipHandler.sendMessage(msg);
                    time--;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        thread.start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may update
     * skipTv. Example: arg1 3 shows "跳过 3"; at 0 the label becomes "跳过" and the view is made
     * clickable.
     */
    Handler skipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                skipTv.setText("跳过 " + msg.arg1);
                if (msg.arg1 == 0) {
                    skipTv.setClickable(true);
                    skipTv.setText("跳过");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the ad SDK context before the timers are cleared.
        BaiduXAdSDKContext.exit();
        if (handler != null) {
            // Removes the system-ad fallback posted in setUp.
            handler.removeCallbacks(startActivityRunable);
        }
        // The ad timer stops too, so a screen left with Back opens nothing.
        if (t != null) {
            t.interrupt();
        }
        super.onDestroy();
    }

}
