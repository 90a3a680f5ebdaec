/*
 * A bound service that checks a stored login on request and then fetches fresh user info for it. A
 * client binds, gets the instance through CheckLoginBind, and calls isLogin with a
 * ResponseLoginListener. The service keeps that listener and at once reports the stored login
 * flag. If a secure code is stored, isLogin sends a signed user-info request chosen by the stored
 * platform, tagged so the one shared callback can route the reply. A successful reply is parsed
 * into WX or QQ info for the listener, and a failed one falls back to the cached login page. A
 * separate WeChat token path refreshes the tokens in the "login" preferences and writes them back.
 */
package com.mobile.btyouxi.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mobile.btyouxi.bean.FirstLogin;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.bean.QQLoginFromService;
import com.mobile.btyouxi.bean.WXCode;
import com.mobile.btyouxi.bean.WXLoginFromService;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.Callback;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.OkhttpManage;
import com.mobile.btyouxi.tencent.TencentManager;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CheckLoginService extends Service {

    public final static String REQUEST_WXTOKEN_ISVAILD = "CheckLoginService_token_isvaild";
    public final static String REQUEST_WX_REFRESH_TOKEN = "CheckLoginService_refresh_token";
    public final static String REQUEST_WX_INFO = "CheckLoginService_wx_info";
    public final static String REQUEST_QQ_INFO = "CheckLoginService_qq_info";

    /**
     * Each isLogin call sets this and the callback reads it, so the latest caller gets every later
     * reply, including replies to requests made earlier.
     */
    private ResponseLoginListener responseLoginListener;
    private final IBinder binder = new CheckLoginBind();

    private TencentManager tencentManager;
    private boolean isLogin = false;
    private SQLiteDao dao;

    public CheckLoginService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Database access used only by onFailure, to read the cached login page.
        dao = SQLiteDao.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returned from onBind so that a client bound in the same process can cast it and reach this
     * service instance directly.
     */
    public class CheckLoginBind extends Binder {
        public CheckLoginService getService() {
            return CheckLoginService.this;
        }
    }

    /**
     * Reports the stored login state, then refreshes the user info through the network callback;
     * the listener must be non-null, because checkIsLogin is called on it directly.
     */
    public void isLogin(ResponseLoginListener listener) {
        this.responseLoginListener = listener;
        isLogin = SharePreferenceUtils.getBoolean("login", false, this, "login");//判断是否已经登录

        if (isLogin) {
            // The listener hears true before the secure code is checked; if the code is empty, the
            // preferences are cleared with no second callback.
            listener.checkIsLogin(true);
            // Platform 1 sends the QQ-tagged request and 2 sends the WX-tagged one; a missing
            // value reads as 0 and clears the login, and any other value does nothing more.
            int loginPlatform = SharePreferenceUtils.getInt("login_platform", 0, this, "login");
            String securecode = SharePreferenceUtils.getString("secureCode", null, this, "login");
            if (TextUtils.isEmpty(securecode)) {
                SharePreferenceUtils.clear(this, "login");
            } else {
                switch (loginPlatform) {
                    case 1:
                        LinkedHashMap<String, String> QQmap = new LinkedHashMap<>();
                        QQmap.put("m", "api");
                        QQmap.put("c", "user");
                        QQmap.put("a", "getuserinfo");
                        QQmap.put("securecode", SharePreferenceUtils.getString("secureCode", "", getApplicationContext(), "login"));
                        QQmap.put("urlCode", "1002");
                        // The sign is computed before it is put into the map, so it never covers
                        // itself; LinkedHashMap keeps insertion order, so the map is iterated as
                        // m, c, a, securecode, urlCode.
                        String sign = HttpTools.getMD5(QQmap);
                        QQmap.put("sign", sign);
                        String qqurl = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", QQmap);
                        // An exception while queuing the request is only printed, and the listener
                        // then gets no info callback for this check.
                        try {
                            OkhttpManage.getInstance().get(qqurl, REQUEST_QQ_INFO, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LinkedHashMap<String, String> WXmap = new LinkedHashMap<>();
                        WXmap.put("m", "api");
                        WXmap.put("c", "user");
                        WXmap.put("a", "getuserinfo");
                        WXmap.put("securecode", SharePreferenceUtils.getString("secureCode", "", getApplicationContext(), "login"));
                        WXmap.put("urlCode", "1003");
                        String wxSign = HttpTools.getMD5(WXmap);
                        WXmap.put("sign", wxSign);
                        String wxUrl = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", WXmap);
                        try {
                            OkhttpManage.getInstance().get(wxUrl, REQUEST_WX_INFO, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 0:
                        SharePreferenceUtils.clear(this, "login");
                        break;
                }
            }


        } else {
            listener.checkIsLogin(false);
        }
    }

    /**
     * Asks the WeChat OAuth API for new tokens using the stored refresh token; the reply comes
     * back to callback under REQUEST_WX_REFRESH_TOKEN.
     */
    private void refreshToken() {
        LinkedHashMap<String, String> WXmap = new LinkedHashMap<>();
        WXmap.put("appid", "YOUR_WX_APP_ID");
        WXmap.put("grant_type", "refresh_token");
        WXmap.put("refresh_token", SharePreferenceUtils.getString("wx_refresh_token", "", getApplication(), "login"));
        String url = HttpTools.jointUrl("https://api.weixin.qq.com/sns/oauth2/refresh_token?", WXmap);
        try {
            OkhttpManage.getInstance().get(url, REQUEST_WX_REFRESH_TOKEN, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given parameters to the WeChat token check; a reply whose errmsg is not "ok" leads
     * to refreshToken.
     */
    private void WXTokenIsvalid(LinkedHashMap<String, String> WXmap) {
        String url = HttpTools.jointUrl("https://api.weixin.qq.com/sns/auth?", WXmap);
        try {
            OkhttpManage.getInstance().get(url, REQUEST_WXTOKEN_ISVAILD, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler serves every request this service sends and tells replies apart only by their
     * tag string, so each tag constant must stay distinct.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess(OkhttpSuccess success) {
            Gson gson = new Gson();
            if (success.getTag().equals(REQUEST_WXTOKEN_ISVAILD)) {
                String json;
                try {
                    json = success.getStringJson();
                    JSONObject jsonObject = new JSONObject(json);
                    // If errmsg is missing, get throws into the catch and no refresh happens; any
                    // other value, including a non-string, starts a refresh.
                    Object result = jsonObject.get("errmsg");
                    if (!result.equals("ok")) {
                        refreshToken();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (success.getTag().equals(REQUEST_WX_INFO)) {
                try {
                    String json = success.getStringJson();
                    JSONObject obj = new JSONObject(json);
                    // Only resultCode 100 reaches the listener; other codes and parse errors are
                    // swallowed, and unlike a network failure they do not fall back to the cache.
                    if (obj.getInt("resultCode") == 100) {
                        WXLoginFromService info = gson.fromJson(obj.getJSONObject("resultData").toString(), WXLoginFromService.class);
                        responseLoginListener.responseWX(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (success.getTag().equals(REQUEST_WX_REFRESH_TOKEN)) {
                try {
                    // Stores the new access token, refresh token and openid, and sets the platform
                    // to 2 and login to true, so the next isLogin call takes case 2.
                    WXCode wxcode = gson.fromJson(success.getStringJson(), WXCode.class);
                    SharePreferenceUtils.putString("wx_token", wxcode.getAccess_token(), getApplication(), "login");
                    SharePreferenceUtils.putString("wx_refresh_token", wxcode.getRefresh_token(), getApplication(), "login");
                    SharePreferenceUtils.putString("wx_openid", wxcode.getOpenid(), getApplication(), "login");
                    SharePreferenceUtils.putString("wx_refresh_token", wxcode.getRefresh_token(), getApplication(), "login");
                    SharePreferenceUtils.putInt("login_platform", 2, getApplication(), "login");
                    SharePreferenceUtils.putBoolean("login", true, getApplication(), "login");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (success.getTag().equals(REQUEST_QQ_INFO)) {
                try {
                    String json = success.getStringJson();
                    JSONObject obj = new JSONObject(json);
                    if (obj.getInt("resultCode") == 100) {
                        QQLoginFromService info = gson.fromJson(obj.getJSONObject("resultData").toString(), QQLoginFromService.class);
                        responseLoginListener.responseQQ(info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onFailure(OkhttpFailure failure) {
            // A failed refresh leaves the stored tokens as they were.
            if (failure.tag.equals(REQUEST_WX_REFRESH_TOKEN)) {

            } else if (failure.tag.equals(REQUEST_QQ_INFO)) {
                Gson gson = new Gson();
                // Falls back to the cached "login_info" page so the listener still gets the photo,
                // user-center URL and money; with no cache row it hears nothing, and the cached
                // JSON must include user info.
                PageCache pageCache = dao.pageCacheQuery("login_info");
                if (pageCache != null) {
                    FirstLogin firstLogin = gson.fromJson(pageCache.getSaveJson(), FirstLogin.class);
                    QQLoginFromService info = new QQLoginFromService();
                    info.setPhoto(firstLogin.getUserInfo().getPhoto());
                    info.setUcenterUrl(firstLogin.getUcenterUrl());
                    info.setMoney(firstLogin.getUserInfo().getMoney());
                    responseLoginListener.responseQQ(info);
                }

            } else if (failure.tag.equals(REQUEST_WX_INFO)) {
                Gson gson = new Gson();
                PageCache pageCache = dao.pageCacheQuery("login_info");
                if (pageCache != null) {
                    FirstLogin firstLogin = gson.fromJson(pageCache.getSaveJson(), FirstLogin.class);
                    WXLoginFromService info = new WXLoginFromService();
                    info.setPhoto(firstLogin.getUserInfo().getPhoto());
                    info.setUcenterUrl(firstLogin.getUcenterUrl());
                    info.setMoney(firstLogin.getUserInfo().getMoney());
                    responseLoginListener.responseWX(info);
                }
            }
        }
    };

    /**
     * The bound client implements this; isLogin calls checkIsLogin directly, while responseWX and
     * responseQQ arrive later from the callback, either from a reply or from the cache fallback.
     */
    public interface ResponseLoginListener {
        void responseWX(WXLoginFromService info);

        void responseQQ(QQLoginFromService info);

        void checkIsLogin(boolean isLogin);

    }
}
