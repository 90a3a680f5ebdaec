/*
 * Splits one file into threadNum byte ranges, runs a DownLoadThread per range on a shared cached
 * pool, and receives their callbacks as their DownloadTaskListener. Each range's bytes and the
 * summed file progress are written to SQLiteDao and broadcast. The map of live ranges is the
 * completion test: complete removes a range, and an empty map marks the file finished. Completion
 * and error both ask TaskManage for the next queued download. pause only flags the threads, which
 * report back through the pause callback.
 */
package com.mobile.btyouxi.http.download;

import android.content.Context;
import android.content.Intent;

import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadThreadInfo;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.interfaces.DownloadTaskListener;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManage implements DownloadTaskListener {

	public static final int THREAD_UODATA = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_ERROR = 3;
	/**
	 * Static, so every file is split into the same number of ranges.
	 */
	private static int threadNum = 10;
	private Map<String, DownLoadThread> map;
	private long fileLength;
	private String fileName;
	private String url;
	private long totalProgress = 0;
	/**
	 * Sum of bytes downloaded over all ranges; continus rebuilds it from stored rows and each
	 * progress report adds its delta.
	 */
	private volatile long progress = 0;
	private Context context;
	private Intent updateIntent;
	private SQLiteDao dao;
	/**
	 * Set by error so the pause callbacks that follow keep the file at status 2 instead of 0.
	 */
	private boolean downLoadFailed = false;
	/**
	 * DownLoadThread also uses this pool to re-queue itself after a socket failure.
	 */
	public static ExecutorService executorService = Executors
			.newCachedThreadPool();

	public ThreadManage(String url, Context context, long fileLength,
			String fileName) {
		this.url = url;
		this.context = context;
		this.fileLength = fileLength;
		this.fileName = fileName;
		dao = SQLiteDao.getInstance(context);
		map = new ConcurrentHashMap<String, DownLoadThread>();
		// Reused for every progress broadcast; its extras are overwritten each time.
		updateIntent = new Intent("com.mobile.btyouxi.ProgressBroadcastReceiver");
	}

	public void creatThread() {
		long threadLength;
		// Ceiling division: fileLength 1005 with 10 ranges gives threadLength 101, so ranges run
		// 0-101, 101-202 and so on; with fileLength 0 every range is 0-0.
		if (fileLength % threadNum == 0) {
			threadLength = fileLength / threadNum;
		} else {
			threadLength = fileLength / threadNum + 1;
		}
		// Each range is keyed url + index in the map and inserted as a database row, which
		// continus later reads back.
		for (int i = 0; i < threadNum; i++) {
			long start = threadLength * i;
			long end = threadLength * (i + 1);
			// The last range is clipped to fileLength, e.g. 909-1005 in the example above.
			if (i == threadNum - 1) {
				end = fileLength;
			}
			DownLoadThread thread = new DownLoadThread(url + i, url, start,
					end, 0, fileName, fileLength, this);
			map.put(url + i, thread);
			dao.threadInsert(thread.getDownLoadThreadInfo());
		}
	}

	/**
	 * With isWaitLoad true the rows are saved but no thread runs; continus starts them later from
	 * the database.
	 */
	public void start(boolean isWaitLoad) {
		creatThread();
		if (!isWaitLoad) {
			// A range that fails at once clears the map while this loop runs; the values
			// left are started, as continus does.
			for (DownLoadThread value : map.values()) {
				executorService.execute(value);
			}
		}
	}

	public void pause() {
		if (map != null) {
			// Iterating a ConcurrentHashMap key set while complete removes entries does not throw,
			// and each thread still present gets the flag.
			Set<String> set = map.keySet();
			if (set != null) {
				for (String key : set) {
					DownLoadThread value = map.get(key);
					if (value != null) {
						value.pause = true;
					} else {
						map.remove(key);
					}
				}
			}
		}
	}

	/**
	 * progress restarts at the sum of the stored finished bytes, and only rows with bytes left get
	 * a thread; a row 0-101 with 101 finished is counted but not rerun.
	 */
	public void continus() {
		map.clear();
		progress = 0;
		List<DownLoadThreadInfo> threadInfos = dao.threadInfosQuery(url);
		for (int i = 0; i < threadInfos.size(); i++) {
			DownLoadThreadInfo info = threadInfos.get(i);
			progress += info.getFinished();
			if (info.getStart() + info.getFinished() < info.getEnd()) {
				DownLoadThread thread = new DownLoadThread(url + i, url,
						info.getStart(), info.getEnd(), info.getFinished(),
						fileName, fileLength, this);
				map.put(url + i, thread);
			}
		}
		// All ranges are in the map before any runs, so the first to finish can't find it empty.
		for (DownLoadThread thread : map.values()) {
			executorService.execute(thread);
		}
	}

	/**
	 * synchronized so two ranges finishing together can't both see an empty map and both finish
	 * the file.
	 */
	@Override
	public synchronized void complete(String tag, long finished) {
		dao.threadUpdata(url, tag, finished, 1);
		if (map != null && map.containsKey(tag)) {
			map.remove(tag);
		}
		if (map.isEmpty()) {
			// The file row gets the summed progress with flag 1. Then a finished broadcast goes
			// out with the next queued URL if loadNext resumed one, followed by an EventBus
			// LoadNum event and an AUTO_INSTALL_APP broadcast built from the stored row.
			dao.fileUpdata(url, progress, 1);
			DownLoadFileInfo downLoadFileInfo = TaskManage.getInstance(context)
					.loadNext();
			Intent intent = new Intent("com.mobile.btyouxi.ProgressBroadcastReceiver");
			intent.putExtra("isFinished", 1);
			intent.putExtra("url", url);
			if (downLoadFileInfo != null) {
				intent.putExtra("nextUrl", downLoadFileInfo.getUrl());
			}
			context.sendBroadcast(intent);
			EventBus.getDefault().post(new LoadNum(""));
			DownLoadFileInfo downLoadFileInfo2 = dao.fileQuery(url);
			Intent autoInstallIntent = new Intent("AUTO_INSTALL_APP");
			autoInstallIntent.putExtra("gid", downLoadFileInfo2.getGid());
			autoInstallIntent.putExtra("url", url);
			autoInstallIntent.putExtra("name", downLoadFileInfo2.getName());
			autoInstallIntent.putExtra("needInstall", downLoadFileInfo2.getNeedInstall());
			context.sendBroadcast(autoInstallIntent);
		}
	}

	/**
	 * size is the delta since this range's last report and finished its running total; reports of
	 * 10240 from two ranges raise progress by 20480.
	 */
	@Override
	public void updataProgress(String tag, long size, long finished) {
		progress += size;
		dao.threadUpdata(url, tag, finished, 0);
		dao.fileUpdata(url, progress, 0);
		updateIntent.putExtra("url", url);
		updateIntent.putExtra("updataSize", progress);
		updateIntent.putExtra("isFinished", 0);
		context.sendBroadcast(updateIntent);
	}

	/**
	 * One failing range stops the whole file: every range is flagged and dropped, and the file row
	 * gets status 2 and the failing range its bytes. Then the next queued download is tried and a
	 * broadcast with isFinished 2 goes out.
	 */
	@Override
	public void error(Exception e, String tag, long finished) {
		downLoadFailed = true;
		pause();
		map.clear();
		dao.fileUpdata(url, progress, 2);
		dao.threadUpdata(url, tag, finished, 0);
		DownLoadFileInfo downLoadFileInfo = TaskManage.getInstance(context)
				.loadNext();
		Intent intent = new Intent("com.mobile.btyouxi.ProgressBroadcastReceiver");
		intent.putExtra("isFinished", 2);
		intent.putExtra("url", url);
		if (downLoadFileInfo != null) {
			intent.putExtra("nextUrl", downLoadFileInfo.getUrl());
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Stores each stopped range's bytes; the file row keeps status 2 after a failure, otherwise 0.
	 */
	@Override
	public void pause(String tag, long finished) {
		if (downLoadFailed) {
			dao.fileUpdata(url, progress, 2);
			dao.threadUpdata(url, tag, finished, 0);
		} else {
			dao.fileUpdata(url, progress, 0);
			dao.threadUpdata(url, tag, finished, 0);
		}
	}

}
