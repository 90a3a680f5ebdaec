/*
 * Shows one game collection, identified by the "cid" intent extra: a header with a banner image,
 * title and intro sits above a paged, pull-to-refresh game list. onCreate binds the views, then
 * request() shows the loading view and fetches page currentPage. requestSuccess fills the header
 * and the adapter from the result, while requestFailed and parse errors step currentPage back so
 * that page is asked for again. Pull-to-refresh resets currentPage to 1 and load-more advances it,
 * both through requestDate(). EventBus events for network, install, download status and the
 * unfinished-download count refresh the adapter or the download icon, so the registration in
 * onCreate is matched by unregister in onDestroy.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ClassificationList;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameColletion;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.interfaces.RecordLoadCountListener;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 游戏合集
 */
public class GameCollectionActivity extends SwipeBackActivity implements XListView.IXListViewListener, RecordLoadCountListener, XListViewHeader.RefreshUpdateTimeListener, View.OnClickListener {
	private XListView xListView ;			//列表控件
	private GameListAdapter myAdapter ;	//列表适配器
	private SQLiteDao dao ;					//数据库对象
	private Gson gson ;						//JSON解析
	
	/**
	 * 1-based page number sent as "p". It is raised before a load-more request and lowered again
	 * when that request fails, so after a failure it names the last page that loaded.
	 */
	private int currentPage = 1 ;			//当前页
	private String cid ;					//合集id
	
	/**
	 * Tag passed to requestGet and compared in requestSuccess and requestFailed to pick out this
	 * screen's list responses.
	 */
	public final String REQUEST_GAMECOLLECTION_LIST = "GameCollectionActivity_list" ; 	//游戏合集请求
	/**
	 * Preferences key under which the time of the last first-page load is stored and read back for
	 * the pull header's refresh-time text.
	 */
	public final String REFRESH_KEY = "GameCollectionActivity_update_time" ; 				//刷新键
	private View headView ;													//头布局   
	private TextView headView_title ;										//头布局标题
	private TextView headView_content ;										//头布局介绍
	private ImageView headView_ad ;											//头布局广告图
	
	private ImageView iv_navigation_download_tip ;							//"小火箭"
	private LinearLayout ll_back ;											//返回
	private RelativeLayout rl_navigation_download ;							//跳到下载页面
	
	private GifImageView gifImageView ; 									//加载动画
	private View loading_view ; 											//加载View
	private RelativeLayout rl_content ; 									//内容
	private View emptyView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_colletion);
		
		// Registered here so the onEventMainThread handlers receive events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		dao = SQLiteDao.getInstance(GameCollectionActivity.this) ;
		gson = new Gson() ;
		
		// Read before request() so the first query carries it.
		cid = getIntent().getStringExtra("cid") ;
		findView() ;
		registerListener() ;
		request() ;
	}

	private void registerListener() {
		ll_back.setOnClickListener(this);
		rl_navigation_download.setOnClickListener(this);
	}

	/**
	 * Used only for the first load: it hides the content behind the loading animation, whereas
	 * refresh and load-more call requestDate() directly and rely on the list's own indicators.
	 */
	private void request() {
		showLoadView(true);
		requestDate() ;
	}

	private void requestDate() {
		// The signature is computed over the six parameters before "sign" itself is added, so the
		// signature is not part of its own input.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>() ;
		map.put("m", "api") ;
		map.put("c", "compilation") ;
		map.put("a", "getcompigames") ;
		map.put("cid", cid) ;
		map.put("p", "" + currentPage) ;
		map.put("urlCode", "1037") ;
		String sign = HttpTools.getMD5(map) ;
		map.put("sign", sign) ;
		
		String url = HttpTools.jointUrl("http://api.gamecenter.example/index.php?", map) ;
		Log.i("ceshi", "游戏合集地址: " + url) ;
		requestGet(url, REQUEST_GAMECOLLECTION_LIST) ;
	}
	
	private void findView() {
		xListView = (XListView) findViewById(R.id.listview_game_collection) ;
		this.emptyView = findViewById(R.id.empty_view);
		loading_view = findViewById(R.id.loading_view);
		// Inflated with no parent, then attached as a list header in setUpListView.
		headView = LayoutInflater.from(GameCollectionActivity.this).inflate(R.layout.game_colletion_headview, null) ;
		headView_title = (TextView) headView.findViewById(R.id.tv_describe_title) ;
		headView_content = (TextView) headView.findViewById(R.id.tv_describe_content) ;
		headView_ad = (ImageView) headView.findViewById(R.id.iv_colletion_ad) ;
		
		iv_navigation_download_tip = (ImageView) findViewById(R.id.iv_navigation_download_tip) ;
		iv_navigation_download_tip.setVisibility(View.VISIBLE) ;
		ll_back = (LinearLayout) findViewById(R.id.ll_back) ;
		rl_navigation_download = (RelativeLayout) findViewById(R.id.rl_navigation_download) ;
		gifImageView = (GifImageView)findViewById(R.id.gif_loading);
		/** 内容 */
		rl_content = (RelativeLayout) findViewById(R.id.rl_content) ;
		rl_navigation_download.setVisibility(View.VISIBLE);
		
		// Both calls need the views found above: unLoadCount sets the download icon and
		// setUpListView attaches headView.
		unLoadCount() ;
		setUpListView() ;
	}
	
	/**
	 * 根据未完成下载的数量切换下载入口图标
	 */
	private void unLoadCount() {
	    // Example: a count of 3 unfinished downloads shows the downloading icon, while 0 shows the
	    // plain download icon.
	    int count = dao.fileSizeQuery();
	    if (count != 0) {
	        iv_navigation_download_tip.setImageResource(R.drawable.navigation_downloading);
	    } else {
	        iv_navigation_download_tip.setImageResource(R.drawable.navigation_download);
	    }
	}

	/**
	 * Fired when the download count changes; the count is re-read from the database.
	 */
	public void onEventMainThread(LoadNum load) {
		unLoadCount() ;
	}
	
	private void setUpListView() {
		// The header is added before setAdapter, which older ListView versions require.
		xListView.addHeaderView(headView); 
		xListView.setEmptyView(emptyView);
		xListView.setPullRefreshEnable(true);
		// Load-more starts enabled and is then switched by parsingJson according to the server's
		// next-page flag.
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTimeListener(this);
		xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this)) ;
		
		// The adapter starts with no data, and parsingJson appends the pages. registerBroadCast is
		// balanced by unregisterBroadCast in onDestroy.
		myAdapter = new GameListAdapter(this, null, xListView);
		myAdapter.isAddHeadView(true) ;
		myAdapter.setRecordLoadCountListener(this);
		myAdapter.registerBroadCast();
		xListView.setAdapter(myAdapter);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is offset by 2 before indexing the adapter, e.g. a tap at
				// position 2 opens item 0; a null item is ignored.
				if (myAdapter.getItem(position - 2) != null) {
					ClassificationList.ClassificationItem item = (ClassificationList.ClassificationItem) myAdapter.getItem(position - 2);
					Intent intent = new Intent(GameCollectionActivity.this, DownLoadDetailActivity.class);
					intent.putExtra("gameId", item.getId());
					startActivity(intent);
				}
			}
		});
	}
	
	
	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		// Stops both pull indicators and hides the loading view for every response, including
		// responses for other tags.
		onLoad() ;
		showLoadView(false);
		String str ;
		JSONObject obj ;
		if (success.getTag().equals(REQUEST_GAMECOLLECTION_LIST)) {
			try {
				str = success.getStringJson();
				obj = new JSONObject(str) ;
				int resultCode = obj.getInt("resultCode") ;
				// Only code 100 carries list data. Other codes leave the list unchanged but still
				// reach the refresh-time update below.
				if (resultCode == 100) {
					JSONObject mObj = obj.getJSONObject("resultData") ;
					parsingJson(mObj.toString()) ;
				}
				
				// Only a first-page load counts as a refresh for the stored time.
				if (currentPage == 1) {
					SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(), GameCollectionActivity.this, "freshTime") ;
				}
			} catch (Exception e) {
				// A parse error on a later page undoes the increment from onLoadMore, so the next
				// load-more asks for the same page; page 1 is never lowered.
				if (currentPage != 1) {
					currentPage-- ;
				}
				e.printStackTrace();
			}
		}
	}


	private void parsingJson(String resultData) {
		// The header is rebuilt from every page's response, not only the first.
		GameColletion gameColletion = gson.fromJson(resultData, GameColletion.class) ;
		setHeadView(gameColletion) ;
		
		// Page 1 replaces the list, as on refresh; later pages are appended.
		if (currentPage == 1) {
			myAdapter.clearList() ;
		}
		
		myAdapter.addList(gameColletion.getListData());
	
		// When the server reports no next page, load-more stays off until a refresh returns a page
		// that has a next page.
		if (gameColletion.isNextPage()) {
			xListView.setPullLoadEnable(true);
		} else {
			xListView.setPullLoadEnable(false);
		}
	}


	private void setHeadView(GameColletion gameColletion) {
		// Empty fields keep the header's previous text, so a refresh with a missing title still
		// shows the old title.
		if (gameColletion != null && gameColletion.getCompilation() != null) {
			com.mobile.btyouxi.bean.GameColletion.ColletionDescribe colletionDescrible = gameColletion.getCompilation() ;
			Picasso.with(GameCollectionActivity.this).load(colletionDescrible.getPhoto())
					.placeholder(R.drawable.deafult750x280)
					.error(R.drawable.deafult750x280)
					.into(headView_ad);
			
			if (!TextUtils.isEmpty(colletionDescrible.getTitle())) {
				headView_title.setText(gameColletion.getCompilation().getTitle());
			}
			if (!TextUtils.isEmpty(colletionDescrible.getIntro())) {
				headView_content.setText(colletionDescrible.getIntro());
			}
		}
	}

	@Override
	public void requestFailed(OkhttpFailure failure) {
		super.requestFailed(failure);
		onLoad() ;
		showLoadView(false);
		// Example: load-more moves currentPage from 2 to 3; if that fails it returns to 2, and the
		// next pull requests page 3 again.
		if (failure.tag.equals(REQUEST_GAMECOLLECTION_LIST)) {
			if (currentPage != 1) {
				currentPage-- ;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes parsingJson clear the adapter and makes the success path store a
		// new refresh time.
		currentPage = 1 ;
		requestDate() ;
	}

	@Override
	public void onLoadMore() {
		// Without a network the page is not advanced and no request is sent.
		if (HttpTools.isNetworkConnected(GameCollectionActivity.this)) {
			currentPage++ ;
			requestDate() ;
		}
	}
	
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	
	@Override
	public void requestRecordLoadCount(String gamId, String ref) {
		recordLoadNum(gamId, ref) ;
	}
	
	@Override
	protected void onDestroy() {
		
		
		// The null check covers onDestroy running before setUpListView created the adapter.
		if (myAdapter != null) {
			myAdapter.unregisterBroadCast();
		}
		
		EventBus.getDefault().unregister(this) ;
		super.onDestroy();
	}
	
	/**
	 * 接受网络变化通知
	 */
	public void onEventMainThread(ConnectivityChange key) {
		// Network and download-status changes call refreshList, while install changes only redraw
		// the rows with notifyDataSetChanged.
		if (myAdapter != null) {
			myAdapter.refreshList() ;
		}
	}
	
	/**
	 * 接受安装卸载通知
	 */
	public void onEventMainThread(AppInstall install) {
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged() ;
		}
	}
	
	/**
	 * 接受下载状态改变的通知，下载过程中状态的改变如下载，暂停，显示方式不同
	 */
	public void onEventMainThread(DownLoadStatusChange statusChange) {
		if (myAdapter != null) {
			myAdapter.refreshList() ;
		}
	}

	@Override
	public void updateTime() {
		// Called by the pull header to re-read the stored time before showing it.
		xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this)) ;
	}
	
	/**
	 * 设置加载动画
	 */
	private void showLoadView(boolean isShow) {
		// Swaps the content and the loading view; the GIF is set up when shown and released
		// through recycleLoadView when hidden.
		if (isShow) {
			rl_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			
			setLoadView(gifImageView) ;
		} else {
			rl_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView) ;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:	//回退
			finish() ;
			break;
		case R.id.rl_navigation_download:	//界面跳转
			//用户点击下载中，需要跳转到下载列表中
			Intent i = new Intent(GameCollectionActivity.this, DownLoadActivity.class);
			// Started with a fixed action string that the download screen can read.
			i.setAction("DownLoadDetailActivity_show_action");
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
