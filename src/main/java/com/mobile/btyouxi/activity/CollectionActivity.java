/*
 * Shows a paged, pull-to-refresh list of game collections; tapping an entry opens
 * GameCollectionActivity with that collection's id. requestData shows the loading view and calls
 * request, which sends a signed GET for page currentPage; onRefresh resets currentPage to 1, and
 * onLoadMore moves it forward. Every success or failure stops the list's refresh and load
 * indicators and hides the loading view. Page 1 replaces the list and records the refresh time,
 * while later pages are appended; a failed or unparsable later page steps currentPage back, so the
 * next load-more asks for the same page. A navigation download icon switches between two images
 * according to the database's download count, refreshed on LoadNum events.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.ColletionAdapter;
import com.mobile.btyouxi.bean.CollectionList;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 合集列表界面
 */
public class CollectionActivity extends SwipeBackActivity implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, View.OnClickListener {

    public final String REQUEST_COLLECTION_LIST = "CollectionActivity_list";
    public final String COLLECTIONACTIVITY_CACHE_TAG = "CollectionActivity__list_cache";
    /**
     * Preference key under which the time of the last successful page-1 load is stored, and from
     * which the list header reads it back.
     */
    public final String REFRESH_KEY = "CollectionActivity_update_time";
    private XListView listView;
    private View empty_view;
    private LinearLayout ll_back;
    private View loading_view;
    private GifImageView gifImageView;
    private Gson gson;
    private SQLiteDao dao;
    private ColletionAdapter myAdapter;
    private RelativeLayout rl_navigation_download;
    private ImageView iv_navigation_download_tip;
    private RelativeLayout rl_content;
    private final int pageSize = 10;
    /**
     * 1-based number of the page last requested; it is decremented again when that request fails,
     * so it keeps tracking the last page that loaded.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        EventBus.getDefault().register(this);
        dao = SQLiteDao.getInstance(this);
        gson = new Gson();
        findView();
        // Listeners are attached only after findView has looked up the views they go on.
        registerListener();
        requestData();
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        rl_navigation_download.setOnClickListener(this);
    }

    private void requestData() {
        showLoadView(true);
        request();
    }

    private void request() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "compilation");
        map.put("a", "getcompilist");
        map.put("pageSize","10");
        // The page number goes as text, so the third page is sent as "3".
        map.put("p", currentPage + "");
        map.put("urlCode", "1036");
        // The signature covers only the parameters already in the map; "sign" itself is appended
        // afterwards.
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.gamehub.example/index.php?", map);
        Log.i("ceshi","游戏合集地址: "+url);
        requestGet(url, REQUEST_COLLECTION_LIST);
    }

    private void findView() {
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        listView = (XListView) findViewById(R.id.listview_collection);
        empty_view = findViewById(R.id.empty_view);
        loading_view = findViewById(R.id.loading_view);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_navigation_download_tip = (ImageView) findViewById(R.id.iv_navigation_download_tip);
        rl_navigation_download = (RelativeLayout) findViewById(R.id.rl_navigation_download);
        iv_navigation_download_tip.setVisibility(View.VISIBLE);
        rl_navigation_download.setVisibility(View.VISIBLE);
        // Must follow the lookup of iv_navigation_download_tip because it sets that view's image.
        unLoadCount();
        setListView();
    }

    private void unLoadCount(){
        int count = dao.fileSizeQuery();
        // Zero pending downloads shows the plain icon; any other count shows the downloading icon.
        if(count == 0){
            iv_navigation_download_tip.setImageResource(R.drawable.navigation_download);
        } else {
            iv_navigation_download_tip.setImageResource(R.drawable.navigation_downloading);
        }
    }

    /**
     * 当下载数量改变时
     * @param num
     */
    public void onEventMainThread(LoadNum num) {
        unLoadCount();
    }

    private void setListView() {
        // The list shows empty_view whenever the adapter has no items.
        listView.setEmptyView(empty_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTimeListener(this);
        listView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this));
        myAdapter = new ColletionAdapter(this, null);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats position 0 as the list header, so tapping the first collection
                // gives position 1 and item 0.
                if(myAdapter.getItem(position - 1) != null){
                    Intent intent = new Intent(CollectionActivity.this,GameCollectionActivity.class);
                    intent.putExtra("cid",myAdapter.getItem(position - 1).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        // Runs for every tag, so the indicators stop and the loading view hides even for responses
        // this class does not handle.
        onLoad();
        showLoadView(false);
        if (success.getTag().equals(REQUEST_COLLECTION_LIST)) {
            try {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    String resultData = obj.getJSONObject("resultData").toString();
                    parsingJson(resultData);
                    // The refresh time is recorded only for page 1, which is the result of the
                    // first load or a pull-to-refresh.
                    if (currentPage == 1) {
                        SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(), this, "freshTime");
                    }
                }
            } catch (Exception e) {
                // A later page that fails to parse is rolled back so the next load-more retries
                // it; page 1 stays at 1.
                if (currentPage != 1) {
                    currentPage--;
                }
            }
        }
    }

    private void parsingJson(String resultData) {
        CollectionList gameCollection = gson.fromJson(resultData, CollectionList.class);
        // Page 1 replaces the contents: after a refresh the old pages are cleared before the new
        // page is added.
        if (currentPage == 1) {
            myAdapter.clearList();
        }
        myAdapter.addList(gameCollection.getListData());
        // The server's nextPage flag decides whether load-more stays enabled; once it has been
        // disabled, only a later response whose flag is true turns it back on.
        if (gameCollection.isNextPage()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        onLoad();
        showLoadView(false);
        if (failure.tag.equals(REQUEST_COLLECTION_LIST)) {
            // For example, if a load-more from page 2 to page 3 fails, currentPage goes back to 2.
            if(currentPage != 1){
                currentPage--;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Unlike requestData, this does not show the full-screen loading view; the pull header
        // shows the progress instead.
        currentPage = 1;
        request();
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Without a network connection the page number is left unchanged and no request is sent.
        if (HttpTools.isNetworkConnected(this)) {
            currentPage = currentPage + 1;
            request();
        }
    }

    @Override
    public void updateTime() {
        // Called back by the list header to rebuild its text from the stored refresh time.
        listView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showLoadView(boolean isShow) {
        // Content and loading view are always switched as a pair, and the GIF is started or
        // released through inherited helpers.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.ll_back:
                finish();
                break;
            // 下载
            case R.id.rl_navigation_download:
                Intent downLoadIntent = new Intent(this, DownLoadActivity.class);
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;
        }
    }
}
