/*
 * Shows a paged list of game-gossip articles in a pull-to-refresh list and opens one when tapped.
 * On create it first fills the list from a page cache stored in SQLite, shows the loading view,
 * then requests page 1 from the server. Replies come back through requestSuccess and
 * requestFailed, routed by the tag given to requestGet; list replies go through parsingJson, which
 * appends or replaces rows and turns pull-up loading on or off. currentPage is the shared state:
 * onRefresh resets it, onLoadMore advances it before requesting, and failed list replies roll it
 * back. Page-1 replies also rewrite the cache and the stored refresh time, and EventBus download
 * events refresh the download icon.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.EntertainmentAdapter;
import com.mobile.btyouxi.bean.Entertainment;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class EntertainmentActivity extends SwipeBackActivity implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, View.OnClickListener{

	private LinearLayout ll_back;
	private TextView tv_activity_title; 
	private XListView xListView;
	private EntertainmentAdapter myAdapter;
	private List<Entertainment> list;
	
	private RelativeLayout rl_content;
	private View loading_view;


	//设置空数据的view
	private View emptyView;
	
	//加载gif
	private GifImageView gifImageView;
	
	private RelativeLayout rl_download;
    private TextView tv_title;
    private RelativeLayout rl_navigation_download;
    private ImageView iv_navigation_download_tip;
	/**
	 * 1-based page number sent as "p". It is reset by onRefresh and advanced by onLoadMore before
	 * each request, and a failed or unparsable list reply steps it back so the same page can be
	 * asked for again.
	 */
	private int currentPage = 1;
	private static final int pageSize = 10;
	
	public static final String title = "游戏八卦";
	private SQLiteDao dao;
	/**
	 * Tags handed to requestGet; the callbacks compare them to tell a list reply from a read-count
	 * reply.
	 */
	public final String REQUEST_ENTERTAINMENT_LIST = "EntertainmentActivity_list";
	/**
	 * SharedPreferences key (file "freshTime") for the time page 1 last loaded; findView and
	 * updateTime both read it to label the pull header.
	 */
	public final String REFRESH_KEY = "EntertainmentActivity_update_time";
	public final String REQUEST_RECORD_READTEXT_COUNT = "EntertainmentActivity_record_readtext_count";
	boolean isShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertainment);
		//注册EventBus
		EventBus.getDefault().register(this);
		dao = SQLiteDao.getInstance(this);
		// findView creates the adapter through setListView, so it must run before
		// loadLocationData, which adds rows to it.
		findView();
		registerListener();
		// Runs while currentPage is still 1, so the cached rows show at once and the page-1 reply
		// then clears and replaces them.
		loadLocationData();
		// Hides the content even when the cache filled it; both reply callbacks hide the loading
		// view again.
		showLoadView(true);
		requestData(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//解绑EventBus
		EventBus.getDefault().unregister(this);
	}
	
	private void requestData(boolean showDialoig) {
		// LinkedHashMap keeps insertion order for both the signature and the URL; "sign" is added
		// only after getMD5 runs, so it is not part of its own input.
		LinkedHashMap<String , String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "article");
		map.put("a", "getlist");
		map.put("p", "" + currentPage);
		map.put("pagesize", "" + pageSize);
		map.put("urlCode", "1014");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.appserver.example/index.php?", map);
		requestGet(url, REQUEST_ENTERTAINMENT_LIST);
	}

	/**
	 * 加载缓存数据
	 */
	private void loadLocationData() {
		// Same literal key that requestSuccess writes the page-1 reply under.
		PageCache cache =  dao.pageCacheQuery("EntertainmentActivity");
		if(cache != null){
			parsingJson(cache.getSaveJson());
		}
	}
	
	@Override
	public void requestFailed(OkhttpFailure failure) {
		super.requestFailed(failure);
		// Stops both the header and footer animations, whichever gesture started the request.
		onLoad();
		showLoadView(false);
		// Undo the increment from onLoadMore so a failed page can be requested again; page 1 is
		// never decremented below 1. A failed read-count request leaves the page alone.
		if(failure.tag.equals(REQUEST_ENTERTAINMENT_LIST) && currentPage != 1){
			currentPage--;
		}
	}

	@Override
	public void requestSuccess(OkhttpSuccess success) {
		super.requestSuccess(success);
		onLoad();
		if(success.getTag().equals(REQUEST_ENTERTAINMENT_LIST)){
			try {
				JSONObject obj = new JSONObject(success.getStringJson());
				showLoadView(false);
				// Only resultCode 100 counts as data; any other code just hides the loading view
				// and leaves the list and page as they were.
				if(obj.getInt("resultCode") == 100){
					parsingJson(obj.getJSONObject("resultData").toString());
					// Only the first page is cached and time-stamped, so the cache always holds
					// the newest page 1 and never later pages.
					if(currentPage == 1)
					{
						SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(), this,"freshTime");
						// One cache row per key: update it when present, insert it the first time.
						if(dao.pageCacheQuery("EntertainmentActivity") != null)
						{
							dao.pageCacheUpdata(new PageCache("EntertainmentActivity" , obj.getJSONObject("resultData").toString()));
						}else
						{
							dao.pageCacheInsert(new PageCache("EntertainmentActivity", obj.getJSONObject("resultData").toString()));
						}
					}
				}
			} catch (JSONException e) {
				showLoadView(false);
				// Same rollback as requestFailed, so a reply that cannot be parsed can be retried
				// by pulling up again.
				if(currentPage != 1){
					currentPage--;
				}
				e.printStackTrace();
			}
		}else if(success.getTag().equals(REQUEST_RECORD_READTEXT_COUNT)){
			
		}
	}
	
	private void parsingJson(String content){
		Gson gson = new Gson();
		Entertainment entertainment = gson.fromJson(content, Entertainment.class);
		// Page 1 replaces the rows so a refresh does not duplicate them; any later page is
		// appended.
		if(currentPage == 1){
			myAdapter.clearList();
		}
		myAdapter.addList(entertainment.getListData());
		// When the server reports no next page, pull-up loading is turned off, so onLoadMore
		// cannot advance currentPage past the last page.
		if (entertainment.isNextPage()) {
			xListView.setPullLoadEnable(true);
		} else {
			xListView.setPullLoadEnable(false);
		}
	}
	
	private void registerListener() {

	}

	private void setup() {
		tv_activity_title.setText(getResources().getString(R.string.game_entertainment));
	}
	
	private void findView() {
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		loading_view = findViewById(R.id.loading_view);
		xListView = (XListView) findViewById(R.id.listview_entertainment);
		emptyView = findViewById(R.id.empty_view);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_navigation_download = (RelativeLayout) findViewById(R.id.rl_navigation_download);
        iv_navigation_download_tip = (ImageView) findViewById(R.id.iv_navigation_download_tip);
        iv_navigation_download_tip.setVisibility(View.VISIBLE);
        
		// The list shows emptyView whenever the adapter has no rows.
		xListView.setEmptyView(emptyView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTimeListener(this);
		xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime("EntertainmentActivity_update_time", this));
		gifImageView = (GifImageView) findViewById(R.id.gif_loading);
		setListView();
		setUpTitle();
	}

	private void setUpTitle() {
 		tv_title.setTextSize(18);
        unLoadCount();
        rl_navigation_download.setVisibility(View.VISIBLE);
        rl_navigation_download.setOnClickListener(this);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_activity_title.setText("游戏八卦");
        tv_activity_title.setVisibility(View.VISIBLE);
        tv_activity_title.setTextColor(getResources().getColor(R.color.text_color14));
        rl_download.setVisibility(View.GONE);
	}
    /**
     * 设置下载按钮的图标
     */
    private void unLoadCount() {
        // A count of zero shows the idle download icon; any other count shows the downloading
        // icon.
        int count = dao.fileSizeQuery();
        if (count == 0) {
            iv_navigation_download_tip.setImageResource(R.drawable.navigation_download);
        } else {
            iv_navigation_download_tip.setImageResource(R.drawable.navigation_downloading);
        }
    }

	
	/**
     * 下载事件
     */
    public void onEventMainThread(LoadNum loadNum) {
        unLoadCount();
    }
	
	private void setListView() {
		// Starts with no rows; parsingJson fills it through addList.
		myAdapter = new EntertainmentAdapter(getApplicationContext(), null);
		xListView.setAdapter(myAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indexes, so tapping the first article
				// gives position 1 and reads adapter item 0.
				if (myAdapter.getItem(position - 1) != null) {
					Entertainment.EntertainmentItem item = (Entertainment.EntertainmentItem)myAdapter.getItem(position - 1);
					// An article with no link opens the in-app detail screen by id; one with a
					// link opens it in a web view, passing the id too.
					if(TextUtils.isEmpty(item.getLink())) {
						Intent intent = new Intent(EntertainmentActivity.this, EntertainmentContentActivity.class);
						intent.putExtra("textId", item.getId()); 
						startActivity(intent);
					}else {
						Intent intent = new Intent(EntertainmentActivity.this, NewsWebViewActivity.class);
						intent.putExtra("url", item.getLink());
						intent.putExtra("textId", item.getId()); 
						startActivity(intent);
					}
					// The read is recorded in both branches; its reply is routed by
					// REQUEST_RECORD_READTEXT_COUNT.
					recordReadCount(item.getId());
				} 
			}			
		});
	}

	private void recordReadCount(String id) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("m", "api");
		map.put("c", "article");
		map.put("a", "recordclick");
		map.put("id", id);
		map.put("urlCode", "1030");
		String sign = HttpTools.getMD5(map);
		map.put("sign", sign);
		String url = HttpTools.jointUrl("http://api1.appserver.example/index.php?", map);
		requestGet(url, REQUEST_RECORD_READTEXT_COUNT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// A pull-down always reloads from page 1, which parsingJson then treats as a replacement.
		currentPage = 1;
		requestData(false);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request so requestData sends the next page; requestFailed steps it
		// back.
		currentPage++;
		requestData(false);
	}
	
	@Override
	public void updateTime() {
		// Called by the list header to re-read the time stored under REFRESH_KEY.
		xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatSDKService.onResume(this, "YOUR_BAIDU_APP_KEY");
	}
	@Override
	public void onPause() {
		super.onPause();
		StatSDKService.onPause(this, "YOUR_BAIDU_APP_KEY");
	}
	
	/**
	 * 是否显示加载界面
	 */
	private void showLoadView(boolean isShow){
		if(isShow){
			rl_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			setLoadView(gifImageView);
		}else{
			rl_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			recycleLoadView(gifImageView);
		}
	}

    @Override
    public void onClick(View v) {
        // Only the download button in the title bar is handled; it opens the download screen with
        // a fixed action string.
        switch (v.getId()) {
            case R.id.rl_navigation_download:
                Intent downLoadIntent = new Intent(this, DownLoadActivity.class);
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;

        }
    }
}
