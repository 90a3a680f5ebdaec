/*
 * Shows one game's detail page, drives its download button, and handles favourites, sharing,
 * reporting and install checks. onCreate reads the game id, then sends the detail,
 * favourite-status and pending-count requests. Every response comes back through requestSuccess or
 * requestFailed, which branch on the tag string given to requestGet. A parsed detail builds the
 * two tab fragments, fills the header and registers a progress receiver. The button state lives in
 * loadStatus and is rebuilt from the SQLiteDao record by setLoadStatus whenever a click, an
 * EventBus event or a broadcast arrives. Starting a download first measures the file length on
 * ThreadManage's executor and hands the result back through handler before DownLoadService is
 * started.
 */
package com.mobile.btyouxi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GuessYouLoveAdapter;
import com.mobile.btyouxi.adapter.HorizontalAdapter;
import com.mobile.btyouxi.adapter.MyAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadDetailRequestQQLogin;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameDetail;
import com.mobile.btyouxi.bean.GuessYouLove;
import com.mobile.btyouxi.bean.InstallInfo;
import com.mobile.btyouxi.bean.InstalledInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.PostRequestFailedNumSp;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.CustomDialog;
import com.mobile.btyouxi.dialog.ReportDialog;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.fragment.BaseFragment;
import com.mobile.btyouxi.fragment.GameDetailFagment;
import com.mobile.btyouxi.fragment.GameRecommendedFragment;
import com.mobile.btyouxi.fragment.HeaderViewPagerFragment;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.http.download.ThreadManage;
import com.mobile.btyouxi.interfaces.CompleteLoginListener;
import com.mobile.btyouxi.interfaces.FragmentAttachListener;
import com.mobile.btyouxi.interfaces.GuessYouLoveListener;
import com.mobile.btyouxi.interfaces.ShareListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.tools.ShareDialogController;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.ConflictViewPager;
import com.mobile.btyouxi.view.GameDetailPopuWindow;
import com.mobile.btyouxi.view.HeadViewPager.HeaderViewPager;
import com.mobile.btyouxi.view.LabelLinearLayout;
import com.mobile.btyouxi.view.MyScrollView;
import com.mobile.btyouxi.view.RoundImageView;
import com.mobile.btyouxi.view.ScoreLinearlayout;
import com.mobile.btyouxi.view.tablayout.SlidingTabLayout;
import com.mobile.btyouxi.wxapi.WXEntryActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Besides clicks, it receives callbacks from the guess-you-love row adapters, from the tab
 * fragments once they attach, and from the report dialog. Each of these calls straight back into
 * methods of this activity.
 */
public class DownLoadDetailActivity extends SwipeBackActivity implements View.OnClickListener, GuessYouLoveListener, MyScrollView.OnFlingListener, FragmentAttachListener, ReportDialog.onClickSubmitReportListener {
    /**
     * Request tags: requestSuccess and requestFailed match each response against these with
     * equals. Two requests given the same tag value would be routed to the same branch.
     */
    public final String REQUEST_GAME_DETAIL_TAG = "DownLoadDetailActivity_game_detail";
    public final String REQUEST_GAME_CHANGE_TAG = "DownLoadDetailActivity_game_change";
    public final String REQUEST_CHECK_COLLETION_TAG = "DownLoadDetailActivity_check_collection";
    public final String REQUEST_SUBMIT_COLLECTION_TAG = "DownLoadDetailActivity_submit_collection";
    public final String REQUEST_CANCEL_COLLECTION_TAG = "DownLoadDetailActivity_submit_cancel_collection";
    public final String REQUEST_FIRST_LOGIN_QQ = "DownLoadDetailActivity_first_login_qq";
    public final String title = "详情";
    public final String REQUEST_CHECK_APKMD5_TAG = "DownLoadDetailActivity_check_apk";
    public final String BACKFROMDOWNLOAD = "backFromDonwLoad";
    public final String POST_REPORT_TAG = "DownLoadDetailActivity_submit_report";
    private LinearLayout ll_back;
    private TextView tv_back_name;
    private ImageView iv_collection;
    private RelativeLayout rl_load;
    private RelativeLayout rl_download;
    private TextView tv_downlaod_num;
    private TextView tv_download_size;
    private TextView tv_report;
    private TextView tv_game_name;
    private RoundImageView iv_head;
    private ImageView iv_share;
    private TextView tv_count;
    private ScoreLinearlayout scoreLinearlayout;
    private TextView tv_empty;
    private TextView tv_game_detail;
    private TextView tv_game_introduce;
    private TextView tv_game_features;
    private TextView tv_size;
    private TextView tv_download_num;
    private TextView tv_search;
    private ImageView iv_load;
    private View loading_view;
    private View empty_view;
    private View status_bg;
    private ProgressBar progressBar;
    private List<BaseFragment> fragmentList;
    private GameDetailFagment gameDetailFagment;
    private GameRecommendedFragment gameRecommendedFragment;
    private SlidingTabLayout tabLayout;
    private ConflictViewPager viewPager;
    private HeaderViewPager scrollableLayout;
    private RelativeLayout ll_bottom;
    private LabelLinearLayout label;
    /**
     * Button states held in loadStatus. setLoadStatus maps a stored record onto them: no record
     * gives UNLOAD, or LOADED when the game is already installed. An unfinished record with status
     * 0, 1 or 2 gives LOADING, LOADPAUSE or WAITING. A finished record gives LOADED, and
     * isFinished 2 gives LOADFAILED. onClick switches on the same values.
     */
    private final int UNLOAD = 1;
    private final int LOADPAUSE = 2;
    private final int LOADING = 3;
    private final int LOADED = 4;
    private final int LOADFAILED = 5;
    private final int WAITING = 6;
    private int loadStatus;
    private SQLiteDao dao;
    private String apkCode;
    private String installPath;
    private int youLovePage = 1;
    private GameDetail gameDetail;
    private HorizontalAdapter horizontalAdapter_1;
    private HorizontalAdapter horizontalAdapter_2;
    private HorizontalAdapter horizontalAdapter_3;
    private GuessYouLove guessYouLove;
    /**
     * Mirrors the server's favourite state. It is set from the check response, flipped only after
     * a successful add or cancel response, and decides which of the two requests the star icon
     * sends.
     */
    private boolean isCollection = false;
    private String gamesId;
    private RelativeLayout rl_guessyoulove;
    /**
     * Login token read once in onCreate. When it is empty the favourite check is skipped and
     * securecode is left out of the detail request.
     */
    private String secureCode;
    private LinearLayout ll_content;
    private List<LinearLayout> guessYouLoves = new ArrayList<>();
    private List<GuessYouLove> list;
    private TencentManager tencentManager;
    /**
     * Referrer from the launching intent. It is sent as ref on the detail request and passed to
     * recordLoadNum when a measured download starts.
     */
    private String ref = "";
    /**
     * Main-thread handler used only to post the delayed hint popup.
     */
    private Handler hand = new Handler();
    private GameDetailPopuWindow popuwindow;
    private GifImageView gifImageView;
    private ViewPager vp_guess_youlove;
    /**
     * Package from the detail response. When it is empty, setLoadStatus falls back to reading the
     * package out of the downloaded file.
     */
    private String packageName;
    private GifImageView gif_wait_install;
    private TextView tv_load;
    private ReportDialog reportDialog;
    private HorizontalScrollView horizontal_detail;
    /**
     * Created in registerBroadcast once the detail has loaded. It stays null until then, which
     * onDestroy checks before unregistering.
     */
    private SingProgressBroadcastReceiver singProgressBroadcastReceiver;
    private TextView tv_game_descibe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_detail);
        // Registered before any request is sent, so status events posted while the page loads
        // still reach the onEventMainThread handlers. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        gamesId = getIntent().getStringExtra("gameId");
        ref = getIntent().getStringExtra("ref");
        secureCode = SharePreferenceUtils.getString("secureCode", null, this, "login");
        tencentManager = new TencentManager(this);
        // findView has to run first, because the requests below use loading_view, tv_count and
        // other views it looks up.
        findView();
        if (!TextUtils.isEmpty(gamesId)) {
            requestData();
            checkIsColletion();
            // unLoadCount also creates dao. Every later use of dao therefore depends on gamesId
            // having been non-empty here.
            unLoadCount();
        }
    }

    /**
     * Measures with UNSPECIFIED specs for both width and height, so the parent sets no limit and
     * the returned value is the height the view asks for on its own.
     */
    private int measureChildHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.getMeasuredWidth();
        return view.getMeasuredHeight();
    }

    /**
     * Shows the install-free hint above the download button only when needinstall is "1" and the
     * download has not finished. A finished record, or any other needinstall value, returns early.
     */
    private void showPopuwindow() {
        DownLoadFileInfo info = dao.fileQuery(gameDetail.getDownurl());
        if (info != null && info.getIsFinished() == 1) {
            return;
        }
        if (!(gameDetail.getNeedinstall().equals("1"))) {
            return;
        }
        // The popup is built on the first call and reused on later ones.
        if (popuwindow == null) {
            popuwindow = new GameDetailPopuWindow(DownLoadDetailActivity.this, Tools.dip2px(this, 245), Tools.dip2px(this, 37), "免安装，下载完就在“大厅”里！");
        }
        // Posted with a 500 ms delay. The null check inside matters because onDestroy clears
        // popuwindow, and a run that lands after that must do nothing.
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popuwindow != null) {
                    popuwindow.showPopuWindow(rl_load);
                }
            }
        }, 500);
    }

    /**
     * Builds the tab pages in a fixed order: index 0 is the detail fragment and index 1 the
     * recommendation fragment. onClick relies on index 1 when it switches tabs after a download
     * starts. Each fragment reports back through gameDetailAttachFinish or
     * gameRecommendedAttachFinish once attached.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        gameDetailFagment = GameDetailFagment.newInstance();
        gameDetailFagment.setFragmentAttachListener(this);
        gameDetailFagment.setLayout(layout);
        fragmentList.add(gameDetailFagment);
        gameRecommendedFragment = GameRecommendedFragment.newInstance();
        gameRecommendedFragment.setFragmentAttachListener(this);
        fragmentList.add(gameRecommendedFragment);
    }

    /**
     * Needs fragmentList already filled by initFragment. Binds the tabs to the pager and keeps
     * HeaderViewPager pointed at the scrollable container of the visible page, starting with page
     * 0.
     */
    private void setFragment() {
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setCustomTabView(R.layout.tablayout_item, R.id.tv_tab, R.id.tv_divide);
        tabLayout.setTabTitleTextSize(15);
        tabLayout.setTitleTextColor(getResources().getColor(R.color.tab_seleted), getResources().getColor(R.color.text_color14));
        tabLayout.setTabStripWidth(0);
        tabLayout.setTabStripHeight(0);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setHeight(117);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Every page has to be a HeaderViewPagerFragment, because this cast and the one in
        // onPageSelected would fail otherwise.
        scrollableLayout.setCurrentScrollableContainer(((HeaderViewPagerFragment) fragmentList.get(0)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching the container on each page change keeps header scrolling in step with
                // the page on screen.
                scrollableLayout.setCurrentScrollableContainer(((HeaderViewPagerFragment) fragmentList.get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * A status change for any URL triggers a full rebuild of this game's button from the database.
     * Before the detail has loaded there is nothing to rebuild, so the event is ignored.
     */
    public void onEventMainThread(DownLoadStatusChange change) {
        if (gameDetail != null) {
            setLoadStatus(gameDetail.getDownurl());
        }
    }

    /**
     * A connectivity change rebuilds the button in the same way, since the stored record may have
     * changed with the network.
     */
    public void onEventMainThread(ConnectivityChange connectivityChange) {
        if (gameDetail != null) {
            setLoadStatus(gameDetail.getDownurl());
        }
    }

    /**
     * Rebuilds the button label, progress bar and loadStatus from the stored record for url. With
     * no record, it checks for an install: first Tools.hasInstall (run label), then the system
     * package check (open label), and otherwise it offers the download with the size. With a
     * record, isFinished and status select the state.
     */
    private void setLoadStatus(String url) {
        DownLoadFileInfo info = dao.fileQuery(url);
        if (info == null) {
            String packName = null;
            if (TextUtils.isEmpty(packageName)) {
                // Fallback when the detail carried no package: the package is read from the APK at
                // the download folder path, named after the URL.
                String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url);
                packName = Tools.getPackName(DownLoadDetailActivity.this, fileNamePath);
            } else {
                packName = packageName;
            }
            if (Tools.hasInstall(packName)) {
                tv_load.setText("运行");
                progressBar.setVisibility(View.GONE);
                loadStatus = LOADED;
            } else if (Tools.isAppInstalled(DownLoadDetailActivity.this.getApplicationContext(), packName)) {
                tv_load.setText("打开");
                progressBar.setVisibility(View.GONE);
                loadStatus = LOADED;
            } else {
                tv_load.setText("下载(" + gameDetail.getSize() + ")");
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                loadStatus = UNLOAD;
            }
        } else {
            // Cached for the percentage maths here, in onClick and in the progress receiver. A
            // zero length skips every division.
            fileLength = info.getFileLenth();
            if (info.getIsFinished() == 0) {
                if (info.getStatus() == 0) {
                    if (fileLength != 0) {
                        // Example: 2,500,000 of 10,000,000 bytes gives 25 before Tools.getFloat2
                        // and is shown with a percent sign. The bar gets the integer 2,500,000 *
                        // 100 / 10,000,000 = 25.
                        double percentage = Tools.getFloat2((info.getTotalFinished() * 100.0f / fileLength));
                        tv_load.setText(percentage + "%");
                        // The long literal 100L keeps the multiplication in long arithmetic, so
                        // the product of a large byte count does not wrap before the division.
                        progressBar.setProgress((int) (info.getTotalFinished() * 100L / fileLength));
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    loadStatus = LOADING;
                } else if (info.getStatus() == 1) {
                    tv_load.setText("继续");
                    progressBar.setVisibility(View.VISIBLE);
                    if (fileLength != 0) {
                        progressBar.setProgress((int) (info.getTotalFinished() * 100L / fileLength));
                    }
                    loadStatus = LOADPAUSE;
                } else if (info.getStatus() == 2) {
                    tv_load.setText("等待");
                    progressBar.setVisibility(View.VISIBLE);
                    if (fileLength != 0) {
                        progressBar.setProgress((int) (info.getTotalFinished() * 100L / fileLength));
                    }
                    loadStatus = WAITING;
                }
            } else if (info.getIsFinished() == 1) {
                String packName = null;
                if (TextUtils.isEmpty(packageName)) {
                    String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url);
                    packName = Tools.getPackName(DownLoadDetailActivity.this, fileNamePath);
                } else {
                    packName = packageName;
                }
                if (Tools.isAppInstalled(DownLoadDetailActivity.this.getApplicationContext(), packName)) {
                    tv_load.setText("打开");
                } else {
                    tv_load.setText("安装");
                }
                progressBar.setVisibility(View.GONE);
                loadStatus = LOADED;
            } else if (info.getIsFinished() == 2) {
                tv_load.setText("继续下载");
                progressBar.setVisibility(View.VISIBLE);
                if (fileLength != 0) {
                    progressBar.setProgress((int) (info.getTotalFinished() * 100L / fileLength));
                }
                loadStatus = LOADFAILED;
            }
        }
    }

    /**
     * Asks the server whether the logged-in user has this game as a favourite. Without a token
     * nothing is sent and the icon is left unchanged.
     */
    private void checkIsColletion() {
        if (!TextUtils.isEmpty(secureCode)) {
            LinkedHashMap<String, String> collectionMap = new LinkedHashMap<>();
            collectionMap.put("m", "api");
            collectionMap.put("c", "game");
            collectionMap.put("a", "checkcollectstatus");
            collectionMap.put("securecode", secureCode);
            collectionMap.put("gid", gamesId);
            collectionMap.put("urlCode", "1022");
            // HttpTools.getMD5 computes the sign from the map before sign itself is added. The
            // LinkedHashMap keeps the parameter order the same between signing and building the
            // URL.
            String collectionSign = HttpTools.getMD5(collectionMap);
            collectionMap.put("sign", collectionSign);
            String collectionUrl = HttpTools.jointUrl("https://api.game-portal.example/index.php?", collectionMap);
            requestGet(collectionUrl, REQUEST_CHECK_COLLETION_TAG);
        }
    }

    /**
     * Creates dao and shows the number returned by dao.fileSizeQuery as a badge on the
     * download-manager entry, hiding it at zero. Called from onCreate and on each LoadNum event.
     */
    private void unLoadCount() {
        dao = SQLiteDao.getInstance(this);
        int count = dao.fileSizeQuery();
        if (count == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + count);
        }
    }

    /**
     * The file-length handler posts LoadNum after a new record receives its length, so the badge
     * refreshes here.
     */
    public void onEventMainThread(LoadNum num) {
        if (num != null) {
            unLoadCount();
        }
    }

    /**
     * Fetches related games for gid, using page youLovePage. The response lands in the
     * REQUEST_GAME_CHANGE_TAG branches of requestSuccess and requestFailed.
     */
    private void requestYouLove(String gid) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "newgetrelations");
        map.put("gid", gid);
        map.put("p", "" + youLovePage);
        map.put("urlCode", "1011");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api.game-portal.example/index.php?", map);
        Log.i("ceshi", "猜你喜欢地址: " + url);
        requestGet(url, REQUEST_GAME_CHANGE_TAG);
    }

    /**
     * Builds the signed detail request. ref and securecode are added only when present; the device
     * id is always sent. The loading view is shown before sending and hidden by either response
     * handler.
     */
    private void requestData() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "getdetail");
        map.put("gid", gamesId);
        if (!TextUtils.isEmpty(ref)) {
            map.put("ref", ref);
        }
        if (!TextUtils.isEmpty(secureCode)) {
            map.put("securecode", secureCode);
        }
        map.put("device_id", Tools.getDeviceId(this));
        map.put("urlCode", "1010");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("https://api.game-portal.example/index.php?", map);
        showLoadView(true);
        requestGet(url, REQUEST_GAME_DETAIL_TAG);
    }

    /**
     * Routes a failed request by tag. A failed detail load swaps the content for the empty view,
     * and the related list shows its empty text. The favourite and install checks show a toast,
     * and a failed report is only logged. Every failure ends by dismissing the progress dialog.
     */
    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        if (failure.tag.equals(REQUEST_GAME_CHANGE_TAG)) {
            iv_load.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        } else if (failure.tag.equals(REQUEST_GAME_DETAIL_TAG)) {
            showLoadView(false);
            ll_content.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        } else if (failure.tag.equals(REQUEST_SUBMIT_COLLECTION_TAG)) {
            showToast(getResources().getString(R.string.failed_collection));
        } else if (failure.tag.equals(REQUEST_CANCEL_COLLECTION_TAG)) {
            showToast(getResources().getString(R.string.failed_cancel_collection));
        } else if (failure.tag.equals(REQUEST_CHECK_APKMD5_TAG)) {
            showToast("网络请求失败");
        } else if (failure.tag.equals(POST_REPORT_TAG)) {
            Log.i("ceshi", "举报提交失败: "+failure.e.toString());
        }
        dismissDialog();
    }

    /**
     * Dismisses the progress dialog, then parses the body in the branch matching the tag. In every
     * branch only a resultCode of 100 counts as success. The detail branch treats any other code,
     * or a JSON error, as no data and shows the empty view.
     */
    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        dismissDialog();
        if (success.getTag().equals(REQUEST_GAME_DETAIL_TAG)) {
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                showLoadView(false);
                if (obj.getInt("resultCode") == 100) {
                    parsingJson(obj.getJSONObject("resultData").toString());
                } else {
                    ll_content.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                ll_content.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_GAME_CHANGE_TAG)) {
            iv_load.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                if (obj.getInt("resultCode") == 100) {
                    JSONObject content = obj.getJSONObject("resultData").getJSONObject("listData");
                    parsingYouLoveJson(content.toString());
                }
            } catch (JSONException e) {
                tv_empty.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }

        } else if (success.getTag().equals(REQUEST_CHECK_COLLETION_TAG)) {
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                if (obj.getInt("resultCode") == 100) {
                    boolean collectStatus = obj.getJSONObject("resultData").getBoolean("collectStatus");
                    isCollection = collectStatus;
                    if (isCollection) {
                        iv_collection.setImageResource(R.drawable.collected);
                    } else {
                        iv_collection.setImageResource(R.drawable.collection);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_SUBMIT_COLLECTION_TAG)) {
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                if (obj.getInt("resultCode") == 100) {
                    String resultInfo = obj.getString("resultInfo");
                    showToast(resultInfo);
                    iv_collection.setImageResource(R.drawable.collected);
                    isCollection = true;
                } else {
                    showToast(getResources().getString(R.string.failed_collection));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_CANCEL_COLLECTION_TAG)) {
            try {
                JSONObject obj = new JSONObject(success.getStringJson());
                if (obj.getInt("resultCode") == 100) {
                    String resultInfo = obj.getString("resultInfo");
                    showToast(resultInfo);
                    iv_collection.setImageResource(R.drawable.collection);
                    isCollection = false;
                } else {
                    showToast(getResources().getString(R.string.failed_cancel_collection));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(REQUEST_CHECK_APKMD5_TAG)) {
            String json = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getInt("resultCode") == 100) {
                    JSONObject resultData = obj.getJSONObject("resultData");
                    String code = resultData.getString("md5");
                    if (resultData.getBoolean("isChkmd5")) {
                        if (TextUtils.isEmpty(apkCode)) {
                            showToast("文件解析错误,可删除重新下载");
                        } else {
                            // equals is case-sensitive. install uppercases the local hash, and the
                            // server value is used as given.
                            if ((code).equals(apkCode)) {
                                // ACTION_VIEW with the APK MIME type on a file URI hands
                                // installPath to the system installer, started as a new task.
                                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(installIntent);
                            } else {
                                showToast("文件校验失败");
                            }
                        }
                    } else {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(installIntent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (success.getTag().equals(POST_REPORT_TAG)) {
            String json = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getInt("resultCode") == 100) {
                    showToast("举报提交成功");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the listData JSON into horizontal rows, one pager page per non-null group, in group
     * order. Example: with group_1 and group_3 present and group_2 null, the pager gets two pages,
     * group_1 then group_3. A null parse, or all three groups null, shows the placeholder and
     * empty text instead.
     */
    private void parsingYouLoveJson(String content) {

        Gson gson = new Gson();
        guessYouLove = gson.fromJson(content, GuessYouLove.class);
        List<LinearLayout> linearLayoutlist = new ArrayList<>();
        if (guessYouLove != null && !(guessYouLove.getGroup_1() == null && guessYouLove.getGroup_2() == null && guessYouLove.getGroup_3() == null)) {
            rl_guessyoulove.setVisibility(View.GONE);
            vp_guess_youlove.setVisibility(View.VISIBLE);
            if (guessYouLove.getGroup_1() != null) {
                horizontalAdapter_1 = new HorizontalAdapter(this, guessYouLove.getGroup_1());
                horizontalAdapter_1.setGuessYouLoveListener(this);
                linearLayoutlist.add(horizontalAdapter_1.getParentView());
            }

            if (guessYouLove.getGroup_2() != null) {
                horizontalAdapter_2 = new HorizontalAdapter(this, guessYouLove.getGroup_2());
                horizontalAdapter_2.setGuessYouLoveListener(this);
                linearLayoutlist.add(horizontalAdapter_2.getParentView());
            }
            if (guessYouLove.getGroup_3() != null) {
                horizontalAdapter_3 = new HorizontalAdapter(this, guessYouLove.getGroup_3());
                horizontalAdapter_3.setGuessYouLoveListener(this);
                linearLayoutlist.add(horizontalAdapter_3.getParentView());
            }

            GuessYouLoveAdapter youLoveAdapter = new GuessYouLoveAdapter(linearLayoutlist, this);
            vp_guess_youlove.setAdapter(youLoveAdapter);
        } else {
            rl_guessyoulove.setVisibility(View.VISIBLE);
            vp_guess_youlove.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a non-null detail the order matters: initFragment fills fragmentList before setFragment
     * reads it, and both showPopuwindow and setUpData read the gameDetail assigned just above. A
     * null result is handled like a failed load.
     */
    private void parsingJson(String content) {

        Gson gson = new Gson();
        gameDetail = gson.fromJson(content, GameDetail.class);
        if (gameDetail != null) {
            initFragment();
            setFragment();
            ll_bottom.setVisibility(View.VISIBLE);
            showPopuwindow();
            setUpData(gameDetail);
        } else {
            ll_content.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from the detail and registers the progress receiver. packageName is set
     * before setLoadStatus, because that method prefers it over reading the package from the APK
     * file.
     */
    private void setUpData(GameDetail gameDetail) {
        Picasso.with(this).load(gameDetail.getPhoto()).placeholder(R.drawable.default_load_pic).error(R.drawable.default_load_pic).into(iv_head);
        registerBroadcast();
        packageName = gameDetail.getPack();
        setLoadStatus(gameDetail.getDownurl());

        if (!TextUtils.isEmpty(gameDetail.getGame())) {
            tv_game_name.setText(gameDetail.getGame());
        }

        // The star count arrives as a string. Any parse failure, such as null or an empty value,
        // leaves the score at 0, while "4" gives 4.
        int start = 0;
        try {
            start = Integer.parseInt(gameDetail.getStarts());
        } catch (Exception e) {

        }
        scoreLinearlayout.setScore(start);
        if (!TextUtils.isEmpty("" + gameDetail.getDownload())) {
            tv_downlaod_num.setText(gameDetail.getDownload() + getResources().getString(R.string.download_num_unit));
        }

        if (!TextUtils.isEmpty(gameDetail.getSize())) {
            tv_download_size.setText(gameDetail.getSize());
        }
        tv_game_descibe.setText(gameDetail.getSubname());

    }

    /**
     * Looks up the views and makes this activity the click listener for the favourite, share,
     * report and search controls. setUpTitle then adds the back, download-manager and
     * download-button listeners.
     */
    private void findView() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ConflictViewPager) findViewById(R.id.viewpager);
        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        scoreLinearlayout = (ScoreLinearlayout) findViewById(R.id.ll_start);
        empty_view = findViewById(R.id.empty_view);
        loading_view = findViewById(R.id.loading_view);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        empty_view = findViewById(R.id.empty_view);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        tv_download_size = (TextView) findViewById(R.id.tv_download_size);
        tv_downlaod_num = (TextView) findViewById(R.id.tv_downlaod_num);
        tv_game_descibe = (TextView) findViewById(R.id.tv_game_descibe);
        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_search = (TextView) findViewById(R.id.tv_search);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_back_name = (TextView) findViewById(R.id.tv_back_name);
        status_bg = findViewById(R.id.status_bg);
        // The status-bar spacer is shown only on KitKat and later, and removed from layout on
        // earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bg.setVisibility(View.VISIBLE);
        } else {
            status_bg.setVisibility(View.GONE);
        }
        loading_view = findViewById(R.id.loading_view);
        empty_view = findViewById(R.id.empty_view);

        tv_game_name = (TextView) findViewById(R.id.tv_game_name);
        iv_head = ((RoundImageView) findViewById(R.id.iv_head));
        iv_collection = ((ImageView) findViewById(R.id.iv_collection));

        rl_load = ((RelativeLayout) findViewById(R.id.rl_load));
        ll_bottom = ((RelativeLayout) findViewById(R.id.ll_bottom));
        tv_load = ((TextView) findViewById(R.id.tv_load));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        iv_collection.setOnClickListener(this);
        ll_back = ((LinearLayout) findViewById(R.id.ll_back));
        iv_share = ((ImageView) findViewById(R.id.iv_share));
        iv_share.setOnClickListener(this);
        label = ((LabelLinearLayout) findViewById(R.id.ll_label));

        tv_report.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        setUpTitle();
    }

    /**
     * Sets the title text and shows the download-manager and search entries that this screen uses
     * in its title bar.
     */
    private void setUpTitle() {
        tv_back_name.setText("应用详情");
        rl_download.setVisibility(View.VISIBLE);
        tv_search.setVisibility(View.VISIBLE);
        rl_download.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_load.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //qq登录回调
        if (requestCode == 11101
                || requestCode == 10102
                || requestCode == 10103
                || requestCode == 10104) {
            // Only these four request codes are passed to TencentManager. Every result, these
            // included, still reaches the superclass afterwards.
            tencentManager.onActivityTencentResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, unregisters the receiver if the detail ever loaded, and
        // closes a visible popup. Clearing popuwindow makes a pending delayed show do nothing.
        EventBus.getDefault().unregister(this);
        if (singProgressBroadcastReceiver != null) {
            unregisterReceiver(singProgressBroadcastReceiver);
        }
        if (popuwindow != null) {
            if (popuwindow.isShowing()) {
                popuwindow.dismiss();
            }
            popuwindow = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_download:
                Intent downLoadIntent = new Intent(this, DownLoadActivity.class);
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;
            case R.id.tv_report:
                //举报
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(this);
                    reportDialog.setmOnClickSubmitReportListener(this);
                }
                if (!reportDialog.isShowing()) {
                    reportDialog.show();
                }
                break;
            case R.id.rl_load:
                // Without a loaded detail or a download URL, a toast is shown and no state
                // changes.
                if (gameDetail == null || TextUtils.isEmpty(gameDetail.getDownurl())) {
                    showToast(getResources().getString(R.string.download_lose_source));
                    return;
                }
                // The download button acts on loadStatus. UNLOAD starts a download; LOADFAILED and
                // LOADPAUSE resume; WAITING ignores the tap; LOADING pauses; LOADED posts an
                // InstallInfo event.
                switch (loadStatus) {
                    case UNLOAD:
                        // A download starts at once on Wi-Fi, and also when no network is
                        // connected at all. On any other connection a TipDialog asks first, and
                        // only its positive button starts the download.
                        if (HttpTools.isWifiConnected(this) || !HttpTools.isNetworkConnected(this)) {
                            int status;
                            // When TaskManage.checkWaitLoad returns true, the record is stored
                            // with status 2 and shown as WAITING. Otherwise it gets status 0,
                            // shown as LOADING with a 0.00% label.
                            if (TaskManage.getInstance(DownLoadDetailActivity.this).checkWaitLoad()) {
                                status = 2;
                                tv_load.setText("等待");
                                loadStatus = WAITING;
                            } else {
                                status = 0;
                                tv_load.setText("0.00%");
                                loadStatus = LOADING;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            String url = gameDetail.getDownurl();
                            String name = gameDetail.getGame();
                            String imageUrl = gameDetail.getPhoto();
                            String gameId = gameDetail.getGid();
                            String needInstall = gameDetail.getNeedinstall();
                            // The record is inserted with zero progress and zero length.
                            // MeasureFileLength then fetches the real length on a pool thread, and
                            // handler starts the service.
                            DownLoadFileInfo fileInfo = new DownLoadFileInfo(gameId, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0, imageUrl, name, status, needInstall, gameDetail.getIconphoto(), gameDetail.getPack());
                            dao.fileInsert(fileInfo);
                            ThreadManage.executorService.execute(new MeasureFileLength(fileInfo));
                        } else {
                            final TipDialog dialog = new TipDialog(this);
                            dialog.show();
                            dialog.setPositiveClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    int status;
                                    if (TaskManage.getInstance(DownLoadDetailActivity.this).checkWaitLoad()) {
                                        status = 2;
                                        tv_load.setText("等待");
                                        loadStatus = WAITING;
                                    } else {
                                        status = 0;
                                        tv_load.setText("0.00%");
                                        loadStatus = LOADING;
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    String url = gameDetail.getDownurl();
                                    String name = gameDetail.getGame();
                                    String imageUrl = gameDetail.getPhoto();
                                    String gameId = gameDetail.getGid();
                                    String needInstall = gameDetail.getNeedinstall();
                                    DownLoadFileInfo fileInfo = new DownLoadFileInfo(gameId, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0, imageUrl, name, status, needInstall, gameDetail.getIconphoto(), gameDetail.getPack());
                                    dao.fileInsert(fileInfo);
                                    ThreadManage.executorService.execute(new MeasureFileLength(fileInfo));

                                }
                            }).setNegativiClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        // Runs right after the branch above, even while the confirmation dialog is
                        // still open, and shows the recommendation tab at index 1.
                        viewPager.setCurrentItem(1);
                        break;

                    case LOADFAILED:
                    case LOADPAUSE:
                        // Resuming uses the same wait check as a new download: status 2 queues the
                        // task and status 0 resumes it now. When no record is found, the label is
                        // left as it was.
                        int status;
                        if (TaskManage.getInstance(DownLoadDetailActivity.this).checkWaitLoad()) {
                            status = 2;
                            tv_load.setText("等待");
                            loadStatus = WAITING;
                        } else {
                            status = 0;
                            loadStatus = LOADING;
                            DownLoadFileInfo info = dao.fileQuery(gameDetail.getDownurl());
                            if (info != null) {
                                if (fileLength != 0) {
                                    double percentage = Tools.getFloat2((info.getTotalFinished() * 100.0f / fileLength));
                                    tv_load.setText(percentage + "%");
                                }
                            }
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        TaskManage taskManage1 = TaskManage.getInstance(DownLoadDetailActivity.this);
                        // The task is looked up in memory first, then rebuilt from the database.
                        // If neither exists, the user is told to download again and nothing is
                        // resumed.
                        DownLoadTask task1 = taskManage1.getTask(gameDetail.getDownurl());
                        if (task1 == null) {
                            task1 = taskManage1.getTaskFromDB(gameDetail.getDownurl());
                            if (task1 == null) {
                                Toast.makeText(this, getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The posted event makes every subscriber, this activity included, rebuild
                        // its state from the database.
                        task1.loadContinus(status);
                        EventBus.getDefault().post(new DownLoadStatusChange(gameDetail.getDownurl()));
                        break;
                    case WAITING:
                        break;
                    case LOADING:
                        tv_load.setText("继续");
                        progressBar.setVisibility(View.VISIBLE);
                        loadStatus = LOADPAUSE;
                        TaskManage taskManage = TaskManage.getInstance(DownLoadDetailActivity.this);
                        // TaskManage.loadNext is called before this task is paused with status 1,
                        // the value setLoadStatus reads back as LOADPAUSE.
                        taskManage.loadNext();
                        DownLoadTask task = taskManage.getTask(gameDetail.getDownurl());
                        if (task == null) {
                            task = taskManage.getTaskFromDB(gameDetail.getDownurl());
                            if (task == null) {
                                Toast.makeText(this, getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        task.loadPause(1);
                        EventBus.getDefault().post(new DownLoadStatusChange(gameDetail.getDownurl()));
                        break;
                    case LOADED:
                        //安装
                    {
                        // The InstallInfo event carries the URL, id, package and needinstall flag
                        // to its subscribers. Nothing is installed or launched directly in this
                        // branch.
                        final InstallInfo installInfo = new InstallInfo();
                        String url = gameDetail.getDownurl();
                        installInfo.setUrl(url);
                        String gid = gameDetail.getId();
                        installInfo.setGid(gid);
                        String pack = gameDetail.getPack();
                        installInfo.setPackageName(pack);
                        String needinstall = gameDetail.getNeedinstall();
                        installInfo.setNeedinstall(needinstall);
                        EventBus.getDefault().post(installInfo);
                    }
                    break;
                }
                break;
            case R.id.iv_share:
                if (gameDetail == null) {
                    showToast(getResources().getString(R.string.request_refresh_tip));
                    return;
                }
                // The share link gets the game id appended by appendShareUrl. The success and
                // failure callbacks only show a toast.
                ShareDialogController.getInstance().showShareDialog(this
                        , appendShareUrl(gameDetail.getShareUrl(), gameDetail.getGid())
                        , gameDetail.getGame(), gameDetail.getSubname(), gameDetail.getPhoto(), "downloaddetail", new ShareListener() {
                    @Override
                    public void successShare() {
                        showToast(getResources().getString(R.string.share_success));
                    }

                    @Override
                    public void failedShare() {
                        showToast(getResources().getString(R.string.share_failed));
                    }
                });
                break;
            case R.id.iv_collection:
                // The token is read from preferences again here, so a login made after onCreate is
                // picked up. Without a token the login dialog opens and nothing is sent.
                String secureCode = SharePreferenceUtils.getString("secureCode", null, this, "login");
                if (TextUtils.isEmpty(secureCode)) {
                    showLoginDialog();
                    return;
                }
                // isCollection picks cancel or add. Both are signed like the other requests and
                // share urlCode 1023; the tag alone tells their responses apart.
                if (isCollection) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("m", "api");
                    map.put("c", "user");
                    map.put("a", "cancelcollect");
                    map.put("securecode", secureCode);
                    map.put("gid", gamesId);
                    map.put("urlCode", "1023");
                    String sign = HttpTools.getMD5(map);
                    map.put("sign", sign);
                    String url = HttpTools.jointUrl("https://api.game-portal.example/index.php?", map);
                    showDialog();
                    requestGet(url, REQUEST_CANCEL_COLLECTION_TAG);
                } else {
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("m", "api");
                    map.put("c", "user");
                    map.put("a", "addcollect");
                    map.put("securecode", secureCode);
                    map.put("gid", gamesId);
                    map.put("urlCode", "1023");
                    String sign = HttpTools.getMD5(map);
                    map.put("sign", sign);
                    String url = HttpTools.jointUrl("https://api.game-portal.example/index.php?", map);
                    showDialog();
                    requestGet(url, REQUEST_SUBMIT_COLLECTION_TAG);
                }

                break;
            case R.id.tv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Offers two login routes. The positive button opens WXEntryActivity with the wx_login extra.
     * The negative button starts TencentManager.login with listener, whose completion posts a
     * DownLoadDetailRequestQQLogin event. Either click closes the dialog.
     */
    private void showLoginDialog() {

        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setDialogTitle(getResources().getString(R.string.unlogin)).setPositiveBtn(null, getResources().getDrawable(R.drawable.weixin_login_bg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownLoadDetailActivity.this, WXEntryActivity.class);
                intent.putExtra("weixin", "wx_login");
                startActivity(intent);
                dialog.dismiss();
            }
        }).setNegativeBtn(null, getResources().getDrawable(R.drawable.qq_login_background), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tencentManager.login(listener);
                dialog.dismiss();
            }
        });

    }

    /**
     * Stores path in installPath for the md5 response branch. If the file is gone it shows a
     * toast; otherwise it hashes the file on a new thread and requests the server md5 for gamesId.
     * The installer opens later from requestSuccess, not here.
     */
    private void install(final String path, final String gamesId) {
        installPath = path;
        final File file = new File(path);
        if (!file.exists()) {
            showToast("资源已失效,请在下载管理中删除重新下载");
        } else {
            showDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String code = Tools.getMd5Code(file);
                    // The hash is computed on this worker thread, and the request is sent from it
                    // too. The uppercase form is what the md5 branch compares with equals.
                    apkCode = code.toUpperCase();
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("m", "api");
                    map.put("c", "game");
                    map.put("a", "getgamemd5code");
                    map.put("gid", gamesId);
                    map.put("urlCode", "1025");
                    String sign = HttpTools.getMD5(map);
                    map.put("sign", sign);
                    String url = HttpTools.jointUrl("https://api.game-portal.example/index.php?", map);
                    requestGet(url, REQUEST_CHECK_APKMD5_TAG);
                }
            }).start();
        }
    }

    /**
     * Appends gid as one more query parameter, so s must already contain a query. For example, s
     * ending in ?from=app with gid 42 gives ?from=app&gid=42.
     */
    private String appendShareUrl(String s, String gid) {
        StringBuilder builder = new StringBuilder(s);
        builder.append("&gid=");
        builder.append(gid);
        return builder.toString();
    }

    /**
     * Listens for the com.mobile.btyouxi.ProgressBroadcastReceiver action. Its intents carry url,
     * nextUrl, isFinished and updataSize, as read in SingProgressBroadcastReceiver.
     */
    private void registerBroadcast() {
        singProgressBroadcastReceiver = new SingProgressBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mobile.btyouxi.ProgressBroadcastReceiver");
        registerReceiver(singProgressBroadcastReceiver, filter);
    }


    /**
     * Login callbacks handed to TencentManager. The picture and name callbacks only defer to the
     * base class. Completion posts the token, expiry, openId, nickname and image URL as a
     * DownLoadDetailRequestQQLogin event.
     */
    CompleteLoginListener listener = new CompleteLoginListener() {
        @Override
        public void loginHeadPic(Bitmap bitmap) {
            super.loginHeadPic(bitmap);
        }

        @Override
        public void loginName(String name) {
            super.loginName(name);
        }

        @Override
        public void loginComplete(String token, String expires, String openId, String nickName, String imageUrl) {
            super.loginComplete(token, expires, openId, nickName, imageUrl);
            EventBus.getDefault().post(new DownLoadDetailRequestQQLogin(token, expires, openId, nickName, imageUrl));
        }
    };

    @Override
    public void clickLoad(String url, String name, String imageUrl, String gameId, int status) {

    }

    /**
     * Pause from a guess-you-love row. It calls TaskManage.loadNext and rebuilds this game's own
     * button. It then pauses the row's task with status 1, using the same memory-then-database
     * lookup, and posts a status change.
     */
    @Override
    public void clickPause(String url) {
        TaskManage taskManage = TaskManage.getInstance(DownLoadDetailActivity.this);
        taskManage.loadNext();
        setLoadStatus(gameDetail.getDownurl());
        DownLoadTask task = taskManage.getTask(url);
        if (task == null) {
            task = taskManage.getTaskFromDB(url);
            if (task == null) {
                Toast.makeText(this, getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        task.loadPause(1);
        EventBus.getDefault().post(new DownLoadStatusChange(url));
    }

    /**
     * Opens the app when its package is installed; otherwise runs the md5-checked install of the
     * file in the download folder. The package is taken from pack, or read from the APK file when
     * pack is empty.
     */
    @Override
    public void clickInstall(String url, String gameId, String pack) {
        String packName = null;
        if (TextUtils.isEmpty(pack)) {
            String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url);
            packName = Tools.getPackName(DownLoadDetailActivity.this, fileNamePath);
        } else {
            packName = pack;
        }
        if (Tools.isAppInstalled(this, packName)) {
            Tools.openApp(packName, this);
        } else {
            install(Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url), gameId);
        }

    }

    /**
     * Resumes the row's task with the given status. It uses the same memory-then-database lookup
     * and the same redownload toast when neither source has the task.
     */
    @Override
    public void clickContinus(String url, int status) {

        TaskManage taskManage = TaskManage.getInstance(DownLoadDetailActivity.this);
        DownLoadTask task = taskManage.getTask(url);
        if (task == null) {
            task = taskManage.getTaskFromDB(url);
            if (task == null) {
                Toast.makeText(this, getResources().getString(R.string.redownload_tip), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        task.loadContinus(status);
        EventBus.getDefault().post(new DownLoadStatusChange(url));

    }

    @Override
    public void back() {

    }

    @Override
    public void previous() {

    }

    /**
     * Runs on ThreadManage's executor. It opens the download URL with a GET to read its length,
     * then reports back through handler as what 1 (200 reply, length set), 2 (any other reply
     * code) or 3 (exception).
     */
    class MeasureFileLength implements Runnable {

        private DownLoadFileInfo fileInfo;

        public MeasureFileLength(DownLoadFileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            // Every attempt, retries included, is counted here. A failure is counted only while a
            // network is connected, so errors while offline are not recorded as failed requests.
            PostRequestFailedNumSp.getInstance(DownLoadDetailActivity.this).putRequestNum();
            try {
                URL uri = new URL(fileInfo.getUrl());
                HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
                // Only the read timeout is set, to 3000 ms; the connect timeout is left at the
                // connection's default.
                connection.setReadTimeout(3000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == 200) {
                    long length = connection.getContentLength();
                    msg.what = 1;
                    fileInfo.setFileLenth(length);
                    msg.obj = fileInfo;
                    handler.sendMessage(msg);
                    // The length is kept for this page's percentages only when the measured URL
                    // belongs to the game on screen.
                    if (fileInfo.getUrl().equals(gameDetail.getDownurl())) {
                        fileLength = length;
                    }
                } else {
                    msg.what = 2;
                    msg.obj = fileInfo;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                if (HttpTools.isNetworkConnected(DownLoadDetailActivity.this)) {
                    PostRequestFailedNumSp.getInstance(DownLoadDetailActivity.this).putRequestFailedNum();
                }
                msg.what = 3;
                msg.obj = fileInfo;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Applies a MeasureFileLength result on the main thread; msg.obj is always the
     * DownLoadFileInfo that was measured.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownLoadFileInfo fileInfo = (DownLoadFileInfo) msg.obj;
            if (msg.what == 1) {
                // Length known: the download is recorded with ref and the length saved. The badge
                // and buttons refresh through events. DownLoadService then starts with the URL,
                // name, length, image and the status chosen at click time.
                recordLoadNum(fileInfo.getGid(), ref);
                dao.fileUpdata(fileInfo.getUrl(), fileInfo.getFileLenth());
                int count = dao.fileSizeQuery();
                EventBus.getDefault().post(new LoadNum("" + count));
                EventBus.getDefault().post(new DownLoadStatusChange(fileInfo.getUrl()));
                Intent intent = new Intent(DownLoadDetailActivity.this, DownLoadService.class);
                intent.setAction("action_download");
                intent.putExtra("url", fileInfo.getUrl());
                intent.putExtra("name", fileInfo.getName());
                intent.putExtra("fileLength", fileInfo.getFileLenth());
                intent.putExtra("imageUrl", fileInfo.getImageUrl());
                intent.putExtra("status", fileInfo.getStatus());
                startService(intent);
            } else if (msg.what == 2) {
                // Any non-200 reply drops the record. If it belongs to this game, the button
                // returns to the download offer before the no-source toast.
                dao.fileDelete(fileInfo.getUrl());
                if (fileInfo.getUrl().equals(gameDetail.getDownurl())) {
                    loadStatus = UNLOAD;
                    setLoadStatus(gameDetail.getDownurl());
                }
                showToast(getResources().getString(R.string.load_no_source));
            } else if (msg.what == 3) {
                // Retry count for exceptions. With a count starting at 0, failures one to three
                // queue a fresh attempt, and the fourth deletes the record and shows the failure
                // toast.
                fileInfo.connectCount++;
                if (fileInfo.connectCount > 3) {
                    dao.fileDelete(fileInfo.getUrl());
                    if (fileInfo.getUrl().equals(gameDetail.getDownurl())) {
                        loadStatus = UNLOAD;
                        setLoadStatus(gameDetail.getDownurl());
                    }
                    showToast(getResources().getString(R.string.fail_request));
                } else {
                    ThreadManage.executorService.execute(new MeasureFileLength(fileInfo));
                }
            }
        }
    };

    private void loadNext(String url) {

    }

    /**
     * Total size in bytes of the shown game's file. setLoadStatus and MeasureFileLength write it;
     * onClick and the receiver read it. While it is 0, every percentage is skipped.
     */
    private long fileLength;


    @Override
    public void onResume() {
        super.onResume();
        // Reports the page start to StatSDKService. onPause makes the matching call, so each visit
        // is recorded as a start and stop pair.
        StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
    }

    /**
     * Switches between the loading animation and the content area. Hiding it also hands the GIF
     * view to recycleLoadView.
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
    public void gameDetailAttachFinish() {
        // Called by the detail fragment once it attaches. parsingJson creates the fragments only
        // after gameDetail is set, so the fragment receives the loaded detail.
        if (gameDetailFagment != null) {
            gameDetailFagment.setData(gameDetail);
        }
    }

    @Override
    public void gameRecommendedAttachFinish() {
        if (gameRecommendedFragment != null) {
            gameRecommendedFragment.setData(gameDetail);
        }
    }

    /**
     * Needs a loaded detail with a game name; otherwise it shows a toast and returns with the
     * report dialog still open.
     */
    @Override
    public void submitReport(CharSequence checkText, String qq) {
        if (gameDetail == null || TextUtils.isEmpty(gameDetail.getGame())) {
            showToast("游戏信息获取不全，提交失败");
            return;
        }
        if (reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        // Body fields: the chosen reason, the optional QQ value, the game id, the optional login
        // token, the network type and device details.
        Map<String, String> map = new HashMap<>();
        map.put("report_reason", checkText + "");
        if (!TextUtils.isEmpty(qq)) {
            map.put("qq", qq);
        }
        map.put("gameId", gameDetail.getGid());
        String secureCode = SharePreferenceUtils.getString("secureCode", null, this, "login");
        if (!TextUtils.isEmpty(secureCode)) {
            map.put("userInfo", secureCode);
        }
        map.put("netStatus", Tools.getNetType(this));
        map.put("mobileInfo", Tools.getMobileInfo());

        LinkedHashMap<String, String> linkMap = new LinkedHashMap<>();
        linkMap.put("m", "api");
        linkMap.put("c", "game");
        linkMap.put("a", "postreport");
        linkMap.put("urlCode", "1041");
        // The URL is built before the body fields join linkMap, so it carries only the routing
        // parameters. The sign computed next covers routing and body together. HttpTools.appendUrl
        // adds that sign to the URL, and the body is sent as a POST.
        String url = HttpTools.jointUrl("https://api.game-portal.example/index.php?", linkMap);
        linkMap.putAll(map);
        String sign = HttpTools.getMD5(linkMap);
        String httpUrl = HttpTools.appendUrl(url, sign);
        Log.i("ceshi", "举报上传地址: " + httpUrl);
        showDialog();
        requestPostMap(httpUrl, POST_REPORT_TAG, map);
    }


    public void onEventMainThread(AppInstall appInstall) {
        // Any AppInstall event switches the label to open. The game is recorded in the installed
        // table, and an InstalledInfo is posted, only when dao has no entry yet for packageName.
        tv_load.setText("打开");
        if (!dao.loadInstallGame(packageName)) {
            dao.InstallInsert(packageName);
            InstalledInfo installedInfo = new InstalledInfo();
            installedInfo.setUrl(gameDetail.getDownurl());
            installedInfo.setPackageName(packageName);
            EventBus.getDefault().post(installedInfo);
        }
    }


    /**
     * Receives progress broadcasts for every download. isFinished selects progress (0, also the
     * default when missing), finished (1) or failed (2). This game's button changes only when url,
     * or nextUrl on finish, equals its download URL.
     */
    public class SingProgressBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String url = intent.getStringExtra("url");
                String nextUrl = intent.getStringExtra("nextUrl");
                if (intent.getIntExtra("isFinished", 0) == 0) {
                    if (url.equals(gameDetail.getDownurl())) {
                        long updataSize = intent.getLongExtra("updataSize", 0);
                        // The percent label is left alone while the button is in a failed, paused
                        // or not-started state, so a late broadcast cannot overwrite those labels;
                        // the bar still moves. Example: 3,000,000 of 12,000,000 bytes sets the bar
                        // to 25.
                        if (loadStatus != LOADFAILED && loadStatus != LOADPAUSE && loadStatus != UNLOAD) {
                            if (fileLength != 0) {
                                double percentage = Tools.getFloat2((updataSize * 100.0f / fileLength));
                                tv_load.setText(percentage + "%");
                            }
                        }
                        if (fileLength != 0) {
                            progressBar.setProgress((int) (updataSize * 100 / fileLength));
                        }
                    }
                } else if (intent.getIntExtra("isFinished", 0) == 1) {
                    // 下载完成
                    if (url.equals(gameDetail.getDownurl())) {
                        progressBar.setVisibility(View.GONE);
                        // needinstall "1" shows the run label and "2" the install label. Any other
                        // value keeps the old label, while loadStatus still becomes LOADED.
                        if (gameDetail.getNeedinstall().equals("1")) {
                            tv_load.setText(getResources().getString(R.string.run_game));
                        } else if (gameDetail.getNeedinstall().equals("2")) {
                            tv_load.setText("安装");
                        }
                        loadStatus = DownLoadDetailActivity.this.LOADED;
                    }
                    // When nextUrl equals this game's URL, the whole button is rebuilt from its
                    // database record.
                    if (!TextUtils.isEmpty(nextUrl) && nextUrl.equals(gameDetail.getDownurl())) {
                        DownLoadDetailActivity.this.setLoadStatus(gameDetail.getDownurl());
                    }
                    EventBus.getDefault().post(new DownLoadStatusChange(url));

                } else if (intent.getIntExtra("isFinished", 0) == 2) {
                    if (url.equals(gameDetail.getDownurl())) {
                        tv_load.setText("继续下载");
                        loadStatus = LOADFAILED;
                    }
                    // The low-space toast is checked for any failed download, not only this
                    // game's, and shows whenever Tools.getInternalAvailableSpace returns under
                    // 500.
                    if (Tools.getInternalAvailableSpace() < 500) {
                        showToast("您手机的存储空间已满，请及时清理！");
                    }
                    EventBus.getDefault().post(new DownLoadStatusChange(url));
                }
            }
        }
    }
}
