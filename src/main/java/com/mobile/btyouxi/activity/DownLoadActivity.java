/*
 * Runs the download manager screen, which shows an in-progress list and a finished list built from
 * SQLiteDao rows. A progress broadcast, EventBus events and DownLoadListener callbacks from the
 * two DownLoadAdapters all mutate the same list objects in place and then notify the adapters.
 * loadingMap indexes loadingList by URL so those updates reach the displayed item. A new download
 * goes from fileIsDownload to a length-measuring thread, then to the main-thread handler, which
 * inserts the row and starts DownLoadService. Installing hashes the APK on a worker thread, asks
 * the server for its MD5, and launches the package installer from requestSuccess only when the
 * rules there pass.
 */
package com.mobile.btyouxi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.DownLoadAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.DownLoadListener;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.tools.FindGameHorizontalController;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.HorizontalConflictScrollView;
import com.mobile.btyouxi.view.NormalDialog;
import com.mobile.btyouxi.view.ScrollViewListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载列表页面
 */
public class DownLoadActivity extends SwipeBackActivity implements View.OnClickListener, DownLoadListener {
	private LinearLayout ll_load_task, ll_load_finished, ll_back;
	private ScrollViewListView listview_load_task, listview_load_finished;
	private TextView tv_clear_record, tv_loading_num, tv_loaded_num, tv_back_name;
	private RelativeLayout rl_download, rl_empty_load;

	private View status_bg;
	private SQLiteDao dao;

	/**
	 * The in-progress rows: query 0 results first, then query 2 results appended.
	 */
	private List<DownLoadFileInfo> loadingList;
	private List<DownLoadFileInfo> loadFinished;
	/**
	 * Maps each URL in loadingList to the same object the task adapter shows, so a lookup can
	 * change what is on screen. It stays null until getList or setup runs, and several handlers
	 * treat null as "no list shown yet".
	 */
	private Map<String, DownLoadFileInfo> loadingMap;

	private String gameId;
	/**
	 * Set by install and read later, when the MD5 response arrives, to build the installer URI.
	 */
	private String installPath;// 安装路径
	/**
	 * Upper-cased MD5 of the local APK, written on the worker thread in install and compared in
	 * requestSuccess.
	 */
	private String apkCode;

	private DownLoadAdapter taskAdapter;
	private DownLoadAdapter finishAdapter;
	private long time;
	private ProgressBroadcastReceiver progressBroadcastReceiver;
	private String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/btgames/360StrongBox_1.0.9.1008.apk";

	/**
	 * The only action ProgressBroadcastReceiver is registered for.
	 */
	public static final String ACTION_LOAD_BROAD = "com.mobile.btyouxi.ProgressBroadcastReceiver";
	/**
	 * Only an intent with this action makes getIntentInfo load and show the lists.
	 */
	public static final String DOWNLOADACTIVITY_SHOW_ACTION = "DownLoadDetailActivity_show_action";
	public static final String DOWNLOADACTIVITY_LOAD_ACTION = "DownLoadDetailActivity_load_action";
	// 下载完成获取apk md5校验请求标识
	public final String REQUEST_CHECK_APKMD5_TAG = "DownLoadActivity_check_apk";

	private static final int pageSize = 6;
	private String tagId = "9";
	/**
	 * Nothing shown here advances this; it can only be decremented after a parse failure, and only
	 * when it is above 1.
	 */
	private int currentPage = 1;// 当前页码
	public final String REQUEST_RECOMMEND_DOWNLOAD = "DownLoadActivity_recommend";

	/**
	 * 标题文字
	 **/
	public final String title = "下载管理";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// Registration enables the onEventMainThread handlers below; onDestroy undoes it.
		EventBus.getDefault().register(this);
		// 显示数据加载动画
		showDialog();
		findView();
		// dao has to exist before getIntentInfo, because getList queries it. findView has to run
		// first too, because getList writes the counter views.
		dao = SQLiteDao.getInstance(DownLoadActivity.this);
		getIntentInfo(getIntent());
		registerBroadcast();
		requestData();
		time = System.currentTimeMillis();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The receiver and EventBus stay registered from onCreate, so only the list load and the
		// recommendation request are repeated.
		super.onNewIntent(intent);
		showDialog();
		getIntentInfo(intent);
		requestData();
		time = System.currentTimeMillis();
	}

	/**
	 * 注册广播 用于接收下载进度
	 */
	private void registerBroadcast() {
		progressBroadcastReceiver = new ProgressBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOAD_BROAD);
		registerReceiver(progressBroadcastReceiver, filter);
	}

	/**
	 * 从别页面跳转过来直接显示数据
	 * 
	 * @param intent
	 */
	private void getIntentInfo(Intent intent) {
		// Any other action, or a null intent, leaves the lists as they are. On first launch they
		// stay null.
		if (intent != null && intent.getAction() != null && intent.getAction().equals(DOWNLOADACTIVITY_SHOW_ACTION)) {
			getList();
		}
	}

	/**
	 * 判断是否下载
	 * 
	 * @param fileInfo
	 */
	private void fileIsDownload(DownLoadFileInfo fileInfo) {
		// 确定下载地址获取数据库中下载的信息
		DownLoadFileInfo info = dao.fileQuery(fileInfo.getUrl());

		// With no DB row, the length is measured on a thread and the handler inserts the row. With
		// a row, setup reloads the lists with isDownLoad true, which never inserts. isFinished 1
		// and 2 give a toast; 0 gives none.
		if (info == null)// 新下载
		{
			downLoadFileLength(fileInfo);
		} else {
			setup(fileInfo.getUrl(), fileInfo, true);
			// 已完成
			if (info.getIsFinished() == 1) {
				showToast(getResources().getString(R.string.has_load));
			} else if (info.getIsFinished() == 2)// 失败
			{
				showToast(getResources().getString(R.string.load_failed));
			}
		}
	}

	@Override
	public void requestFailed(OkhttpFailure failure) {
		super.requestFailed(failure);
		dismissDialog();
		// Failures of "record_loadnum" and of the recommendation request are silent. Only the MD5
		// check shows a toast.
		if (failure.tag.equals("record_loadnum")) {

		} else if (failure.tag.equals(REQUEST_CHECK_APKMD5_TAG)) {
			showToast("网络请求失败");
		}

	}

	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		dismissDialog();
		// Only resultCode 100 is acted on, and JSON errors are just printed. When isChkmd5 is
		// false, the installer starts without comparing. When it is true, the server MD5 must
		// equal apkCode exactly, and apkCode is upper case. For example, a local hash "ab12"
		// becomes "AB12", which matches a server value "AB12" but not "ab12".
		if (success.getTag().equals(REQUEST_CHECK_APKMD5_TAG)) {// 校验apk
			String str = success.getStringJson();
			try {
				JSONObject obj = new JSONObject(str);
				if (obj.getInt("resultCode") == 100) {
					JSONObject resultData = obj.getJSONObject("resultData");
					String code = resultData.getString("md5");
					if (resultData.getBoolean("isChkmd5")) {
						if (TextUtils.isEmpty(apkCode)) {
							showToast("文件解析错误,可删除重新下载");
						} else if (code.equals(apkCode)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							showToast("文件校验失败");
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(installPath)), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (success.getTag().equals("record_loadnum")) {
			Log.i("ceshi", "记录成功: " + success.getStringJson());
		} else if (success.getTag().equals(REQUEST_RECOMMEND_DOWNLOAD)) {
			// 显示推荐数据 增加到布局中
			try {
				String str = success.getStringJson();
				JSONObject obj = new JSONObject(str);
				if (obj.getInt("resultCode") == 100) {
					// The listData array is turned back into a string so Gson can parse it into a
					// typed list.
					parsingSelectListJson(obj.getJSONObject("resultData").getJSONArray("listData").toString());
				}
			} catch (Exception e) {
				Log.i("ceshi", "解析失败原因: " + e.toString());
				// Any exception in parsing or in building the row steps the page back, so the same
				// page would be asked for again.
				if (currentPage != 1)
					currentPage--;
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析推荐列表json
	 * 
	 * @param content
	 */
	private void parsingSelectListJson(String content) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type ArrayList<GameItem>, so Gson
		// builds GameItem objects and not maps.
		List<GameItem> gameItemList = gson.fromJson(content, new TypeToken<ArrayList<GameItem>>() {
		}.getType());
		if(currentPage == 1){
			downLoadRecommendView(gameItemList);
		}
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// Each adapter wraps the list object itself. Later in-place changes plus
		// notifyDataSetChanged therefore show up, but getList and setup assign new lists and so
		// need new adapters.
		taskAdapter = new DownLoadAdapter(this, loadingList, this, listview_load_task);
		listview_load_task.setAdapter(taskAdapter);
		finishAdapter = new DownLoadAdapter(this, loadFinished, this, listview_load_finished);
		listview_load_finished.setAdapter(finishAdapter);
		setVisible();
	}

	/**
	 * 设置是否显示布局
	 */
	private void setVisible() {
		dismissDialog();
		boolean isExist = false;
		// A section is hidden when its list is null or empty. The empty placeholder shows only
		// when both sections are hidden. For example, 0 loading and 2 finished hides the task
		// section, shows the finished section and hides the placeholder.
		if (loadingList == null || loadingList.size() == 0) {
			ll_load_task.setVisibility(View.GONE);
			listview_load_task.setVisibility(View.GONE);
		} else {
			listview_load_task.setVisibility(View.VISIBLE);
			ll_load_task.setVisibility(View.VISIBLE);
			isExist = true;
		}
		if (loadFinished == null || loadFinished.size() == 0) {
			ll_load_finished.setVisibility(View.GONE);
			listview_load_finished.setVisibility(View.GONE);
		} else {
			listview_load_finished.setVisibility(View.VISIBLE);
			ll_load_finished.setVisibility(View.VISIBLE);
			isExist = true;
		}
		if (isExist) {
			rl_empty_load.setVisibility(View.GONE);
		} else {
			rl_empty_load.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 网络监听
	 * 
	 * @param connectivityChange
	 */
	public void onEventMainThread(ConnectivityChange connectivityChange) {
		// Any connectivity change reloads both lists from the database.
		fresh();
	}

	/**
	 * 下载开始,暂停,失败
	 * 
	 * @param statusChange
	 */
	public void onEventMainThread(DownLoadStatusChange statusChange) {
		// A null map means no list was built yet, so the event is ignored.
		if (loadingMap == null)
			return;
		DownLoadFileInfo file = dao.fileQuery(statusChange.getUrl());
		// When the row is gone from the database, the item is dropped from loadingList and the
		// task adapter is told through setMap.
		if (file == null) {
			if (loadingMap.containsKey(statusChange.getUrl()))
				loadingList.remove(loadingMap.get(statusChange.getUrl()));
			if (taskAdapter != null)
				taskAdapter.setMap();
		} else {
			// Otherwise status and isFinished are copied from the DB row onto the displayed
			// object, so the adapter shows the stored state.
			if (loadingMap.containsKey(statusChange.getUrl())) {
				DownLoadFileInfo temp = loadingMap.get(statusChange.getUrl());
				temp.setStatus(file.getStatus());
				temp.setIsFinished(file.getIsFinished());
			}
			if (taskAdapter != null)
				taskAdapter.notifyDataSetChanged();

		}
		if (finishAdapter != null)
			finishAdapter.notifyDataSetChanged();
	}

	/**
	 * 计算文件大小
	 * 
	 * @param fileInfo
	 */
	public void onEventMainThread(DownLoadFileInfo fileInfo) {
		// A URL that is not yet listed is added to both the list and the map. A known URL only
		// gets its file length updated.
		if (loadingMap != null) {
			if (!loadingMap.containsKey(fileInfo.getUrl())) {
				loadingMap.put(fileInfo.getUrl(), fileInfo);
				loadingList.add(fileInfo);
				taskAdapter.notifyDataSetChanged();
			} else {
				DownLoadFileInfo temp = loadingMap.get(fileInfo.getUrl());
				temp.setFileLenth(fileInfo.getFileLenth());
				taskAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 刷新页面数据
	 */
	private void fresh() {
		// the lists exist once a list was shown
		if (loadingMap == null)
			return;
		// The lists are cleared and refilled in place, not reassigned, so the existing adapters
		// keep pointing at them.
		loadingList.clear();
		loadFinished.clear();
		loadingMap.clear();

		List<DownLoadFileInfo> downloadLoading = dao.fileQuery(0);
		// Both fresh and getList pass "1" as the second argument for the finished list. setup
		// passes "2".
		List<DownLoadFileInfo> loadFinishedPage = dao.fileQuery(1, "1");

		List<DownLoadFileInfo> downloadPause = dao.fileQuery(2);

		loadingList.addAll(downloadLoading);
		loadingList.addAll(downloadPause);
		loadFinished.addAll(loadFinishedPage);
		for (DownLoadFileInfo item : loadingList) {
			loadingMap.put(item.getUrl(), item);
		}

		tv_loading_num.setText(loadingList.size() + "");
		tv_loaded_num.setText(loadFinished.size() + "");
		if (taskAdapter != null)
			taskAdapter.notifyDataSetChanged();
		if (finishAdapter != null)
			finishAdapter.notifyDataSetChanged();
		setVisible();
	}

	/**
	 * 获取下载列表 显示页面
	 */
	private void getList() {
		// New list objects are assigned here, so setAdapter at the end must build new adapters
		// over them.
		loadingList = dao.fileQuery(0);
		loadFinished = dao.fileQuery(1, "1");

		List<DownLoadFileInfo> downloadPause = dao.fileQuery(2);
		loadingList.addAll(downloadPause);
		loadingMap = new HashMap<>();
		for (DownLoadFileInfo item : loadingList) {
			loadingMap.put(item.getUrl(), item);
		}
		tv_loading_num.setText(loadingList.size() + "");
		tv_loaded_num.setText(loadFinished.size() + "");
		setAdapter();
	}

	/**
	 * 设置布局文件
	 * 
	 * @param url
	 *            下载地址
	 * @param isDownLoad
	 *            是否下载
	 */
	private void setup(String url, DownLoadFileInfo fileInfo, boolean isDownLoad) {
		// The lists are rebuilt the same way as in getList, except that the finished query uses
		// "2".
		loadingList = dao.fileQuery(0);
		loadFinished = dao.fileQuery(1, "2");

		List<DownLoadFileInfo> downloadPause = dao.fileQuery(2);
		loadingList.addAll(downloadPause);
		loadingMap = new HashMap<>();
		for (DownLoadFileInfo item : loadingList) {
			loadingMap.put(item.getUrl(), item);
		}

		// A row is inserted only for a new download: isDownLoad false and the URL not yet listed.
		// For example, with 3 rows listed, a new URL makes the list 4 long and posts LoadNum "4".
		if (!loadingMap.containsKey(url) && !isDownLoad) {
			loadingMap.put(url, fileInfo);
			dao.fileInsert(fileInfo);
			loadingList.add(fileInfo);
			EventBus.getDefault().post(new LoadNum(loadingList.size() + ""));
		}
		tv_loading_num.setText(loadingList.size() + "");
		tv_loaded_num.setText(loadFinished.size() + "");
		setAdapter();
	}

	/**
	 * 获取猜你喜欢数据
	 */
	private void requestData() {
		// LinkedHashMap keeps insertion order, which the signature depends on. sign is computed
		// over m, c, a and urlCode, and only then added to the map.
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("m", "api");
		map.put("c", "game");
		map.put("a", "getdownloadrelations");
		map.put("urlCode", "1008");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.apihost.example/index.php?", map);
		requestGet(url, REQUEST_RECOMMEND_DOWNLOAD);
	}

	/**
	 * 下载列表 猜你喜欢推荐视图
	 * 
	 * @param disPlayload
	 *            ：推荐数据源
	 */
	private void downLoadRecommendView(List<GameItem> disPlayload) {
		// Builds the horizontal recommendation row from the parsed items.
		HorizontalConflictScrollView horizontal = (HorizontalConflictScrollView) findViewById(R.id.horizontal);
		horizontal.setLayout(layout);
		FindGameHorizontalController horController = new FindGameHorizontalController(this);
		horController.addChildView(disPlayload, null);
		LinearLayout layout = horController.getParent();
		// a new intent asks again; the new row replaces the old one
		horizontal.removeAllViews();
		horizontal.addView(layout);
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		ll_load_task = (LinearLayout) findViewById(R.id.ll_load_task);
		ll_load_finished = (LinearLayout) findViewById(R.id.ll_load_finished);

		listview_load_task = (ScrollViewListView) findViewById(R.id.listview_load_task);
		listview_load_finished = (ScrollViewListView) findViewById(R.id.listview_load_finished);

		tv_clear_record = (TextView) findViewById(R.id.tv_clear_record);
		tv_loading_num = (TextView) findViewById(R.id.tv_loading_num);
		tv_loaded_num = (TextView) findViewById(R.id.tv_loaded_num);

		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
		status_bg = findViewById(R.id.status_bg);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_empty_load = (RelativeLayout) findViewById(R.id.rl_empty_load);
		tv_back_name = (TextView) findViewById(R.id.tv_back_name);

		// Only this view and ll_back (set in setUpTitle) get click listeners, matching the two
		// cases in onClick.
		tv_clear_record.setOnClickListener(this);

		setUpTitle();
	}

	private void setUpTitle() {
		// The status bar spacer is shown only on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			status_bg.setVisibility(View.VISIBLE);
		} else {
			status_bg.setVisibility(View.GONE);
		}
		rl_download.setVisibility(View.GONE);
		ll_back.setOnClickListener(this);
		tv_back_name.setText(title);
	}

	/**
	 * 删除选项
	 * 
	 * @param url
	 */
	@Override
	public void deleteItem(String url) {
		setVisible();
		// Both the file row and its thread rows are deleted for the URL. loadingList is not
		// changed here, so the counters show whatever the lists hold at call time.
		dao.fileDelete(url);
		dao.threadDeleteAll(url);
		if (loadingMap != null && loadingMap.containsKey(url)) {
			loadingMap.remove(url);
		}
		tv_loading_num.setText(loadingList.size() + "");
		tv_loaded_num.setText(loadFinished.size() + "");
		// An empty count is posted here, unlike setup, which posts the list size.
		EventBus.getDefault().post(new LoadNum(""));
	}

	/**
	 * 重新下载
	 * 
	 * @param item
	 */
	@Override
	public void reDownLoad(DownLoadFileInfo item) {
		// The item is appended unconditionally, while the map takes it only if the URL is absent.
		// Both lists and both adapters must already exist.
		loadingList.add(item);
		if (!loadingMap.containsKey(item.getUrl())) {
			loadingMap.put(item.getUrl(), item);
		}
		tv_loading_num.setText(loadingList.size() + "");
		tv_loaded_num.setText(loadFinished.size() + "");
		taskAdapter.notifyDataSetChanged();
		finishAdapter.notifyDataSetChanged();
		setVisible();
	}

	/**
	 * 校验md5后安装
	 * 
	 * @param path
	 * @param gamesId
	 */
	@Override
	public void install(String path, final String gamesId) {
		installPath = path;
		final File file = new File(path);
		// A missing file only gets a toast and never reaches the network.
		if (!file.exists()) {
			showToast(getResources().getString(R.string.redownload_tip));
		} else {
			showDialog();
			// Hashing a whole APK runs off the main thread. The request is sent only after apkCode
			// is assigned. An empty hash leaves apkCode unchanged, so the empty check in
			// requestSuccess fires only when no hash was ever stored.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String code = Tools.getMd5Code(file);
					if (!TextUtils.isEmpty(code))
						apkCode = code.toUpperCase();
					LinkedHashMap<String, String> map = new LinkedHashMap<>();
					map.put("m", "api");
					map.put("c", "game");
					map.put("a", "getgamemd5code");
					map.put("gid", gamesId);
					map.put("urlCode", "1025");
					String sign = HttpTools.getMD5(map);
					map.put("sign", sign);
					String url = HttpTools.jointUrl("https://api1.apihost.example/index.php?", map);
					requestGet(url, REQUEST_CHECK_APKMD5_TAG);
				}
			}).start();
		}
	}

	/**
	 * 继续下载
	 * 
	 * @param url
	 */
	@Override
	public void continusLoad(String url) {
		// The URL must be in loadingMap. The item's isFinished is reset to 0 and both lists are
		// redrawn.
		loadingMap.get(url).setIsFinished(0);
		taskAdapter.notifyDataSetChanged();
		finishAdapter.notifyDataSetChanged();
		setVisible();
	}

	/**
	 * 更新Map对象
	 */
	private void reFreshMap() {
		// Rebuilds only the map. Its values are new objects from the DB query results, not the
		// ones held in loadingList.
		List<DownLoadFileInfo> downloadLoading = dao.fileQuery(0);
		List<DownLoadFileInfo> downloadPause = dao.fileQuery(2);
		downloadLoading.addAll(downloadPause);
		loadingMap = new HashMap<>();
		for (DownLoadFileInfo item : downloadLoading) {
			loadingMap.put(item.getUrl(), item);
		}
	}

	/**
	 * 在子线程中获取下载文件的大小
	 */
	private void downLoadFileLength(DownLoadFileInfo fileInfo) {
		new Thread(new MeasureFileLength(fileInfo)).start();
	}

	/**
	 * 主要计算下载文件的大小
	 */
	class MeasureFileLength implements Runnable {
		private DownLoadFileInfo fileInfo;

		public MeasureFileLength(DownLoadFileInfo fileInfo) {
			this.fileInfo = fileInfo;
		}

		@Override
		public void run() {
			// 获得一个消息体 发送结束
			Message msg = handler.obtainMessage();
			try {
				URL realurl = new URL(fileInfo.getUrl());
				// 通过url.openConnection获取连接对象
				HttpURLConnection conn = (HttpURLConnection) realurl.openConnection();
				// Only a read timeout of 3000 ms is set. getContentLength returns -1 when the
				// server sends no length, and that value is stored as is.
				conn.setReadTimeout(3000);
				conn.setRequestMethod("GET");
				// 返回码为200 获取的文件长度为这个文件的真实长度
				if (conn.getResponseCode() == 200) {
					long length = conn.getContentLength();
					msg.what = 1;
					fileInfo.setFileLenth(length);
					msg.obj = fileInfo;
					handler.sendMessage(msg);
				} else {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 处理消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created in a field initializer on the main thread, so it uses the
			// main looper and can touch views. On success the row is inserted through setup before
			// DownLoadService is started with the URL, name, length and image extras.
			if (msg.what == 1) {
				DownLoadFileInfo fileInfo = (DownLoadFileInfo) msg.obj;
				recordLoadNum(gameId, null);
				setup(fileInfo.getUrl(), fileInfo, false);

				// 进入后台下载
				Intent intent = new Intent(DownLoadActivity.this, DownLoadService.class);
				intent.setAction("action_download");
				intent.putExtra("url", fileInfo.getUrl());
				intent.putExtra("name", fileInfo.getName());
				intent.putExtra("fileLength", fileInfo.getFileLenth());
				intent.putExtra("imageUrl", fileInfo.getImageUrl());

				startService(intent);
			} else if (msg.what == 2) {
				showToast(getResources().getString(R.string.load_no_source));
				getList();
			} else if (msg.what == 3) {
				showToast(getResources().getString(R.string.fail_request));
				getList();
			}
		}
	};

	/**
	 * 广播接收服务器传递参数 下载
	 */
	public class ProgressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Broadcasts are ignored until the in-progress list has at least one item. The
				// isFinished extra picks the branch: 0 for progress, 1 for done, 2 for failed.
				if (loadingList != null && loadingList.size() != 0) {
					if (intent.getIntExtra("isFinished", 0) == 0) {
						String url = intent.getStringExtra("url");
						long updataSize = intent.getLongExtra("updataSize", 0);
						if (loadingMap == null || loadingMap.size() == 0)
							reFreshMap();
						DownLoadFileInfo item = loadingMap.get(url);
						if (item != null) {
							long curTime = System.currentTimeMillis();
							// Updates closer than 1000 ms to the last accepted one are dropped.
							// speed is the number of bytes since that update. For example,
							// 2,500,000 after 2,000,000 gives 500,000.
							if (curTime - item.getTime() > 1000) {
								long speed = updataSize - item.getTotalFinished();
								item.setTotalFinished(updataSize);
								item.setTime(curTime);
								if (taskAdapter != null)
									taskAdapter.updateView(item, speed);
							}
						}
					} else if (intent.getIntExtra("isFinished", 0) == 1) {
						String url = intent.getStringExtra("url");
						String nextUrl = intent.getStringExtra("nextUrl");

						// 更新Map结构
						if (loadingMap == null || loadingMap.size() == 0)
							reFreshMap();
						DownLoadFileInfo item = loadingMap.get(url);

						// 操作下载好的游戏
						if (item != null) {
							// The finished item leaves the in-progress list and map. It joins
							// loadFinished only when needInstall is "1".
							item.setIsFinished(1);
							item.setShowHide(false);
							loadingList.remove(item);
							loadingMap.remove(url);
							if (item.getNeedInstall().equals("1"))
								loadFinished.add(item);
						}
						// 下载下一个
						if (!TextUtils.isEmpty(nextUrl) && loadingMap != null && loadingMap.containsKey(nextUrl)) {
							DownLoadFileInfo nextItem = loadingMap.get(nextUrl);
							nextItem.setStatus(0);
						}
						taskAdapter.notifyDataSetChanged();
						finishAdapter.notifyDataSetChanged();
						if (taskAdapter != null)
							taskAdapter.setMap();
						tv_loading_num.setText(loadingList.size() + "");
						tv_loaded_num.setText(loadFinished.size() + "");
						setVisible();
					} else if (intent.getIntExtra("isFinished", 0) == 2) {
						String url = intent.getStringExtra("url");
						String nextUrl = intent.getStringExtra("nextUrl");
						// 更新Map结构
						if (loadingMap == null || loadingMap.size() == 0)
							reFreshMap();
						DownLoadFileInfo item = loadingMap.get(url);

						// 下载失败
						if (item != null) {
							// A failed item stays in the in-progress list, marked 2. Only the task
							// adapter is redrawn.
							item.setIsFinished(2);
						}
						// 下载下一个
						if (!TextUtils.isEmpty(nextUrl) && loadingMap != null && loadingMap.containsKey(nextUrl)) {
							DownLoadFileInfo nextItem = loadingMap.get(nextUrl);
							nextItem.setStatus(0);
						}
						taskAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations made in onCreate.
		if (progressBroadcastReceiver != null)
			unregisterReceiver(progressBroadcastReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** 刷新应用信息列表 **/
	public void onEventMainThread(AppInstall appInstall) {
		// An app install event redraws only the finished list.
		finishAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back: // 返回
			finish();
			break;
		case R.id.tv_clear_record: // 删除
		{
			// The first button, labelled "取消", only closes the dialog. The second, "确认", deletes
			// all finished downloads.
			showNormalDialog(false, "点击确认后将删除全部下载包！", "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, "确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (loadFinished != null && loadFinished.size() != 0) {
						// fileDelete(1) removes the finished rows in one call. The thread rows are
						// then removed URL by URL, and the list is cleared in place so the adapter
						// shows nothing.
						dao.fileDelete(1);
						for (DownLoadFileInfo fileInfo : loadFinished) {
							dao.threadDeleteAll(fileInfo.getUrl());
						}
					}
					loadFinished.clear();
					finishAdapter.notifyDataSetChanged();
					setVisible();
					dialog.dismiss();
				}
			});
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");// 百度统计--记录页面的起始
	}

	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");// 百度统计---计算页面停留时间
	}

	protected NormalDialog showNormalDialog(boolean isNight, String message, String positiveName, DialogInterface.OnClickListener positiveListener, String negativeName,
			DialogInterface.OnClickListener negativeListener) {
		// The dialog can be cancelled by back or an outside touch. It is returned so a caller
		// could dismiss it.
		final NormalDialog alertDialog = new NormalDialog.Builder(this, isNight).setMessage(message).setPositiveButton(positiveName, positiveListener)
				.setNegativeButton(negativeName, negativeListener).createVs();
		alertDialog.setCancelable(true);
		alertDialog.show();
		return alertDialog;
	}
}
