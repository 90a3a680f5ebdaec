/*
 * A started service that keeps downloads moving as the network changes, and on API 16 and later
 * runs in the foreground while it lives. onCreate resumes the rows from fileQuery(0) when WiFi is
 * up, registers a connectivity receiver, and runs a one-time invite record on ThreadManage's pool.
 * Each ACTION_DOWNLOAD start command passes a URL, length and status to TaskManage. On WiFi
 * connect the receiver resumes or queues rows; on any other change it pauses rows with status 0 or
 * 2, updates the database, then posts ConnectivityChange on EventBus. The SQLiteDao and TaskManage
 * singletons are the state these paths share.
 */
package com.mobile.btyouxi.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.Callback;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.OkhttpManage;
import com.mobile.btyouxi.http.download.DownLoadTask;
import com.mobile.btyouxi.http.download.TaskManage;
import com.mobile.btyouxi.http.download.ThreadManage;
import com.mobile.btyouxi.tools.Tools;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadService extends Service {
    public static final String ACTION_DOWNLOAD = "action_download";
    public static final String ACTION_NET = "action_net";
    public static final String REQUEST_SUBMIT_INVITE_CODE = "DownLoadService_submit_invite_code";

    private SQLiteDao dao;
    private TaskManage taskManage;

    private ConnectionChangeReceiver connectionChangeReceiver;

    public DownLoadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dao = SQLiteDao.getInstance(this);
        taskManage = TaskManage.getInstance(getApplicationContext());
        /*
        *判断当前网络是否是WIFI，如果是：执行下载操作
        * */
        if (HttpTools.isWifiConnected(this)) {
            // Each row is resumed with its stored length and status; without WiFi nothing is
            // resumed here.
            final List<DownLoadFileInfo> infoList = dao.fileQuery(0);
            if (infoList != null && infoList.size() != 0) {
                for (DownLoadFileInfo downLoadFileInfo : infoList) {
                    final String url = downLoadFileInfo.getUrl();
                    taskManage.continusLoad(url, downLoadFileInfo.getFileLenth(), downLoadFileInfo.getStatus());
                }
            }
        }
        //注册广播监听当前网络类型发生改变

        connectionChangeReceiver = new ConnectionChangeReceiver();
        // The receiver is registered on this service's context, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReceiver, intentFilter);
        improvePriority();
        // The invite record reads a file and preferences, so it runs off the main thread on the
        // shared executor.
        ThreadManage.executorService.execute(run);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service in the default sticky mode from
        // super.onStartCommand; other actions are ignored.
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(ACTION_DOWNLOAD)) {
                final String url = intent.getStringExtra("url");
                // Missing extras default to status 2 and length 0, and are passed as they are to
                // TaskManage.startLoad.
                int status = intent.getIntExtra("status", 2);
                long fileLength = intent.getLongExtra("fileLength", 0);
                taskManage.startLoad(url, fileLength, status);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // The flag starts true and turns false only when the server answers resultCode 100; an
            // empty secure code, a failure or any other code leaves it true, so the next onCreate
            // tries again.
            boolean isFirst = SharePreferenceUtils.getBoolean("first_share_login", true, DownLoadService.this, "share_login");
            if (isFirst) {
                String securecode = Tools.getFileContent(DownLoadService.this);
                if (TextUtils.isEmpty(securecode))
                    return;
                Map<String, String> params = new HashMap<>();
                params.put("securecode", securecode);
                params.put("deviceid", Tools.getDeviceId(getApplicationContext()));
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("m", "api");
                map.put("c", "user");
                map.put("a", "recordinvitinstall");
                map.put("urlCode", "1024");
                String url = HttpTools.jointUrl("https://api1.gamebox.example/index.php?", map);
                // The params are added after the URL is built, so securecode and deviceid are
                // covered by the sign but travel only in the POST body, not in the query string.
                map.putAll(params);
                String sign = HttpTools.getMD5(map);
                String submitUrl = HttpTools.appendUrl(url, sign);
                OkhttpManage.getInstance().post(submitUrl, REQUEST_SUBMIT_INVITE_CODE, params, new Callback() {
                    @Override
                    public void onSuccess(OkhttpSuccess success) {
                        String json = success.getStringJson();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("resultCode") == 100) {
                                SharePreferenceUtils.putBoolean("first_share_login", false, DownLoadService.this, "share_login");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(OkhttpFailure failure) {

                    }
                });
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients drive this service only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
        }
        // Removes the foreground notification that improvePriority set.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 通过前台服务提升进程优先级
     */
    private void improvePriority() {
        // Notification.Builder.build exists only from API 16, hence the JELLY_BEAN check; below
        // that the service stays in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = new Notification.Builder(this)
                    .build();
            startForeground(0, notification);

        }
    }


    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Only a connected WiFi network resumes work; a disconnect or a connected mobile
                // network takes the pause branch.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    // For each row from fileQuery(0, 1): if TaskManage reports a waiting load, the
                    // row is marked (2, 0) and left queued; otherwise it is marked (0, 0) and
                    // continued with status 0.
                    final List<DownLoadFileInfo> downLoadFileInfos = dao.fileQuery(0, 1);
                    for (DownLoadFileInfo downLoadFileInfo : downLoadFileInfos) {
                        if (taskManage.checkWaitLoad()) {
                            dao.fileNetWorkUpdata(downLoadFileInfo.getUrl(), 2, 0);
                        } else {
                            dao.fileNetWorkUpdata(downLoadFileInfo.getUrl(), 0, 0);
                            taskManage.continusLoad(downLoadFileInfo.getUrl(), downLoadFileInfo.getFileLenth(), 0);
                        }
                    }
                } else {
                    // Pauses each row from fileQuery(0) whose status is 0 or 2, using the live
                    // task or one rebuilt from the database, and records net status 1.
                    final List<DownLoadFileInfo> downLoadFileInfos2 = dao.fileQuery(0);
                    if (downLoadFileInfos2 != null && downLoadFileInfos2.size() != 0) {
                        for (DownLoadFileInfo downLoadFileInfo : downLoadFileInfos2) {
                            if (downLoadFileInfo.getStatus() == 0 || downLoadFileInfo.getStatus() == 2) {
                                String url = downLoadFileInfo.getUrl();
                                DownLoadTask task = taskManage.getTask(url);
                                if (task == null) {
                                    task = taskManage.getTaskFromDB(url);
                                    // If neither lookup finds a task, onReceive returns at once,
                                    // so later rows stay unpaused and no ConnectivityChange is
                                    // posted.
                                    if (task == null)
                                        return;
                                }
                                task.loadPause(1);
                                dao.fileNetStatusUpdata(downLoadFileInfo.getUrl(), 1);
                            }
                        }
                    }
                }
                //发送eventBus
                EventBus.getDefault().post(new ConnectivityChange());
            }
        }
    }
}
