/*
 * Downloads an update APK through UpdataManage and opens the package installer when the system
 * DownloadManager reports that this download is complete. The completion receiver lives from
 * onCreate to onDestroy. Each start intent with a non-empty "downurl" deletes any old file at
 * savePath and starts a new download, replacing the previous UpdataManage. The receiver compares
 * the broadcast id with that manager's downloadId before it launches the installer and stops the
 * service.
 */
package com.mobile.btyouxi.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mobile.btyouxi.http.download.UpdataManage;

import java.io.File;

public class UpdataService extends Service {

    private static final String REQUEST_VERSION_INFO = "UpdataService_version_info";
    private CompleteDownLoadReceiver receiver;

    /**
     * A fixed path under external storage; the installer is always pointed here, so the download
     * must write to this same file.
     */
    private String savePath = Environment.getExternalStorageDirectory() + "/btgames/BT游戏盒.apk";
    private UpdataManage updataManage;
    private String url;

    private String checkUrl = "http://gdown.baidu.com/data/wisegame/df65a597122796a4/weixin_821.apk";

    public UpdataService() {
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new CompleteDownLoadReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            url = intent.getStringExtra("downurl");
            if (!TextUtils.isEmpty(url))
                startLoad(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startLoad(String url) {
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        updataManage = new UpdataManage(getApplication());
        updataManage.startLoad(url);
    }


    public class CompleteDownLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long myDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // An id of -1 means the broadcast carried none; a null manager means no download was
            // started in this instance; the id match skips completions of other downloads.
            if (myDownLoadId != -1 && updataManage != null && updataManage.downloadId == myDownLoadId) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
                // Needed because the activity is started from a service context, which has no task
                // of its own.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                UpdataService.this.stopSelf();
            }

        }
    }


}
