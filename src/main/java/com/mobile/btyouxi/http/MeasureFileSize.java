/*
 * Measures a remote file's length with a GET request and reports the outcome to the handler as one
 * message carrying fileInfo. The message is what 1 with the length stored in fileInfo, what 2 for
 * another status, and what 3 after an exception. Each attempt first increments a request counter
 * in shared preferences. A failure while the network is connected also increments a failed
 * counter. A socket timeout hands this runnable back to IntroduceDialog's cached pool rather than
 * reporting, until retry runs out.
 */
package com.mobile.btyouxi.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.db.SharePreference.PostRequestFailedNumSp;
import com.mobile.btyouxi.dialog.IntroduceDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 获取文件尺寸
 * 
 */
public class MeasureFileSize implements Runnable {

	private DownLoadFileInfo fileInfo;
	private Handler handler;
	private Context context;
	/**
	 * Decremented by the same instance on each timeout, so the count carries over between
	 * re-queued runs; once it reaches zero the next timeout reports what 3.
	 */
	private int retry = 3;

	public MeasureFileSize(DownLoadFileInfo fileInfo, Handler handler,
			Context context) {
		this.fileInfo = fileInfo;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		// Obtained before the try so the success, status and exception paths all fill and send
		// this one message; a re-queued run obtains its own.
		Message msg = handler.obtainMessage();
		InputStream is = null;
		PostRequestFailedNumSp.getInstance(context).putRequestNum();
		try {
			URL url = new URL(fileInfo.getUrl());
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(2000);
			connection.setReadTimeout(2000);
			connection.setRequestMethod("GET");
			connection.connect();
			is = connection.getInputStream();
			// getInputStream has already run and throws for statuses of 400 and above, so those
			// end in the catch as what 3; the else branch only sees other non-200 codes.
			if (connection.getResponseCode() == 200) {
				// getContentLength returns -1 when the server sends no length, and that -1 is
				// stored as the file length.
				long length = connection.getContentLength();
				msg.what = 1;
				fileInfo.setFileLenth(length);
				msg.obj = fileInfo;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				msg.obj = fileInfo;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			if (HttpTools.isNetworkConnected(context)) {
				PostRequestFailedNumSp.getInstance(context)
						.putRequestFailedNum();
			}
			// On a timeout this same runnable is queued again, up to three times, and no message
			// is sent for that attempt.
			if(e instanceof SocketTimeoutException && retry-- > 0){
				IntroduceDialog.cachedThreadPool.execute(this);
			}else{
				msg.what = 3;
				msg.obj = fileInfo;
				handler.sendMessage(msg);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}

		}
	}
}
