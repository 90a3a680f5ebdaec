/*
 * Hosts the app's main screen: a radio group swaps three fragments in one frame, and the activity
 * drives login, version checks, usage reporting and installing downloaded game packages. Network
 * calls go out through inherited request helpers with a tag string, and their replies come back to
 * requestSuccess or requestFailed, which branch on that tag. Login arrives from a QQ callback,
 * from a WeChat EventBus event, or from the bound CheckLoginService. Install requests arrive as an
 * EventBus InstallInfo or an AUTO_INSTALL_APP broadcast, then pass through an MD5 check with the
 * server before the system installer opens. The fields installPath, apkCode, headUrl and
 * ucenterUrl carry state from a request to its reply.
 */
package com.mobile.btyouxi.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.lody.virtual.client.env.VirtualRuntime;
import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.DownLoadDetailRequestQQLogin;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.FirstLogin;
import com.mobile.btyouxi.bean.FoldRedPacketMoney;
import com.mobile.btyouxi.bean.InstallInfo;
import com.mobile.btyouxi.bean.InstalledInfo;
import com.mobile.btyouxi.bean.LoadFinishGameInfo;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.bean.QQLoginFromService;
import com.mobile.btyouxi.bean.UpdataVersionInfo;
import com.mobile.btyouxi.bean.WXLoginFromService;
import com.mobile.btyouxi.bean.WXUserInfo;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.PostRequestFailedNumSp;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.CustomDialog;
import com.mobile.btyouxi.dialog.TipDialog;
import com.mobile.btyouxi.dialog.VersionUpdataDialog;
import com.mobile.btyouxi.fragment.BaseFragment;
import com.mobile.btyouxi.fragment.ClassificationFragment;
import com.mobile.btyouxi.fragment.HomePageFragment;
import com.mobile.btyouxi.fragment.HotestFragment;
import com.mobile.btyouxi.fragment.MyselfFragment;
import com.mobile.btyouxi.fragment.PlayGameFragment;
import com.mobile.btyouxi.fragment.RecommendedGameFragment;
import com.mobile.btyouxi.fragment.ToolFragment;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.CompleteLoginListener;
import com.mobile.btyouxi.interfaces.GetTokenListener;
import com.mobile.btyouxi.service.CheckLoginService;
import com.mobile.btyouxi.tencent.TencentManager;
import com.mobile.btyouxi.tools.SystemBarTintManager;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.tools.UpdataController;
import com.mobile.btyouxi.view.NormalDialog;
import com.mobile.btyouxi.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTokenListener lets other code ask for the version check and the service bind to run again
 * through updataToken. requestGet, requestPostMap, showDialog, dismissDialog and showToast are
 * inherited, not defined here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, GetTokenListener
{
    /**
     * Broadcast action that AutoInstallApp listens for. The sender supplies the extras "url",
     * "gid" and "needInstall"; "url" must match a stored download record.
     */
    public static final String AUTO_INSTALL_APP = "AUTO_INSTALL_APP";
    private ImageLoader imageLoader;
    private RecommendedGameFragment selectFragment;
    private ToolFragment toolFragment;
    private List<BaseFragment> fragmentList;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyselfFragment myselfFragment;
    private RadioGroup rg_home;
    private FrameLayout fl_homepage;
    private HomePageFragment homePageFragment;
    private PlayGameFragment playGameFragment;
    private HotestFragment hotestFragment;
    private ClassificationFragment classificationFragment;
    /**
     * Id of the tab most recently chosen in the radio listener. setUpCurrentChech restores from
     * it, but only for the play and find tabs.
     */
    private int currentRadioButton;
    private TextView tv_search, tv_money;
    private int versionCode;
    private String versionName;
    private View title_bar;
    private UpdataController updataController;
    private VersionUpdataDialog versionUpdataDialog;
    public RadioButton rb_play_game, rb_find_game, rb_myself;
    private ImageView redIv;
    public ImageView detailIv;
    public ImageView detailCloseIv;
    public ImageView mengcengIv;
    public ImageView mengcengIv2;
    public ImageView mengcengIv3;
    public ImageView knowIv;
    /**
     * Refreshed from the "gameDelete" preferences each time an InstalledInfo event is handled.
     */
    private boolean isDelete;
    private SQLiteDao dao;
    private GetTokenListener getTokenListener;

    /**
     * Each request passes one of these tags, and the reply handlers compare against it with
     * equals. The values must stay distinct, or two replies would fall into the same branch.
     */
    public final String REQUEST_USER_INFO = "MainActivity_user_info";
    public final String REQUEST_FIRST_LOGIN_QQ = "MainActivity_first_login_qq";
    public final String REQUEST_FIRST_LOGIN_WX = "MainActivity_first_login_wx";
    public final String REQUEST_VERSION_INFO = "MainActivity_version_info";
    public final String REQUEST_CHECK_APKMD5_TAG = "MainActivity_check_apk";
    private AppReceiver appReceiver;
    /**
     * Set by install() before the MD5 request goes out, and read when the REQUEST_CHECK_APKMD5_TAG
     * reply arrives. A second install() before that reply overwrites both this field and apkCode.
     */
    private String installPath;
    public static final String LOGIN_INFO = "login_info";
    /**
     * Request code compared in onActivityResult. That branch is taken only when the result code is
     * also 101.
     */
    public static final int WX_login = 100;
    private RelativeLayout rl_login_info;
    private TextView tv_count;
    private TextView tv_invite_num;
    private String headUrl;
    public TencentManager tencentManager;
    /**
     * Upper-cased MD5 of the local package, written on install()'s worker thread. It is compared
     * to the server's "md5" with a case-sensitive equals, so a lowercase server value never
     * matches.
     */
    private String apkCode;
    private boolean isLogin = false;
    public final String REQUEST_SEND_ERROR = "MainActivity_send_error";
    public final String REQUEST_DOWNLOAD_NUM = "MainActivity_post_download_num";
    public final String REQUEST_RECORD_LAUNCH = "MainActivity_post_record_launch";
    public final String REQUEST_RECORD_GAME_LAUNCH = "MainActivity_post_record_game_launch";
    private CheckLoginService myService;
    private ImageView iv_head;
    private RelativeLayout rl_download;
    /**
     * User-center page address. It is filled by a login reply or by the login service callbacks,
     * and passed on to MyselfFragment and to UserInfoActivity.
     */
    private String ucenterUrl;
    private boolean selectMySelfRadio = false;
    private TipDialog tipDialog;
    private LinearLayout ll_login_show;
    private Handler handler1 = new Handler();

    SystemBarTintManager tintManager;// 设置状态栏的工具类

    // 设置状态栏透明
    private void setTranslucentStatus(boolean on) {
        // Changes only the translucent-status bit. OR-ing the mask turns it on, and AND-ing with
        // its complement turns it off, so the window's other flags stay as they were.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be inflated before findView, and findView loads
        // Constants.isFirstInPalyGame, which registerListener reads. tencentManager must exist
        // before registerListener, because checking the first tab fires the listener at once and
        // adds a fragment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tintManager = new SystemBarTintManager(this);
        dao = SQLiteDao.getInstance(this);
        EventBus.getDefault().register(this);
        versionCode = Tools.getAppVersionCode(this);
        versionName = Tools.getAppVersionName(this);
        // Passes the channel and the app's version name to the statistics SDK before any screen is
        // shown.
        StatSDKService.setAppChannel(this, "bt_box", true,"YOUR_BAIDU_STAT_APP_KEY");
        StatSDKService.setAppVersionName(versionName,"YOUR_BAIDU_STAT_APP_KEY");
        tencentManager = new TencentManager(this);
        findView();
        registerListener();
        registerBroadCast();
        // Runs on every creation of the activity: crash upload, version check, service bind, the
        // failed-request report and the launch record.
        sendErrorLog();
        checkVersion();
        bindCheckLoginService();
        checkRequestNum();
        recordLaunch();
    }

    /**
     * Records an app start for this device. The URL holds only m/c/a, but the signature is
     * computed after device_id has been merged into the same map, so it covers both the query and
     * the POST body. Both reply handlers leave this tag's branch empty.
     */
    private void recordLaunch() {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", Tools.getDeviceId(this));
        LinkedHashMap<String, String> linkMap = new LinkedHashMap<>();
        linkMap.put("m", "api");
        linkMap.put("c", "client");
        linkMap.put("a", "rcdappstart");
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", linkMap);
        // putAll must come after jointUrl. Otherwise device_id would also be written into the
        // query string, while the body map already carries it.
        linkMap.putAll(map);
        String sign = HttpTools.getMD5(linkMap);
        String httpUrl = HttpTools.appendUrl(url, sign);
        requestPostMap(httpUrl, REQUEST_RECORD_LAUNCH, map);
    }

    /**
     * Reports the stored request totals only when the failed count exceeds 20, so 20 sends nothing
     * and 21 sends both counts. The reply uses the REQUEST_DOWNLOAD_NUM tag, and on resultCode 100
     * requestSuccess clears the counters, which restarts the count.
     */
    private void checkRequestNum() {// 计算统计失败的接口
        int requestFailedNum = PostRequestFailedNumSp.getInstance(this).getRequestFailedNum();
        if (requestFailedNum > 20) {
            Map<String, String> map = new HashMap<>();
            map.put("requestNum", PostRequestFailedNumSp.getInstance(this).getRequestNum() + "");
            map.put("requestFailedNum", PostRequestFailedNumSp.getInstance(this).getRequestFailedNum() + "");
            LinkedHashMap<String, String> linkMap = new LinkedHashMap<>();
            linkMap.put("m", "api");
            linkMap.put("c", "requestlog");
            linkMap.put("a", "dopost");
            String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", linkMap);
            linkMap.putAll(map);
            String sign = HttpTools.getMD5(linkMap);
            String httpUrl = HttpTools.appendUrl(url, sign);
            requestPostMap(httpUrl, REQUEST_DOWNLOAD_NUM, map);
        }
    }

    /**
     * Walks the records returned by fileQuery(1). For each one whose needInstall is "1", it
     * resolves the package name from the APK saved under SAVE_DOWNLOAD_PATH and checks whether
     * that package is installed. getNeedInstall() is dereferenced directly, so every record needs
     * a non-null value.
     */
    private void checkLoadFinishedApp() {
        List<DownLoadFileInfo> files = dao.fileQuery(1);
        for (DownLoadFileInfo file : files) {
            if (file.getNeedInstall().equals("1")) {
                String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(file.getUrl());
                String packName = Tools.getPackName(this, fileNamePath);
                if (!Tools.hasInstall(packName)) {// 游戏还没有安装
                    InstallInfo info = new InstallInfo();
                    info.setUrl(file.getUrl());
                    info.setGid(file.getGid());
                    info.setPackageName(packName);
                    info.setNeedinstall(file.getNeedInstall());
                }
            }
        }
    }

    /**
     * Reads the crash log from a fixed path. An IOException leaves content null, so neither a read
     * failure nor an empty file sends anything. The file is deleted only in the success branch for
     * REQUEST_SEND_ERROR, so a failed upload is retried on the next launch.
     */
    private void sendErrorLog() {
        String content = null;
        try {
            content = Tools.readFile("/sdcard/crash/crash.log");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(content)) {
            Map<String, String> map = new HashMap<>();
            // When the virtual runtime reports an initial package name, it is appended to the log
            // text so the report names the crashed game's package.
            if (!TextUtils.isEmpty(VirtualRuntime.getInitialPackageName())) {
                map.put("logs", content + "     崩溃游戏包名：" + VirtualRuntime.getInitialPackageName());
            } else {
                map.put("logs", content);
            }
            requestPostMap("http://api1.gamebox.example/index.php?m=api&c=public&a=addAndroidErr", REQUEST_SEND_ERROR, map);
        }
    }

    private void registerBroadCast() {// 下载完成，注册广播
        appReceiver = new AppReceiver();
        IntentFilter packageFilter = new IntentFilter();
        // PACKAGE_ADDED intents carry a "package:" data URI. Without addDataScheme the filter
        // would not match them.
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addDataScheme("package");
        registerReceiver(appReceiver, packageFilter);

        autoInstallApp = new AutoInstallApp();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AUTO_INSTALL_APP);
        registerReceiver(autoInstallApp, filter);
    }

    private AutoInstallApp autoInstallApp;

    /**
     * Installs or opens a downloaded game on request. It returns early when the url extra is
     * empty, or when no stored download has exactly that url. Otherwise it resolves the package
     * name from the saved APK, opens the app if the package is installed, and otherwise hands the
     * file path and gid to install().
     */
    public class AutoInstallApp extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String url = intent.getStringExtra("url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                DownLoadFileInfo downLoadFile = dao.fileQuery(url);
                if (downLoadFile == null || !url.equals(downLoadFile.getUrl())) {
                    return;
                }
                String gid = intent.getStringExtra("gid");
                intent.getStringExtra("name");
                String needInstall = intent.getStringExtra("needInstall");
                InstallInfo info = new InstallInfo();
                info.setUrl(url);
                info.setGid(gid);
                info.setNeedinstall(needInstall);
                String packName;
                if (TextUtils.isEmpty(info.getPackageName())) {
                    String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(info.getUrl());
                    packName = Tools.getPackName(MainActivity.this, fileNamePath);
                } else {
                    packName = info.getPackageName();
                }
                if (Tools.isAppInstalled(MainActivity.this, packName)) {
                    Tools.openApp(packName, MainActivity.this);
                } else {
                    MainActivity.this.install(Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(info.getUrl()), info.getGid());
                }
            }

        }

    }

    /**
     * Unlike the POST helpers, this computes the signature over m, c, a, channel and urlCode, adds
     * it as "sign", and sends everything in the query string of a GET. The channel is null when
     * the manifest meta-data is missing.
     */
    private void checkVersion() {// 判断版本号
        String channel = getChannelName(this);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "checkversion");
        map.put("a", "check");
        map.put("channel", channel);
        map.put("urlCode", "1016");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", map);
        requestGet(url, REQUEST_VERSION_INFO);
    }

    private void showLoginInfo(boolean login) {
        rl_login_info.setVisibility(login ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the login service's answer. A WeChat or QQ account stores its avatar and
     * user-center address and shows its balance, while checkIsLogin only toggles the login info
     * panel.
     */
    private CheckLoginService.ResponseLoginListener myListener = new CheckLoginService.ResponseLoginListener() {
        @Override
        public void responseWX(WXLoginFromService info) {
            headUrl = info.getPhoto();
            ucenterUrl = info.getUcenterUrl();
            showPersonInfo(info.getMoney());
        }

        @Override
        public void responseQQ(QQLoginFromService qqInfo) {
            headUrl = qqInfo.getPhoto();
            ucenterUrl = qqInfo.getUcenterUrl();
            showPersonInfo(qqInfo.getMoney());
        }

        @Override
        public void checkIsLogin(boolean login) {
            showLoginInfo(login);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is CheckLoginService's own CheckLoginBind, which holds
            // only while the service runs in this process. The status query is issued as soon as
            // the connection is made.
            myService = ((CheckLoginService.CheckLoginBind) service).getService();
            myService.isLogin(myListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Called from onCreate and again from updataToken, each time with the same connection object.
     * onDestroy undoes it with a single unbindService.
     */
    private void bindCheckLoginService() {
        Intent intent = new Intent(this, CheckLoginService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Sends the QQ login result to the sign-in endpoint over HTTPS, with the same signing scheme
     * as recordLaunch. headUrl is set before the request, so a successful reply can hand the
     * avatar to the home fragment.
     */
    public void postQQInfo(String token, String expires, String openId, String nickName, String imageUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);// token
        map.put("expires", expires);
        map.put("thecode", openId); // openid
        map.put("regfrom", "qq");
        map.put("nickname", nickName);// 昵称
        map.put("photo", imageUrl);// 头像
        map.put("deviceid", Tools.getDeviceId(
                getApplicationContext()));// 设备id
        headUrl = imageUrl;
        LinkedHashMap<String, String> linkMap = new LinkedHashMap<>();
        linkMap.put("m", "api");
        linkMap.put("c", "user");
        linkMap.put("a", "btgsigin");
        linkMap.put("urlCode", "1001");
        String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", linkMap);
        linkMap.putAll(map);
        String sign = HttpTools.getMD5(linkMap);
        String httpUrl = HttpTools.appendUrl(url, sign);
        Log.i("ceshi", "登录提交地址: " + httpUrl);
        showDialog();
        requestPostMap(httpUrl, REQUEST_FIRST_LOGIN_QQ, map);
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        // The progress dialog from showDialog is closed first, whatever the tag. The outer catch
        // means a malformed reply is only printed and leaves no state changed.
        dismissDialog();
        Gson gson = new Gson();
        try {
            if (success.getTag().equals(REQUEST_USER_INFO)) {// 微信请求用户信息返回
                WXUserInfo info = gson.fromJson(success.getStringJson(), WXUserInfo.class);
            } else if (success.getTag().equals(REQUEST_FIRST_LOGIN_QQ)
                    || success.getTag().equals(REQUEST_FIRST_LOGIN_WX)) {// 登录返回信息
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                // A resultCode of 100 means success. resultData is stored in the page cache under
                // LOGIN_INFO, with an update when an entry exists and an insert otherwise.
                // secureCode, ucenterUrl and the user id are also saved to preferences.
                if (obj.getInt("resultCode") == 100) {
                    JSONObject data = obj.getJSONObject("resultData");
                    if (data != null) {
                        if (dao.pageCacheQuery(LOGIN_INFO) != null) {
                            dao.pageCacheUpdata(new PageCache(LOGIN_INFO, obj.getJSONObject("resultData").toString()));
                        } else {
                            dao.pageCacheInsert(new PageCache(LOGIN_INFO, obj.getJSONObject("resultData").toString()));
                        }
                        FirstLogin loginInfo = gson.fromJson(data.toString(), FirstLogin.class);
                        SharePreferenceUtils.putString("secureCode", loginInfo.getSecureCode(), this, "login");
                        SharePreferenceUtils.putString("ucenterUrl", loginInfo.getUcenterUrl(), this, "login");
                        SharePreferenceUtils.putReadString("useCode", loginInfo.getUserInfo().getUid(), this, "code");
                        ucenterUrl = loginInfo.getUcenterUrl();
                        if (homePageFragment != null) {
                            homePageFragment.setHeadView(headUrl);
                        }
                        isToMyselfFragment(loginInfo.getUcenterUrl());
                    }
                } else {
                    // Any other code clears the "login" preferences, so clickLogin() reads false
                    // afterwards.
                    SharePreferenceUtils.clear(getApplicationContext(), "login");
                    showToast(getResources().getString(R.string.fail_login));
                }
            } else if (success.getTag().equals(REQUEST_VERSION_INFO)) {//获取版本信息
                try {
                    JSONObject obj = new JSONObject(success.getStringJson());
                    if (obj.getInt("resultCode") == 100) {
                        parsingUpdataJson(obj.getJSONObject("resultData").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (success.getTag().equals(REQUEST_CHECK_APKMD5_TAG)) {//校验安装包md5
                String str = success.getStringJson();
                try {
                    JSONObject obj = new JSONObject(str);
                    // The server decides whether the MD5 is checked at all. If isChkmd5 is false,
                    // the installer opens without comparing. If it is true, an empty apkCode or a
                    // mismatch only shows a toast, and nothing is installed.
                    if (obj.getInt("resultCode") == 100) {
                        JSONObject resultData = obj.getJSONObject("resultData");
                        String code = resultData.getString("md5");
                        boolean check = resultData.getBoolean("isChkmd5");
                        if (check) {
                            if (!TextUtils.isEmpty(apkCode)) {
                                if (code.equals(apkCode)) {
                                    // Opens the system package installer on the file saved in
                                    // installPath by install().
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
                                    intent.setFlags(268435456);
                                    startActivity(intent);
                                } else {
                                    showToast("文件校验失败");
                                }

                            } else {
                                showToast("文件解析错误,可删除重新下载");
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
                            intent.setFlags(268435456);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (success.getTag().equals(REQUEST_SEND_ERROR)) {
                // The upload succeeded, so the crash log is removed to keep it from being sent
                // again on the next launch.
                File file = new File("/sdcard/crash/crash.log");
                if (file.exists()) {
                    file.delete();
                }
            } else if (success.getTag().equals(REQUEST_DOWNLOAD_NUM)) {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                if (obj.getInt("resultCode") == 100) {
                    PostRequestFailedNumSp.getInstance(this).clear();
                }
            } else if (success.getTag().equals(REQUEST_RECORD_LAUNCH)) {

            } else if (success.getTag().equals(REQUEST_RECORD_GAME_LAUNCH)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the new address only into a MyselfFragment that already exists. If the tab has not
     * been opened yet, the fragment gets its address when it is first created.
     */
    private void isToMyselfFragment(String ucenterUrl) {
        if (myselfFragment != null) {
            myselfFragment.setUrl(ucenterUrl);
        }
    }

    /**
     * Appends the unit string to the balance. For example, "12.5" shows as "12.5" plus the unit,
     * and a null or empty value shows as "0.0" plus the unit.
     */
    private void showPersonInfo(String money) {
        if (!TextUtils.isEmpty(money)) {
            tv_money.setText(money + getResources().getString(R.string.unit));
        } else {
            tv_money.setText("0.0" + getResources().getString(R.string.unit));
        }
    }

    /**
     * Shows the update dialog only when the server's versioncode is strictly greater than the
     * installed one. For example, local 15 and server 16 shows it, while 16 and 16 does not. The
     * text and the forced-update flag are set after show().
     */
    private void parsingUpdataJson(String content) {
        Gson gson = new Gson();
        UpdataVersionInfo info = gson.fromJson(content, UpdataVersionInfo.class);
        if (info.getVersioncode() > versionCode) {
            versionUpdataDialog = new VersionUpdataDialog(this, info.getDownurl());
            versionUpdataDialog.show();
            versionUpdataDialog.setVersionInfo(info.getDescription()).setNeedUpdata(info.isNeedupdate());
        }
    }

    /**
     * A failed login clears the login preferences, just as a non-100 reply does.
     * super.requestFailed runs for every tag, after the branch for that tag.
     */
    @Override
    public void requestFailed(OkhttpFailure failure) {
        dismissDialog();
        if (failure.tag.equals(REQUEST_CHECK_APKMD5_TAG)) {
            showToast("网络请求失败");
        } else if (failure.tag.equals(REQUEST_SEND_ERROR)) {
            Log.i("ceshi", "错误日志上传失败: ");
        } else if (failure.tag.equals(REQUEST_FIRST_LOGIN_QQ) || failure.tag.equals(REQUEST_FIRST_LOGIN_WX)) {
            SharePreferenceUtils.clear(getApplicationContext(), "login");
            showToast(getResources().getString(R.string.fail_login));
        } else if (failure.tag.equals(REQUEST_DOWNLOAD_NUM)) {

        } else if (failure.tag.equals(REQUEST_RECORD_LAUNCH)) {

        } else if (failure.tag.equals(REQUEST_RECORD_GAME_LAUNCH)) {
        }
        super.requestFailed(failure);
    }

    private void registerListener() {
        rl_login_info.setOnClickListener(this);
        rg_home.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change opens a new transaction, hides every fragment already added,
                // then either shows the target or adds it to fl_homepage, and commits. Fragments
                // are created lazily on their first selection and reused after that.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.rb_play_game:
                        tintManager.setStatusBarAlpha(0f);
                        currentRadioButton = R.id.rb_play_game;
                        if (playGameFragment == null) {
                            playGameFragment = PlayGameFragment.newInstance();
                        }
                        hideAllFragment(ft);
                        if (playGameFragment.isAdded()) {
                            ft.show(playGameFragment).commit();
                        } else {
                            ft.add(R.id.fl_homepage, playGameFragment).show(playGameFragment).commit();
                        }
                        // Switching to the play tab clears the new-game marker that an
                        // InstalledInfo event makes visible.
                        redIv.setVisibility(View.GONE);
                        break;
                    case R.id.rb_find_game:
                        tintManager.setStatusBarAlpha(0f);
                        currentRadioButton = R.id.rb_find_game;
                        if (homePageFragment == null) {
                            // The home fragment takes the headUrl known at the moment it is
                            // created. Later avatar changes reach it through setHeadView.
                            homePageFragment = HomePageFragment.newInstance(headUrl);
                            homePageFragment.setCallBackListener(callBackListener);
                        }
                        hideAllFragment(ft);
                        if (homePageFragment.isAdded()) {
                            ft.show(homePageFragment).commit();
                        } else {
                            ft.add(R.id.fl_homepage, homePageFragment).show(homePageFragment).commit();
                        }
                        break;
                    case R.id.rb_myself:
                        // The myself tab turns on the translucent status bar and tinting, while
                        // the other two tabs only set the tint alpha to 0.
                        setTranslucentStatus(true);
                        tintManager.setStatusBarTintEnabled(true);
                        SharePreferenceUtils.getString("secureCode", null, MainActivity.this, "login");
                        String mySelfFragmentAddress;
                        // The user-center address is used only when the stored login flag is true
                        // and ucenterUrl is known. In every other case the login page address is
                        // used and the login dialog appears. The address matters only when the
                        // fragment is first created.
                        if (clickLogin()) {
                            if (TextUtils.isEmpty(ucenterUrl)) {
                                mySelfFragmentAddress = "http://api1.gamebox.example/index.php?m=User&c=login&a=login";
                                showLoginDialog();
                            } else {
                                mySelfFragmentAddress = ucenterUrl;
                            }
                        } else {
                            showLoginDialog();
                            mySelfFragmentAddress = "http://api1.gamebox.example/index.php?m=User&c=login&a=login";
                        }
                        currentRadioButton = R.id.rb_myself;
                        if (myselfFragment == null) {
                            myselfFragment = MyselfFragment.newInstance(mySelfFragmentAddress);
                            myselfFragment.setQqLooginListener(new MyselfFragment.QQLooginListener() {
                                @Override
                                public void mySelfFragmentQQLogin() {
                                    tencentManager.login(listener);
                                }
                            });
                        }
                        hideAllFragment(ft);
                        if (myselfFragment.isAdded()) {
                            ft.show(myselfFragment).commit();
                        } else {
                            ft.add(R.id.fl_homepage, myselfFragment).show(myselfFragment).commit();
                        }
                        break;
                }
            }
        });
        // Checking a button here fires the listener at once, so the first fragment is added during
        // onCreate. The first-time flag picks the find tab, and otherwise the play tab is chosen.
        if (Constants.isFirstInPalyGame) {
            rb_find_game.setChecked(true);
        } else {
            rb_play_game.setChecked(true);
        }
    }

    /**
     * Checks the button saved in currentRadioButton again. The myself tab's id falls to default,
     * so nothing is checked for it.
     */
    private void setUpCurrentChech() {
        switch (currentRadioButton) {
            case R.id.rb_play_game:
                rb_play_game.setChecked(true);
                break;
            case R.id.rb_find_game:
                rb_find_game.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Skips any fragment that is null or not yet added, because hiding an unattached fragment in
     * the transaction would fail.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (homePageFragment != null && homePageFragment.isAdded()) {
            ft.hide(homePageFragment);
        }
        if (playGameFragment != null && playGameFragment.isAdded()) {
            ft.hide(playGameFragment);
        }
        if (myselfFragment != null && myselfFragment.isAdded()) {
            ft.hide(myselfFragment);
        }
    }

    private void findView() {
        fl_homepage = (FrameLayout) findViewById(R.id.fl_homepage);
        rb_play_game = (RadioButton) findViewById(R.id.rb_play_game);
        rb_find_game = (RadioButton) findViewById(R.id.rb_find_game);
        redIv = (ImageView) findViewById(R.id.iv_new_game);
        detailIv = (ImageView) findViewById(R.id.iv_detail);
        detailCloseIv = (ImageView) findViewById(R.id.iv_detail_close);
        mengcengIv = (ImageView) findViewById(R.id.iv_playgame_mengceng);
        mengcengIv2 = (ImageView) findViewById(R.id.iv_playgame_mengceng2);
        mengcengIv3 = (ImageView) findViewById(R.id.iv_playgame_mengceng3);
        // An empty listener still makes the overlay clickable, so it takes in touches that would
        // otherwise reach the views under it.
        mengcengIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        knowIv = (ImageView) findViewById(R.id.iv_i_konw);
        rb_myself = (RadioButton) findViewById(R.id.rb_myself);
        rg_home = (RadioGroup) findViewById(R.id.rg_home);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.main_vp);
        tv_money = (TextView) findViewById(R.id.tv_money);
        rl_login_info = (RelativeLayout) findViewById(R.id.rl_login_info);
        // Loads the first-show preference, which defaults to true, into a shared static that
        // registerListener reads right after this.
        Constants.isFirstInPalyGame = PreferencesUtils.getPreference(this, "isFirstPlaygame", "isFirstShow", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These request codes are passed to tencentManager so it can finish QQ login. The WX_login
        // branch reads data without a null check, so that path needs a result intent. super runs
        // for every code.
        if (requestCode == 11101 || requestCode == 10102 || requestCode == 10103 || requestCode == 10104) {
            tencentManager.onActivityTencentResult(requestCode, resultCode, data);
        } else if (requestCode == WX_login && resultCode == 101) {
            WXUserInfo wx_info = (WXUserInfo) data.getSerializableExtra("wx_info");
            if (wx_info != null) {
                if (homePageFragment != null) {
                    homePageFragment.setHeadView(wx_info.getHeadimgurl());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_login_info:
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("ucenterUrl", ucenterUrl);
                startActivity(intent);
                break;
        }
    }

    /**
     * The data string has the form "package:<name>", and "package:" is 8 characters long. The
     * length check needs at least one character after the prefix. The whole string, prefix
     * included, is posted as an AppInstall event.
     */
    public class AppReceiver extends BroadcastReceiver {
        private static final int PACKAGE_NAME_START_INDEX = 8;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String data = intent.getDataString();
                if (data != null && data.length() > PACKAGE_NAME_START_INDEX) {
                    EventBus.getDefault().post(new AppInstall(data));
                }
            }
        }
    }

    /**
     * QQ login callbacks. When login completes, the token, expiry, openid, nickname and avatar are
     * forwarded to postQQInfo for server sign-in.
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

        //QQ登录回调方法loginComplete 发起http请求
        @Override
        public void loginComplete(String token, String expires, String openId, String nickName, String imageUrl) {
            super.loginComplete(token, expires, openId, nickName, imageUrl);
            postQQInfo(token, expires, openId, nickName, imageUrl);
        }
    };

    /**
     * Its only use here is to post the refresh work in the InstalledInfo handler, so that work
     * runs after the current event dispatch returns.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The positive button opens WXEntryActivity for WeChat, and the negative button starts QQ
     * login. The WeChat result comes back as a WXUserInfo event, and the QQ result comes back
     * through listener.
     */
    private void showLoginDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setDialogTitle(getResources().getString(R.string.unlogin)).setPositiveBtn(null, getResources().getDrawable(R.drawable.weixin_login_bg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WXEntryActivity.class);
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
     * Ignores an event whose head image url is null. Otherwise it signs and posts the WeChat
     * credentials exactly as postQQInfo does, adding refresh_token, and tags the request
     * REQUEST_FIRST_LOGIN_WX.
     */
    public void onEventMainThread(WXUserInfo event) {
        if (event != null && event.getHeadimgurl() != null) {
            Map<String, String> map = new HashMap<>();
            map.put("token", event.getToken());// token
            map.put("refresh_token", event.getRefresh_token());
            map.put("thecode", event.getOpenid());
            map.put("regfrom", "wx");
            map.put("nickname", event.getNickname());// 微信昵称
            map.put("photo", event.getHeadimgurl());// 微信头像
            map.put("deviceid", Tools.getDeviceId(
                    getApplicationContext()));// 设备id
            headUrl = event.getHeadimgurl();
            LinkedHashMap<String, String> linkMap = new LinkedHashMap<>();
            linkMap.put("m", "api");
            linkMap.put("c", "user");
            linkMap.put("a", "btgsigin");
            linkMap.put("urlCode", "1001");
            String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", linkMap);
            linkMap.putAll(map);
            String sign = HttpTools.getMD5(linkMap);
            String httpUrl = HttpTools.appendUrl(url, sign);
            Log.i("ceshi", "微信上传地址: " + httpUrl);
            showDialog();
            requestPostMap(httpUrl, REQUEST_FIRST_LOGIN_WX, map);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a confirmation instead of leaving, and returning true consumes the key. The
        // first button only closes the dialog, and the second closes it and finishes the activity.
        // Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showFinishDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;

    /**
     * Ignores a null event or an empty amount, and appends a literal currency character instead of
     * the R.string.unit resource.
     */
    public void onEventMainThread(FoldRedPacketMoney foldRedPacketMoney) {
        if (foldRedPacketMoney != null && !TextUtils.isEmpty(foldRedPacketMoney.getMoney())) {
            tv_money.setText(foldRedPacketMoney.getMoney() + "元");
        }
    }

    /**
     * Stores the finished game in the database first, then posts the UI refresh. The refresh
     * reloads the play list and its images when that fragment exists, shows the new-game marker
     * and announces the download status change for that url.
     */
    public void onEventMainThread(final InstalledInfo info) {
        setSqlLoadFinishGameInfo(info.getUrl());
        handler.post(new Runnable() {
            @Override
            public void run() {
                isDelete = PreferencesUtils.getPreference(MainActivity.this, "gameDelete", "isDelete", false);
                if (playGameFragment != null) {
                    playGameFragment.getData(false, false, true);
                    playGameFragment.requestPhotoData();
                }
                redIv.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new DownLoadStatusChange(info.getUrl()));
            }
        });
    }

    public void onEventMainThread(DownLoadDetailRequestQQLogin downLoadDetailRequestLogin) {
        postQQInfo(downLoadDetailRequestLogin.getToken(), downLoadDetailRequestLogin.getExpires(), downLoadDetailRequestLogin.getOpenId(), downLoadDetailRequestLogin.getNickName(), downLoadDetailRequestLogin.getImageUrl());
    }

    public void onEventMainThread(InstallInfo info) {
        InstallApp(info);
    }

    /**
     * A missing file only shows a toast. Otherwise hashing runs on a new thread, so large packages
     * do not block the UI, and the server's MD5 is then requested by gid. The progress dialog
     * stays open until requestSuccess or requestFailed dismisses it.
     */
    private void install(String path, final String gamesId) {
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
                    apkCode = code.toUpperCase();
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("m", "api");
                    map.put("c", "game");
                    map.put("a", "getgamemd5code");
                    map.put("gid", gamesId);
                    map.put("urlCode", "1025");
                    String sign = HttpTools.getMD5(map);
                    map.put("sign", sign);
                    String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                    requestGet(url, REQUEST_CHECK_APKMD5_TAG);
                }
            }).start();
        }
    }

    /**
     * Requires a stored download record for url, because file is dereferenced without a check. The
     * finished-game row is keyed by package name, so it is updated when that package already has a
     * row and inserted otherwise.
     */
    private void setSqlLoadFinishGameInfo(String url) {
        String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url);
        String packName = Tools.getPackName(this, fileNamePath);
        DownLoadFileInfo file = dao.fileQuery(url);
        LoadFinishGameInfo info = new LoadFinishGameInfo(file.getName(), packName, url, file.getFileName(), file.getIconphoto(), file.getImageUrl(), file.getNeedInstall());
        if (dao.loadFinishGameQueryExist(packName)) {
            dao.loadFinishGameInfoUpdata(info);
        } else {
            dao.loadFinishGameInfoInsert(info);
        }
    }

    /**
     * Uses the event's package name when it has one, and otherwise reads it from the saved APK. An
     * installed package is opened, and anything else goes through install() with the same path and
     * gid.
     */
    private void InstallApp(InstallInfo info) {
        String packName;
        if (TextUtils.isEmpty(info.getPackageName())) {
            String fileNamePath = Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(info.getUrl());
            packName = Tools.getPackName(MainActivity.this, fileNamePath);
        } else {
            packName = info.getPackageName();
        }
        if (Tools.isAppInstalled(this, packName)) {
            Tools.openApp(packName, this);
        } else {
            install(Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(info.getUrl()), info.getGid());
        }
    }

    /**
     * Builds the same signed POST as recordLaunch but for a game start, adding the package name to
     * the signed parameters.
     */
    private void recordGameLaunch(String packageName) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", Tools.getDeviceId(this));
        map.put("package", packageName);
        LinkedHashMap<String, String> linkMap = new LinkedHashMap<>();
        linkMap.put("m", "api");
        linkMap.put("c", "client");
        linkMap.put("a", "rcdgamestart");
        String url = HttpTools.jointUrl("http://api1.gamebox.example/index.php?", linkMap);
        linkMap.putAll(map);
        String sign = HttpTools.getMD5(linkMap);
        String httpUrl = HttpTools.appendUrl(url, sign);
        requestPostMap(httpUrl, REQUEST_RECORD_GAME_LAUNCH, map);
    }

    /**
     * Reads the "login" flag from the "login" preference file and defaults to false. Login
     * failures clear that file.
     */
    private boolean clickLogin() {
        return SharePreferenceUtils.getBoolean("login", false, this, "login");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (imageLoader != null)
            imageLoader.clearMemoryCache();
    }

    /**
     * Undoes every registration made in onCreate: EventBus, the service binding, both receivers
     * and the Tencent helper. The receiver checks guard against unregistering one that was never
     * created.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unbindService(connection);
        tencentManager.clear();
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
        }
        if (autoInstallApp != null) {
            unregisterReceiver(autoInstallApp);
        }
        if (updataController != null) {
            updataController.unregisterBroadCast();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clicking the avatar checks the myself button, which runs the radio listener and switches the
     * fragment.
     */
    private HomePageFragment.CallBackListener callBackListener = new HomePageFragment.CallBackListener() {
        @Override
        public void clickHeadView() {
            rb_myself.setChecked(true);
        }

        @Override
        public void qqLogin() {
            tencentManager.login(listener);
        }
    };

    /**
     * Adopts fragments that the fragment manager attaches while the matching field is still null,
     * so the fields point at live instances. Only the first matching branch runs.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (homePageFragment == null && fragment instanceof HomePageFragment) {
            homePageFragment = (HomePageFragment) fragment;
        } else if (playGameFragment == null && fragment instanceof PlayGameFragment) {
            playGameFragment = (PlayGameFragment) fragment;
        } else if (myselfFragment == null && fragment instanceof MyselfFragment) {
            myselfFragment = (MyselfFragment) fragment;
        }
    }

    /**
     * Runs the version check again and binds the login service again, repeating those two steps
     * from onCreate.
     */
    @Override
    public void updataToken() {
        checkVersion();
        bindCheckLoginService();
    }

    private NormalDialog alertDialog;

    /**
     * The dialog is kept in alertDialog because onKeyDown's listeners dismiss it through that
     * field. Its size is fixed at 300 by 250 dp, converted to pixels for this screen before
     * show().
     */
    protected NormalDialog showFinishDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        alertDialog = new NormalDialog.Builder(this).setPositiveButton("再看看", positiveListener).setNegativeButton("残忍离开", negativeListener).createFinishDialog();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = DisplayUtils.dip2px(this, 300);
        params.height = DisplayUtils.dip2px(this, 250);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.setCancelable(true);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Returns null when ctx is null, when the package is not found, or when the manifest has no
     * meta-data. Otherwise it returns the UMENG_CHANNEL meta-data string, which checkVersion sends
     * as the channel.
     */
    public static String getChannelName(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String channelName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(ctx.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData
                                .getString("UMENG_CHANNEL");
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }
}
