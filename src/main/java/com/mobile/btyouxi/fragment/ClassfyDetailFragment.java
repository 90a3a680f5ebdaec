/*
 * Shows one category's games as a paged pull-to-refresh list, using the tid and stid passed in the
 * fragment arguments. Becoming visible, pulling to refresh and pulling to load more all go through
 * request, which builds a signed query for the page held in currentPage. requestSuccess parses the
 * reply into the adapter and, for page one, saves the reply to the page cache and stores the
 * refresh time that the header shows. currentPage is shared state: load more raises it before
 * requesting, and a failure or parse error lowers it again. EventBus download, install and
 * connectivity events only redraw the adapter.
 */
package com.mobile.btyouxi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.bean.GameList;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ClassfyDetailFragment extends BaseFragment implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, RecordLoadCountListener{
	private XListView xListView;
	private SQLiteDao dao;
	private boolean isFirst = true;
	private GameListAdapter myAdapter;
	private static final String ARG_CATE_ID = "cateId";
	private String mCateId;
	private String tagId = "11";
	public String label = "分类详情";
	/**
	 * Sent as the pageSize query value, so each request asks for up to ten items.
	 */
	private final int pageSize = 10;
	/**
	 * One-based page index sent as "p"; page 1 means "replace the list", any higher page means
	 * "append".
	 */
	private int currentPage = 1;
	private String tid;
	private String stid;
	private String ref;
	private GifImageView gifImageView;
	private View loading_view;
	private RelativeLayout rl_content;
	//数据加载,更新接口数据的标识设定
	public final String REQUEST_CLASSIFICATION_HOTEST = "LatestFragment_hotest";
	//页面缓存中用的识别标识
	public final String CACHE_TAG_TOTAL = "HotestFragment_total";
	public final String CACHE_TAG_CLASSIFICATION = "HotestFragment_classification";
	//页面刷新时的标识
	public final String REFRESH_TOTAL_KEY = "HotestFragment_update_time_total";
	public final String REFRESH_CLASSIFICATION_KEY = "HotestFragment_update_time_classification";
	private View emptyView;


	public ClassfyDetailFragment() {
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hotest, null);
		findView(view);

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs each time the page becomes visible, so returning to it reloads page 1 and replaces
		// whatever was listed.
		if (isVisibleToUser) {
			// The pager shows the first page before its onCreate runs, so the page is read here.
			tid = getArguments().getString("tid");
			stid = getArguments().getString("stid");
			requestData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(myAdapter != null){
			myAdapter.registerBroadCast();
		}
	}

	public void onEventMainThread(DownLoadStatusChange status) {
		if(myAdapter != null){
			myAdapter.refreshList();
		}
	}

	private void findView(View view) {
		xListView = (XListView) view.findViewById(R.id.listview_hotest);
		loading_view = view.findViewById(R.id.loading_view);
		gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
		rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
		emptyView = view.findViewById(R.id.empty_view);
		xListView.setEmptyView(emptyView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTimeListener(this);
		// The content stays hidden behind the loading animation until the first reply or failure
		// calls showLoadView(false).
		showLoadView(true);
		// mCateId is never assigned in the code shown, so this branch always takes the "total"
		// key.
		if(TextUtils.isEmpty(mCateId)) {
			xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
			} else {
				xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
				}
		setListView();

	}

	private void requestData() {
		// Resetting to page 1 makes parsingJson clear the adapter before adding, so the reply
		// replaces the list instead of extending it.
		currentPage = 1;
		request(true);
	}

	private void request(boolean showDialog) {

		// A LinkedHashMap keeps insertion order, so getMD5 and jointUrl see the keys in the same
		// order; sign is added only after the signature is computed, so it is not part of its own
		// input.
		LinkedHashMap<String, String> keyValues = new LinkedHashMap<>();
		keyValues.put("m", "api");
		keyValues.put("c", "game");
		keyValues.put("a", "getlist");
		// stid is sent only when it is set and not "0"; for example, stid "0" and tid "7" send
		// just tid=7.
		if (!TextUtils.isEmpty(stid) && !stid.equals("0")) {
			keyValues.put("stid", stid);
		}
		keyValues.put("tid", tid);
		keyValues.put("pageSize", "" + pageSize);
		// After two load-more pulls from a fresh list, currentPage is 3 and this sends p=3.
		keyValues.put("p", "" + currentPage);
		keyValues.put("urlCode", "1006");
		String sign = HttpTools.getMD5(keyValues);
		keyValues.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.gamesite.example/index.php?", keyValues);
		requestGet(url, REQUEST_CLASSIFICATION_HOTEST);
	}

	private void loadLocationData() {
		PageCache cache = null;
		if(TextUtils.isEmpty(mCateId)) {
		cache = dao.pageCacheQuery(CACHE_TAG_TOTAL);
		} else {
			cache = dao.pageCacheQuery(CACHE_TAG_CLASSIFICATION);
			}
		if (cache != null) {
			parsingJson(cache.getSaveJson());
		}
	}

	@Override
	public void requestFailed(OkhttpFailure failureBean) {
		super.requestFailed(failureBean);
		// Undoes the increment made in onLoadMore, so the next pull asks for the same page again;
		// for example, a failed page 3 drops back to 2. Page 1 is never lowered.
		if(currentPage != 1){
			currentPage --;
		}
		showLoadView(false);
		refreshTime = 0;
		// Stops the header and footer animations even though no data arrived.
		onLoad();
	}
	/**
	 * 刷新完成隐藏动画
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	@Override
	public void requestSuccess(OkhttpSuccess okhttpSuccess) {
		super.requestSuccess(okhttpSuccess);
		// Called before the tag check, so the pull animations stop for any successful reply.
		onLoad();
		if (okhttpSuccess.getTag().equals(REQUEST_CLASSIFICATION_HOTEST)) {
			showLoadView(false);
			try {

				String responseString = okhttpSuccess.getStringJson();
				JSONObject json = new JSONObject(responseString);
				int resultCode = json.getInt("resultCode");
				// Any other resultCode leaves the list as it was and shows no message.
				if (resultCode == 100) {
					parsingJson(json.getJSONObject("resultData").toString());
					if(TextUtils.isEmpty(mCateId)) {
						// Only the first page is cached and timestamped; later pages are appended
						// on top of it and are not stored.
						if (currentPage == 1) {
							SharePreferenceUtils.putLong(REFRESH_TOTAL_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
							// Looks the tag up first so the cache holds a single row per tag,
							// updated in place rather than inserted twice.
							if (dao.pageCacheQuery(CACHE_TAG_TOTAL) != null) {
								dao.pageCacheUpdata(new PageCache(CACHE_TAG_TOTAL, json.getJSONObject("resultData").toString()));
							} else {
								dao.pageCacheInsert(new PageCache(CACHE_TAG_TOTAL, json.getJSONObject("resultData").toString()));
							}
						}
					} else {
						if (currentPage == 1) {
							SharePreferenceUtils.putLong(REFRESH_CLASSIFICATION_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
							if (dao.pageCacheQuery(CACHE_TAG_CLASSIFICATION) != null) {
								dao.pageCacheUpdata(new PageCache(CACHE_TAG_CLASSIFICATION, json.getJSONObject("resultData").toString()));
							} else {
								dao.pageCacheInsert(new PageCache(CACHE_TAG_CLASSIFICATION, json.getJSONObject("resultData").toString()));
							}
						}
					}
				}
			} catch (Exception e) {
				// A parse failure is rolled back the same way as a request failure, and a toast
				// shows the exception text.
				if(currentPage != 1){
					currentPage --;
				}
				showLoadView(false);
				refreshTime = 0;
				showToast(getResources().getString(R.string.hotest_parse_error) + e.toString());
				e.printStackTrace();
			}
		}
	}

	private void parsingJson(String responseString) {
		Gson gson = new Gson();
		GameList gameList = gson.fromJson(responseString, GameList.class);
		List<GameItem> list = gameList.getListData();
		// On page 1 the old rows are dropped, so a refresh replaces the list; later pages are
		// added after the existing rows.
		if(currentPage == 1){
		myAdapter.clearList();
		}
		myAdapter.addList(list);
		// When the server reports no next page, pull-to-load is turned off so the footer stops
		// asking; a later page-1 reply with more pages turns it back on.
		if(!gameList.isNextPage()){
			xListView.setPullLoadEnable(false);
		}else {
			xListView.setPullLoadEnable(true);
		}
	}

	private void setListView() {
		// The adapter starts with no list and receives ref, which onCreate has already read from
		// the arguments because onCreateView runs after onCreate.
		myAdapter = new GameListAdapter(getActivity(), null, xListView, ref);
		myAdapter.setRecordLoadCountListener(this);
		xListView.setAdapter(myAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = SQLiteDao.getInstance(getActivity());
		// Registration here is what makes the three onEventMainThread handlers receive download,
		// install and connectivity events.
		EventBus.getDefault().register(this);
		tid = getArguments().getString("tid");
		stid = getArguments().getString("stid");
		ref = getArguments().getString("ref");
	}

	public void onEventMainThread(AppInstall appInstall) {
		if(myAdapter != null){
			myAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the reply replace the list.
		currentPage = 1;
		request(false);
	}

	@Override
	public void onLoadMore() {
		// With no network the page is not advanced and nothing is requested, so currentPage keeps
		// matching the last loaded page.
		if(HttpTools.isNetworkConnected(getActivity())){
			currentPage ++;
			request(false);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(myAdapter!=null){
			// Clears the rows and stops the adapter's broadcasts when the view goes away; a new
			// view gets a new adapter from setListView.
			myAdapter.clearList();
			myAdapter.unregisterBroadCast();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// pairs with the registration in onStart
		if(myAdapter != null){
			myAdapter.unregisterBroadCast();
		}
	}

	@Override
	public void onDestroy() {
		// pairs with the registration in onCreate, so a recreated view still hears events
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(ConnectivityChange connectivityChange) {
		if(myAdapter != null){
			myAdapter.refreshList();
		}
	}
	@Override
	public void updateTime() {
		// Called by the list header so it re-reads the saved time; it uses the same key choice as
		// findView and requestSuccess.
		if(TextUtils.isEmpty(mCateId)) {
			xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
			} else {
				xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		StatSDKService.onResume(getActivity(), "YOUR_STAT_APP_KEY");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(getActivity(), "YOUR_STAT_APP_KEY");
	}

	@Override
	public void requestRecordLoadCount(String apk, String ref) {
		// Passes the adapter's download-count record to the base class's recordLoadNum.
		recordLoadNum(apk, ref);
	}

	/**
	 * 页面显示加载界面
	 * @param isShow
	 */
	private void showLoadView(boolean isShow) {
		// Switches between the content and the loading animation; the GIF is started when shown
		// and released when hidden.
		if (isShow) {
			rl_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			setLoadView(gifImageView);
		} else {
			rl_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView);
		}
	}


}
