/*
 * Keeps one DownLoadTask per URL in a static map and serves as the entry point for starting,
 * resuming, queueing and deleting downloads. Tasks get a path under Constants.SAVE_DOWNLOAD_PATH
 * and are rebuilt from SQLiteDao rows when the map lacks them. Queue state lives in the database.
 * A count of active downloads decides whether a new one must wait. loadNext is called by
 * ThreadManage when a download ends and resumes the next queued row.
 */
package com.mobile.btyouxi.http.download;

import android.content.Context;
import android.widget.Toast;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务管理
 * 
 */
public class TaskManage {

	private SQLiteDao dao;
	private Context context;
	/**
	 * Static, so it outlives instances; the constructor creates it only once.
	 */
	private static Map<String, DownLoadTask> map;
	public static TaskManage taskManage;
	public static final int MAXLOADNUM = 1;

	/**
	 * Stores the application context, so passing an Activity does not keep that Activity alive.
	 */
	public static TaskManage getInstance(Context context) {
		if (taskManage == null) {
			taskManage = new TaskManage(context.getApplicationContext());
		}
		return taskManage;
	}

	private TaskManage(Context context) {
		this.context = context;
		dao = SQLiteDao.getInstance(context);
		if (map == null) {
			map = new HashMap<String, DownLoadTask>();
		}
	}

	/**
	 * isLoadNow 0 runs the ranges at once, 2 creates them and their rows without running, and any
	 * other value only registers the task; with no SD card a toast is shown and nothing is
	 * created.
	 */
	public void startLoad(String url, long fileLength, int isLoadNow) {
		if (!Tools.isSdCardExist()) {
			Toast.makeText(context, "内存卡不存在", Toast.LENGTH_SHORT).show();
		} else {
			String fileName = getFileNamePath(url);
			DownLoadTask task = new DownLoadTask(context, url, fileName,
					fileLength);
			map.put(url, task);
			if (isLoadNow == 0) {
				task.loadStart(false);
			} else if (isLoadNow == 2) {
				task.loadStart(true);
			}
		}
	}

	/**
	 * True when the database already counts MAXLOADNUM or more active downloads, meaning a new one
	 * should wait.
	 */
	public boolean checkWaitLoad() {
		boolean hasWaitLoad = false;
		int count = dao.loadingCountQuery();
		if (count >= MAXLOADNUM) { // 已有1個文件在下载
			hasWaitLoad = true;
		}
		return hasWaitLoad;
	}

	public boolean isLoading(String url) {
		boolean isLoading = false;
		// The row is used without a null check, so the URL must already be stored; loading means
		// not finished and status 0.
		DownLoadFileInfo downLoadFile = dao.fileQuery(url);
		int isFinish = downLoadFile.getIsFinished();
		int status = downLoadFile.getStatus();
		if (isFinish == 0 && status == 0) {
			isLoading = true;
		}
		return isLoading;
	}

	/**
	 * 在WiFi下继续下载队列中的下一个任务
	 */
	public DownLoadFileInfo loadNext() {
		// Returns null when nothing is queued or no task can be built; otherwise resumes that task
		// with status 0 and returns its row.
		DownLoadFileInfo info = null;
		if (!HttpTools.isWifiConnected(context)) {
			return info;
		}
		info = dao.loadingNextQuery(); // 取队列中下一下
		if (info == null) {
			return info;
		}
		DownLoadTask task = getTask(info.getUrl());
		if (task == null) {
			task = getTaskFromDB(info.getUrl()); // DB中查询
			if (task == null) {
				return null;
			}
		}
		task.loadContinus(0);
		return info;
	}

	/**
	 * Unlike startLoad, only isLoadNow 0 does anything beyond registering, and it resumes from the
	 * saved thread rows instead of a new split.
	 */
	public void continusLoad(String url, long fileLength, int isLoadNow) {
		if (!Tools.isSdCardExist()) {
			Toast.makeText(context, "内存卡不存在", Toast.LENGTH_SHORT).show();
		} else {
			String fileName = getFileNamePath(url);
			DownLoadTask task = new DownLoadTask(context, url, fileName,
					fileLength);
			map.put(url, task);
			if (isLoadNow == 0) {
				task.loadContinus(0);
			}
		}
	}

	/**
	 * The file and rows are removed even when no task is in the map, so this also clears downloads
	 * left from earlier runs.
	 */
	public void delete(String url) {
		if (map != null && map.containsKey(url)) {
			DownLoadTask task = map.get(url);
			task.delete();
			map.remove(url);
		}
		File file = new File(getFileNamePath(url));
		if (file.exists()) {
			file.delete();
		}
		dao.fileDelete(url);
		dao.threadDeleteAll(url);
	}

	private String getFileNamePath(String url) {
		return Constants.SAVE_DOWNLOAD_PATH
				+ HttpTools.getFileNameFromUrl(url);
	}

	public DownLoadTask getTask(String url) {
		if (map != null && map.containsKey(url)) {
			return map.get(url);
		}
		return null;
	}
	
	/**
	 * 数据库中查找
	 */
	public DownLoadTask getTaskFromDB(String url){
		DownLoadTask task = null;
		DownLoadFileInfo fileInfo = dao.fileQuery(url);
		if(fileInfo != null){
			// The path comes from the stored file name rather than the URL, and the rebuilt task
			// is cached so getTask finds it next time.
			task = new DownLoadTask(context, url, Constants.SAVE_DOWNLOAD_PATH+fileInfo.getFileName(), fileInfo.getFileLenth());
			map.put(url, task);
		}
		return task;
	}

}
