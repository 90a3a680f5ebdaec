/*
 * Drives one download, keyed by its URL, through a ThreadManage that does the ranged transfer, and
 * keeps the file's status and progress rows in SQLiteDao in step with start, pause, resume,
 * restart and delete. Each start or resume builds a fresh ThreadManage. Pause and delete only flag
 * the running one's threads.
 */
package com.mobile.btyouxi.http.download;

import android.content.Context;
import android.content.Intent;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.interfaces.DownLoadServiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 下载任务
 */
public class DownLoadTask {

	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1; // 下载中

	private String url;
	private List<DownLoadThread> list;
	private long fileLength;
	private String fileName;

	private Context context;
	private Intent intent;
	private SQLiteDao dao;
	private volatile long updataSize = 0;
	long total = 0;
	private ThreadManage threadManage;
	private DownLoadServiceListener downLoadServiceListener;

	public DownLoadTask(Context context, String url, String fileName,
			long fileLength) {
		this.fileName = fileName;
		this.url = url;
		this.context = context;
		this.fileLength = fileLength;
		dao = SQLiteDao.getInstance(context);
		list = new ArrayList<DownLoadThread>();
	}

	public void loadStart(boolean waiting) {
		// The save directory is made before ThreadManage so each range thread can open the target
		// file inside it.
		File rootFile = new File(Constants.SAVE_DOWNLOAD_PATH);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		threadManage = new ThreadManage(url, context, fileLength, fileName);
		threadManage.start(waiting);
	}

	public void loadPause(int status) {
		if (threadManage != null) {
			threadManage.pause();
		}
		// The status is written even when no ThreadManage exists, as for a task rebuilt from the
		// database.
		dao.fileStatusUpdata(url, status);// 修改文件状态
	}

	public void loadContinus(int status) {
		// continus reads the saved thread rows from the database, so a fresh ThreadManage resumes
		// where the ranges stopped; a status other than 0 only records the status and starts
		// nothing.
		threadManage = new ThreadManage(url, context, fileLength, fileName);
		if (threadManage != null) {
			dao.fileStatusUpdata(url, status);
			dao.fileUpdata(url, 0);
			if (status == 0) {
				threadManage.continus();
			}
		}
	}

	public void reDownLoad(int status, boolean waiting) {
		if (threadManage != null) {
			threadManage.pause();
			threadManage = null;
		}
		// fileName is the full path built under Constants.SAVE_DOWNLOAD_PATH by TaskManage, so the
		// partial file is removed before its rows are reset and a new split is made.
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		dao.fileUpdata(url, 0L, 0);
		dao.threadDeleteAll(url);
		dao.fileStatusUpdata(url, status);
		loadStart(waiting);
	}

	/**
	 * Only flags the threads and drops the reference; TaskManage.delete removes the file and
	 * database rows itself.
	 */
	public void delete() {
		if (threadManage != null) {
			threadManage.pause();
			threadManage = null;
		}
	}

}
