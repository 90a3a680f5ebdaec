/*
 * Downloads an update APK through the system DownloadManager, reports progress to the caller's
 * Handler, and opens the installer when the download completes and its signature matches the
 * running app. startLoad checks storage, the URL and that the downloads provider is enabled. It
 * then deletes any old file at savePath, and load enqueues the request and registers a completion
 * receiver and a content observer. The observer posts UpdataInfo snapshots with what = 1. The
 * receiver compares the broadcast id with downloadId. unregisterBroadCast drops both
 * registrations, and remove cancels the queued download.
 */
package com.mobile.btyouxi.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

public class UpdataController {

    private String url ;
    /**
     * The same file that load's setDestinationInExternalPublicDir targets: the btgames folder
     * under external storage.
     */
    private String savePath = Environment.getExternalStorageDirectory() + "/btgames/BT游戏盒.apk";
    /**
     * Set by enqueue in load; both the receiver and the observer query compare against it.
     */
    public long downloadId;
    private CompleteDownLoadReceiver receiver;
    private DownloadManager.Request request;
    private DownloadManager manage;

    private Handler handler;
    private Context context;

    public UpdataController(Handler handler, Context context,String url){
        this.handler = handler;
        this.context = context;
        this.url = url;
    }

	/**
	 * Each failure path shows a toast and returns without starting anything; manage is assigned
	 * only on success, so remove does nothing in that case.
	 */
	public void startLoad() {
		// 判断有SDcard
		if (!Tools.isSdCardExist()) {

			Toast.makeText(context, "未检测到SD卡，无法更新", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, "更新地址有误", Toast.LENGTH_SHORT).show();
			return;
		}
		// 需要先判断是否系统支持下载功能
		boolean isSupport = checkDownloadManagerIsAvailable();
		if (isSupport) {
			// 如果需要的路径下有相同名称的apk 先删掉
			File file = new File(savePath);
			// The leftover file is deleted so that the signature check and the installer read the
			// new download and not an old APK.
			if (file.exists()) {
				file.delete();
			}

			// 获取系统下载管理
			manage = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			load(); // 开始下载
		} else {
			Toast.makeText(context, "请打开下载管理", Toast.LENGTH_SHORT).show();
			return;
		}
	}


	/**
	 * Returns false for the three disabled states and opens the provider's app details screen; any
	 * other state, including the default, counts as enabled.
	 */
	private boolean checkDownloadManagerIsAvailable() {
		int state = context.getPackageManager().getApplicationEnabledSetting(
				"com.android.providers.downloads");

		if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
				|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {

			// 下载管理被禁用，跳转到其应用详情页让用户开启
			String packageName = "com.android.providers.downloads";
			Intent intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			context.startActivity(intent);

			return false;

		}
		return true;
	}


    /**
     * 开始下载更新
     */
    private DownloadChangeObserver downloadObserver;

    private void load() {

        Log.i("ceshi", "更新地址: "+url);

        // 创建下载请求
        request = new DownloadManager.Request(Uri.parse(url));
        // 允许在移动网络和WIFI下下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("更新");
        request.setDescription("BT游戏盒");
        request.setMimeType("application/com.trinea.download.file");
        // With roaming disallowed, the download does not run while the device is roaming.
        request.setAllowedOverRoaming(false);
        // 设置下载的路径 自定义文件夹
        request.setDestinationInExternalPublicDir("btgames", "BT游戏盒.apk");

        // 将下载请求放入队列
        downloadId = manage.enqueue(request);

        // 注册广播接收者，监听下载状态
        receiver = new CompleteDownLoadReceiver();
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver hears every completed download on the device; onReceive filters by id.
        context.registerReceiver(receiver,
                filter);

        //注册内容观察者，实时显示下载状态
        downloadObserver = new DownloadChangeObserver(
                handler);
        // 注册内容观察者
        context.getContentResolver().registerContentObserver(
                Uri.parse("content://downloads/"), true,
                downloadObserver);
    }

    public void unregisterBroadCast(){
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
        if(downloadObserver != null){
            context.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    /**
     * Cancels the download and removes its file through DownloadManager; does nothing before load
     * has run.
     */
    public void remove(){
        if(manage != null){
            manage.remove(downloadId);
        }
    }

    /**
     * Returns true only if the archive parses, has signatures, has this app's package name, and
     * its signature array equals the installed one. Any missing piece, or this package not being
     * found, returns false.
     */
    private boolean matchesInstalledSignature(Context ctx, String apkPath) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so count and order must match as well as
            // each certificate.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * 下载状态监听器
     *
     */
    class DownloadChangeObserver extends ContentObserver {

        /**
         * One instance is reused for every message, so a message already sent carries the newest
         * values when the handler reads it later.
         */
        private UpdataInfo updataInfo = new UpdataInfo();

        public DownloadChangeObserver(Handler handler) {
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            queryDownloadStatus();
        }

        private void queryDownloadStatus() {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = manage.query(query);

            // The cursor is empty once the download no longer exists, for example after remove,
            // and then nothing is sent. DownloadManager reports total size as -1 until it is
            // known.
            if (cursor.moveToNext()) {
                // 已经下载的字节数
                int currentSize = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                // 总需下载的字节数
                int totalSize = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // 状态
                String status = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                if (updataInfo == null) {
                    updataInfo = new UpdataInfo();
                }

                updataInfo.setCurrentSize(currentSize);
                updataInfo.setTotalSize(totalSize);
                updataInfo.setStatus(status);

                // what = 1 is the only code this observer sends; status is the column read as
                // text, for example "8" for a successful download.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = updataInfo;
                handler.sendMessage(msg);
            }
            cursor.close();
        }
    }

    /**
     * Plain holder for byte counts and status text passed to the handler in msg.obj.
     */
    public class UpdataInfo {

        private int currentSize;
        private int totalSize;
        private String status;

        public UpdataInfo() {

        }

        public int getCurrentSize() {
            return currentSize;
        }

        public void setCurrentSize(int currentSize) {
            this.currentSize = currentSize;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }



    public class CompleteDownLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取DownloadId，以便与请求的DownloadId对比验证下载是否已经完成
            long myDownLoadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // -1 is the default when the extra is missing; completions of any other download are
            // ignored.
            if (myDownLoadId != -1 && downloadId == myDownLoadId) {
                // 下载完成安装apk（仅安装与当前应用签名一致的安装包）
                if (!matchesInstalledSignature(context, savePath)) {
                    File apk = new File(savePath);
                    if (apk.exists()) {
                        apk.delete();
                    }
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(new File(savePath)),
                        "application/vnd.android.package-archive");
                // NEW_TASK is needed because a receiver's context is not an activity.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);

                return;
            }
            //如果下载的不是该安装包的更新包，不做处理
        }
    }

}
