/*
 * Downloads one byte range of a file, from start to end, into the shared target file, resuming at
 * start + finished. It reports to a DownloadTaskListener: progress about once a second, then a
 * final delta, then complete, pause or error. The pause flag is checked after each read. A socket
 * timeout or socket error re-queues this same thread object on ThreadManage's pool from the offset
 * reached.
 */
package com.mobile.btyouxi.http.download;

import android.util.Log;

import com.mobile.btyouxi.bean.DownLoadThreadInfo;
import com.mobile.btyouxi.interfaces.DownloadTaskListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class DownLoadThread extends Thread {
	
	private String url;
	private long start;
	private long end;
	/**
	 * Bytes of this range already written before this run; the write position is start + finished.
	 */
	private long finished;
	private String fileName;
	/**
	 * Set by ThreadManage.pause and checked once per buffer, so a pause takes effect only after
	 * the current read returns.
	 */
	public boolean pause = false;
	private DownLoadThreadInfo downLoadThreadInfo;
	private long fileLength;
	private RandomAccessFile mDownLoadFile;
	private DownloadTaskListener downloadTaskListener;
	private String threadTag;
	/**
	 * An absolute file offset, not a count within the range.
	 */
	private volatile long completedSize = 0;
	/**
	 * Offset at the last progress report, so completedSize - init is the delta sent each time.
	 */
	private volatile long init = 0;
	private int fileSize;
	public int autoConnection = 0;
	private int connectionCount = 2;
	private OkHttpClient mClient;

	public DownLoadThread(String threadTag, String url, long start, long end,
			long finished, String fileName, long fileLength,
			DownloadTaskListener downloadTaskListener) {
		this.threadTag = threadTag;
		this.url = url;
		this.start = start;
		this.end = end;
		this.finished = finished;
		this.fileName = fileName;
		this.fileLength = fileLength;
		this.downloadTaskListener = downloadTaskListener;
		downLoadThreadInfo = new DownLoadThreadInfo(threadTag, url, start, end,
				finished, 0);
		mClient = new OkHttpClient.Builder()
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.connectTimeout(10, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.connectionPool(new ConnectionPool(8, 8, TimeUnit.MINUTES))
				.build();
	}

	public DownLoadThreadInfo getDownLoadThreadInfo() {
		return downLoadThreadInfo;
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		BufferedInputStream bis = null;
		FileChannel channelOut = null;
		HttpURLConnection connection = null;
		try {
			URL downloadUrl = new URL(url);
			// In rwd mode each content write goes synchronously to storage; every range thread
			// opens its own handle on the same file and writes at its own offsets.
			mDownLoadFile = new RandomAccessFile(fileName, "rwd");
			// Example: start 1000 and finished 250 seek to 1250 and request bytes=1250-end.
			completedSize = start + finished;
			mDownLoadFile.seek(completedSize);
			connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Range", "bytes=" + (completedSize)
					+ "-" + end);
			// Only a 206 holds this range; a full 200 body or an error status fails the download.
			if (connection.getResponseCode() == 206) {
				InputStream is = connection.getInputStream();
				byte[] buffer = new byte[1024 * 10];
				// Starting init here makes the first report count only bytes fetched in this run,
				// not those saved earlier.
				init = completedSize;
				int length = -1;
				long time = System.currentTimeMillis();
				while ((length = is.read(buffer)) != -1) {
					if(pause){
						break;
					}
					Log.d("线程速度", threadTag + "线程速度=" + length);
					mDownLoadFile.write(buffer, 0, length);
					completedSize += length;
					// Each report passes the bytes since the last one as size and completedSize -
					// start as the range total, e.g. 20480 and 51200.
					if (System.currentTimeMillis() - time > 1000) {
						time = System.currentTimeMillis();
						downloadTaskListener.updataProgress(threadTag,
								completedSize - init, completedSize - start);
						init = completedSize;
					}
				}
				// This flushes the bytes read since the last timed report, so the listener's total
				// is current before complete or pause.
				downloadTaskListener.updataProgress(threadTag, completedSize
						- init, completedSize - start);
				if (!pause) {
					downloadTaskListener.complete(threadTag, completedSize
							- start);
				} else {
					downloadTaskListener.pause(threadTag, completedSize - start);
				}
			} else {
				downloadTaskListener.error(new IOException("HTTP " + connection.getResponseCode()),
						threadTag, completedSize - start);
			}
		} catch (Exception e) {
			// These re-queue with no cap on attempts; any other exception, including a failed file
			// open, goes to error.
			if(e instanceof SocketTimeoutException
							|| e instanceof SocketException){
				autoConnection();
			}else{
				downloadTaskListener.error(e, threadTag, completedSize - start);
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (mDownLoadFile != null) {
					mDownLoadFile.close();
				}
				if (channelOut != null) {
					channelOut.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 网络超时后从已完成的位置重新下载
	private void autoConnection() {
		// finished is recomputed from the offset reached, so the rerun's seek and Range header
		// continue there with a new file handle and connection.
		finished = completedSize - start;
		ThreadManage.executorService.execute(this);
	}
}
