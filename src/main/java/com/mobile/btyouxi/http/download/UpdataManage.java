/*
 * Hands an update package to the system DownloadManager over WiFi only, with no roaming and a
 * visible notification, saving it in the public btgames directory. The id returned by enqueue is
 * kept so remove can cancel the download.
 */
package com.mobile.btyouxi.http.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class UpdataManage {

	private Context context;
	private String url;
	public long downloadId;
	private DownloadManager manage;
	private DownloadManager.Request request;

	public UpdataManage(Context context) {
		this.context = context;
		manage = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void startLoad(String url) {
		request = new DownloadManager.Request(Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle("更新");
		request.setDescription("BT游戏盒");
		request.setMimeType("application/com.trinea.download.file");
		request.setAllowedOverRoaming(false);
		request.setDestinationInExternalPublicDir(
				"btgames", "BT游戏盒.apk");
		// remove uses this id; before startLoad runs it is still 0.
		downloadId = manage.enqueue(request);
	}

	public void remove(){
		if(manage != null){
			manage.remove(downloadId);
		}
	}
}
