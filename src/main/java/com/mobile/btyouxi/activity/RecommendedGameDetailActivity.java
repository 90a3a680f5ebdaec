/*
 * Lists the games of one recommendation slot, identified by the pid extra, in an XListView with
 * pull-to-refresh and load-more, backed by a GameListAdapter. onCreate does all setup only when
 * pid is non-empty; request then shows the loading view and fetches page 1. onRefresh and
 * onLoadMore fetch whatever page currentPage names, and the reply callbacks roll that page back
 * when a request fails. EventBus events delivered on the main thread refresh the list on download,
 * install and connectivity changes, and update the download-count badge from the database.
 * onDestroy clears the adapter, unregisters its broadcast receiver and leaves EventBus.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameList;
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

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class RecommendedGameDetailActivity extends SwipeBackActivity implements XListView.IXListViewListener
        ,XListViewHeader.RefreshUpdateTimeListener,RecordLoadCountListener,View.OnClickListener{

    /**
     * Slot id sent as the pid parameter; when it is empty onCreate skips all setup and no request
     * is made.
     */
    private String pid;

    private String title;

    /**
     * Passed through to GameListAdapter, which hands it back in requestRecordLoadCount.
     */
    private String ref;

    private SQLiteDao dao;

    /**
     * Page number sent as parameter p, starting at 1; it is raised before a load-more request and
     * lowered again if that request fails, so it names the last page asked for.
     */
    private int currentPage;

    private GifImageView gifImageView;

    private Gson gson;

    private LinearLayout backLL;

    private GameListAdapter myAdapter;

    private View loading_view;

    private View status_bg;

    private RelativeLayout rl_content;

    /**
     * 返回按钮的文字
     */
    private TextView tv_back_name;


    private TextView tv_count;
    private RelativeLayout rl_download;

    private TextView tv_search;

    private View empty_view;

    private XListView xListView;

    private final String REQUEST_RECOMMENDED_GAME = "RecommendedGameDetailActivity_recommmend_game";

    /**
     * Preference key under which the time of the last successful page-1 load is stored and read
     * back for the list header.
     */
    public final String REFRESH_KEY = "RecommendedGameDetailActivity_update_time_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_detail);

        pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        ref = getIntent().getStringExtra("ref");
        if (!TextUtils.isEmpty(pid)) {
            // This registration pairs with the unregister in onDestroy; EventBus finds the
            // onEventMainThread methods by their name and event type.
            EventBus.getDefault().register(this);
            gson = new Gson();
            dao = SQLiteDao.getInstance(this);
            findView();
            setListView();
            request();
        }
    }

    private void request() {
        showLoadView(true);
        currentPage = 1;
        requestData();
    }

    private void requestData() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "recommend");
        map.put("a", "getposgames");
        map.put("pid", pid);
        // Concatenating with "" turns the page number into a String for the map.
        map.put("p",currentPage+"");
        map.put("urlCode", "1040");

        // Signed over the parameters in insertion order, before the sign entry itself is added.
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.example/index.php?", map);
        Log.i("ceshi", "推荐详情地址: "+url);
        requestGet(url, REQUEST_RECOMMENDED_GAME);
    }

    private void setListView(){
        xListView.setEmptyView(empty_view);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTimeListener(this);
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY,this));
    }

    private void findView(){
        xListView = (XListView) findViewById(R.id.listview_recommended);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        tv_back_name = (TextView) findViewById(R.id.tv_back_name);
        empty_view = findViewById(R.id.empty_view);
        loading_view = findViewById(R.id.loading_view);
        tv_search = (TextView) findViewById(R.id.tv_search);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_count = (TextView) findViewById(R.id.tv_count);
        status_bg = findViewById(R.id.status_bg);
        backLL = (LinearLayout) findViewById(R.id.ll_back);

        // The adapter starts with no list; pages are added in parsingRecommendListJson.
        myAdapter = new GameListAdapter(this,null,xListView,ref);
        myAdapter.setRecordLoadCountListener(this);
        xListView.setAdapter(myAdapter);
        // Matched by unregisterBroadCast in onDestroy.
        myAdapter.registerBroadCast();

        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (!TextUtils.isEmpty(title)){
            tv_back_name.setText(title);
        }
        setUpTitle();
    }

    private void setUpTitle() {
        rl_download.setVisibility(View.VISIBLE);
        tv_search.setVisibility(View.VISIBLE);

        rl_download.setOnClickListener(this);
        tv_search.setOnClickListener(this);

        // The status-bar background view is shown only on Android 4.4 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bg.setVisibility(View.VISIBLE);
        } else {
            status_bg.setVisibility(View.GONE);
        }

        unLoadCount();
    }

    public void onEventMainThread(LoadNum num) {
        if (num != null) {
            unLoadCount();
        }
    }
    /**
     * 下载数量显示
     */
    private void unLoadCount() {
        // The badge shows the count from fileSizeQuery and is hidden at zero; for example, a count
        // of 3 shows "3".
        dao = SQLiteDao.getInstance(this);
        int count = dao.fileSizeQuery();
        if (count == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            // Concatenation makes a String; setText with a bare int would be read as a resource
            // id.
            tv_count.setText(""+count);
        }
    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        // Stops both the refresh and the load-more indicators for every reply, whatever its tag.
        onLoad();
        if (failure.tag.equals(REQUEST_RECOMMENDED_GAME)){
            showLoadView(false);
            // Undoes the increment from onLoadMore: if page 3 fails, currentPage goes back to 2,
            // so the next load-more asks for 3 again; page 1 is never lowered.
            if (currentPage!=1){
                currentPage--;
            }
        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        onLoad();
        if (success.getTag().equals(REQUEST_RECOMMENDED_GAME)) {
            try {
                String json = success.getStringJson();
                JSONObject obj = new JSONObject(json);
                // Loading is hidden for any resultCode; a code other than 100 leaves the list as
                // it was.
                showLoadView(false);
                if (obj.getInt("resultCode") == 100) {
                    JSONObject resultData = obj.getJSONObject("resultData");
                    this.parsingRecommendListJson(resultData.toString());
                    if(currentPage == 1){
                        // Only a successful first page updates the stored refresh time shown in
                        // the header.
                        SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(), this, "freshTime");
                    }
                }

            } catch (Exception e) {
                // Catches JSON errors and any failure inside parsingRecommendListJson alike, and
                // rolls back the page the same way requestFailed does.
                showLoadView(false);
                if (currentPage!=1){
                    currentPage--;
                }
                e.printStackTrace();
            }

        }
    }

    /**
     * Page 1 replaces the list and later pages are appended; when the server reports no next page,
     * pull-to-load stays off until a later reply says there is one.
     */
    private void parsingRecommendListJson(String content){
        GameList hotList = gson.fromJson(content, GameList.class);
        if (currentPage == 1) {
            myAdapter.clearList();
        }
        myAdapter.addList(hotList.getListData());
        if (!hotList.isNextPage()) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        // Without a network, load-more does nothing and the page number is left unchanged.
        if (HttpTools.isNetworkConnected(this)){
            currentPage++;
            requestData();
        }
    }

    private void onLoad(){
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * Download status and connectivity changes call refreshList, while an install only redraws the
     * rows with notifyDataSetChanged.
     */
    public void onEventMainThread(DownLoadStatusChange change) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    public void onEventMainThread(AppInstall appInstall){
        if (myAdapter != null){
            myAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ConnectivityChange connectivityChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an empty pid, where findView never ran and no adapter exists.
        if (myAdapter!=null){
            myAdapter.clearList();
            myAdapter.unregisterBroadCast();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showLoadView(boolean isShow) {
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
    public void updateTime() {
        // Reads the stored time under REFRESH_KEY again each time the header asks.
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this));
    }

    @Override
    public void requestRecordLoadCount(String gameId, String ref) {
        // The adapter calls this to record a download of gameId under ref, and recordLoadNum from
        // the base class does the recording.
        recordLoadNum(gameId,ref);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_download:

                // Opens the download list with the action DownLoadDetailActivity_show_action set
                // on the Intent.
                Intent downLoadIntent = new Intent(this,
                        DownLoadActivity.class);
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;
            case R.id.tv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
