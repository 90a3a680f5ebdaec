/*
 * Shows one album's games as a paged list with pull-to-refresh, under a header that carries the
 * album title and photo. onCreate reads the album id and a ref value from the launching intent,
 * builds the views and the list, then asks for page 1. Pull-to-refresh resets to page 1 and
 * load-more advances the page; each sends a signed GET tagged REFRESH_ALBUM_DETAIL_TAG. Replies
 * come back through requestSuccess or requestFailed, which stop the list's refresh state and, on
 * failure, step currentPage back. EventBus events keep the download badge and each row's download
 * or install state current.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AlbumBean;
import com.mobile.btyouxi.bean.AlbumDetailBean;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.bean.GameItem;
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
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AlbumDetailActivity extends BaseActivity implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, RecordLoadCountListener, View.OnClickListener {


    private String tagId = "";
    private XListView xListView;
    private GameListAdapter myAdapter;
    /**
     * 1-based number of the page last asked for. onLoadMore raises it before sending, and a failed
     * or unparsable reply lowers it again.
     */
    private int currentPage;
    /**
     * Sent as the pageSize parameter with every list request.
     */
    private final int pageSize = 10;
    private ImageView albumIv;
    private TextView albumTv;
    /**
     * Tag that routes list replies in requestSuccess and requestFailed; BaseActivity also keeps it
     * until the reply arrives, so onDestroy can cancel a pending call.
     */
    public final String REFRESH_ALBUM_DETAIL_TAG = "AlbumDetailActivity_list";
    /**
     * Key under which requestSuccess stores the time of the last page-1 success; it is also passed
     * to ListViewRefreshTimeTool for the header's time label.
     */
    public final String REFRESH_KEY = "AlbumDetailActivity_update_time";
    private View headView;
    private String ref;
    private View emptyView;
    public final String CACHE_TAG = "AlbumDetailActivity_cache";
    private SQLiteDao dao;
    private TextView tv_count;
    private RelativeLayout rl_download;
    private Gson gson;
    private RelativeLayout rl_content;
    private View loading_view;
    private TextView tv_search;
    private GifImageView gifImageView;
    private LinearLayout ll_back;
    private TextView tv_back_name;
    private View status_bg;//沉浸式设置透明条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        // Registered here and unregistered in onDestroy; the onEventMainThread methods receive
        // events only between those two calls.
        EventBus.getDefault().register(this);
        // Must run before request(), because tagId becomes the cid parameter.
        getBundleData();
        // dao has to be set before findView, which calls unLoadCount, which queries it.
        dao = SQLiteDao.getInstance(this);
        gson = new Gson();
        // findView creates headView and emptyView, which setListView needs; setListView creates
        // myAdapter, which parsingJson needs.
        findView();
        setListView();
        request();

    }

    private void getBundleData() {
        // Expects the launching intent to carry extras. tid becomes the cid request parameter and
        // ref is handed to the adapter.
        Bundle b = getIntent().getExtras();
        tagId = b.getString("tid");
        ref = b.getString("ref");
    }

    /**
     * 初始化listview
     */
    private void setListView() {
        // The header is added before setAdapter, as older ListView versions require.
        xListView.addHeaderView(headView);
        xListView.setEmptyView(emptyView);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTimeListener(this);
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this));
        // The adapter starts with no data; parsingJson fills it one page at a time.
        myAdapter = new GameListAdapter(this, null, xListView, ref);
        myAdapter.setRecordLoadCountListener(this);
        myAdapter.isAddHeadView(true);
        xListView.setAdapter(myAdapter);
    }


    /**
     * 显示加载动画并请求第一页
     */
    private void request() {
        // Shows the full-screen loading view, which hides the content until the first reply
        // arrives.
        currentPage = 1;
        showLoadView(true);
        requestList();
    }

    /**
     * 请求网络
     */

    private void requestList() {
        // A LinkedHashMap keeps insertion order, so the parameters enter the MD5 sign and the URL
        // in the order put here. sign is computed before it is added, so it does not cover itself.
        // For page 3, p=3 and pageSize=10.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "compilation");
        map.put("a", "getgames");
        map.put("cid", tagId);
        map.put("pageSize", pageSize + "");
        map.put("p", currentPage + "");
        map.put("urlCode", "1006");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api.example/index.php?", map);
        requestGet(url, REFRESH_ALBUM_DETAIL_TAG);
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        // Runs for every reply, including other tags such as the download-record call, so the
        // list's refresh and load-more spinners stop whichever request finished.
        onLoad();
        //热门专辑刷新请求成功
        if (success.getTag().equals(REFRESH_ALBUM_DETAIL_TAG)) {
            showLoadView(false);
            try {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                // Only resultCode 100 is read as data. Any other code leaves the list and
                // currentPage as they are.
                if (obj.getInt("resultCode") == 100) {
                    parsingJson(obj.getJSONObject("resultData").toString());
                    //保存刷新时间
                    if (currentPage == 1) {
                        SharePreferenceUtils.putLong(REFRESH_KEY, System.currentTimeMillis(), this, "freshTime");
                    }
                }
            } catch (Exception e) {
                // Undoes the increment from onLoadMore. For example, if page 3 fails to parse,
                // currentPage goes back to 2 and the next load-more asks for page 3 again. Page 1
                // stays at 1.
                if (currentPage != 1) currentPage--;
                showLoadView(false);
                showToast(getResources().getString(R.string.hotest_parse_error) + e.toString());
                e.printStackTrace();
            }
        }
    }

    private void parsingJson(String content) {
        // Also runs when a page is refreshed; an exception here is caught in requestSuccess and
        // handled like a parse error.
        AlbumDetailBean albumDetail = gson.fromJson(content, AlbumDetailBean.class);
        List<GameItem> list = albumDetail.getListData();
        // Page 1 replaces the list, and later pages are appended.
        if (currentPage == 1) myAdapter.clearList();
        AlbumBean album = albumDetail.getCompilation();
        // The header is updated only when the reply carries compilation data; the placeholder
        // shows while Picasso loads the photo.
        if (album != null) {
            albumTv.setText(album.getTitle());
            Picasso.with(this).load(album.getPhoto()).placeholder(R.drawable.deafult750x280).into(albumIv);
        }
        myAdapter.addList(list);
        // When isNextPage is false, pull-to-load is disabled, so onLoadMore stops firing until a
        // later reply reports another page.
        if (!albumDetail.isNextPage()) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        onLoad();
        //热门专辑刷新请求失败
        if (failure.tag.equals(REFRESH_ALBUM_DETAIL_TAG)) {
            // Same rollback as a parse error: a failed later page is asked for again on the next
            // load-more.
            if (currentPage != 1) currentPage--;
            showLoadView(false);
        }
    }

    private void findView() {
        status_bg = findViewById(R.id.status_bg);
        emptyView = findViewById(R.id.empty_view);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        xListView = (XListView) findViewById(R.id.listview_album);
        loading_view = findViewById(R.id.loading_view);
        gifImageView = (GifImageView) findViewById(R.id.gif_loading);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_back_name = (TextView) findViewById(R.id.tv_back_name);
        // Needs dao and tv_count, so it comes after both are set.
        unLoadCount();
        // Inflated with no parent; setListView adds it to the list as a header.
        headView = LayoutInflater.from(this).inflate(R.layout.albumdetail_headview, null);
        albumIv = (ImageView) headView.findViewById(R.id.iv_album_photo);
        albumTv = (TextView) headView.findViewById(R.id.tv_album_desc);
        tv_search.setVisibility(View.VISIBLE);
        rl_download.setVisibility(View.VISIBLE);
        rl_download.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_back_name.setText("专辑");

        //适配4.4及以上主题设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上全透明
            status_bg.setVisibility(View.VISIBLE);
        } else { //4.4以下隐藏
            status_bg.setVisibility(View.GONE);
        }
    }

    /**
     * A LoadNum event only triggers a new count query; the event's contents are not read.
     */
    public void onEventMainThread(LoadNum loadNum) {
        if (loadNum != null) {
            unLoadCount();
        }
    }

    private void unLoadCount() {
        // A count of 0 hides the badge; a count of 3 shows "3".
        int count = dao.fileSizeQuery();
        if (count == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(count + "");
        }
    }

    /**
     * 是否显示加载动画
     */
    private void showLoadView(boolean isShow) {
        // Swaps the content for the loading view. The GIF drawable is created on show and recycled
        // on hide, so it does not stay in memory once loading is done.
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
    public void onStart() {
        super.onStart();
        // Broadcast registration follows visibility: on in onStart, off in onStop.
        if (myAdapter != null)
            myAdapter.registerBroadCast();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (myAdapter != null)
            myAdapter.unregisterBroadCast();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, where BaseActivity cancels any pending tags.
        EventBus.getDefault().unregister(this);
        if (myAdapter != null)
            myAdapter.clearList();
        super.onDestroy();
    }

    private void onLoad() {
        // Ends both refresh and load-more states, whichever one started the request.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        requestList();
    }

    @Override
    public void onLoadMore() {
        // With no network, nothing is sent and currentPage is left unchanged.
        if (HttpTools.isNetworkConnected(this)) {
            currentPage++;
            requestList();
        }
    }

    @Override
    public void updateTime() {
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, this));
    }

    /**
     * 通过观察者刷新列表
     */
    public void onEventMainThread(DownLoadStatusChange downLoadStatusChange) {
        // A download status change makes the adapter rebuild its rows through refreshList.
        if (myAdapter != null) myAdapter.refreshList();
    }

    /**
     * 监听到安装或者卸载刷新列表
     */
    public void onEventMainThread(AppInstall appInstall) {
        // Install or uninstall only redraws the rows from current data.
        if (myAdapter != null) myAdapter.notifyDataSetChanged();
    }

    /**
     * 网络变动观察者刷新列表
     */
    public void onEventMainThread(ConnectivityChange connectivityChange) {
        // A connectivity change also goes through refreshList, like a download status change.
        if (myAdapter != null) myAdapter.refreshList();
    }

    @Override
    public void requestRecordLoadCount(String gameId, String ref) {
        recordLoadNum(gameId, ref);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳赚回退按钮
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_download:
                Intent downLoadIntent = new Intent(this, DownLoadActivity.class);
                // Opens DownLoadActivity with a fixed action string.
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
