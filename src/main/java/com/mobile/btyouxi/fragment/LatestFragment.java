/*
 * Shows a paged list of games from the getlist API with tagId 10, optionally limited to the
 * category id given to newInstance. Each time the view is built, the list is drawn first from the
 * SQLite page cache and then from the network when isLoadData allows it. Pull-down reloads page 1
 * and pull-up asks for the next page. Cached and fresh bodies both pass through parsingJson, which
 * replaces the list on page 1 and appends later pages, and a successful page-1 answer is written
 * back to the cache with a refresh timestamp. Lifecycle callbacks pair the EventBus and
 * adapter-broadcast registrations, and EventBus events redraw the rows.
 */
package com.mobile.btyouxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.AppInstall;
import com.mobile.btyouxi.bean.ClassificationList;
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

/**
 * 最新游戏fragment
 */

public class LatestFragment extends BaseFragment implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, RecordLoadCountListener {

    /**
     * Bundle key that newInstance writes and onCreate reads back for the category id.
     */
    private static final String ARG_CATE_ID = "cateId";

    /**
     * Kept across view recreation: the layout is inflated only once, but findView and requestData
     * run on every onCreateView call, building a new adapter each time.
     */
    private View view;
    private XListView xListView;
    public String label = "最新";
    private static final int pageSize = 10;

    private int currentPage = 1;

    private GameListAdapter myAdapter;
    /**
     * Built once in onCreate and reused by every parsingJson call, so onCreate must run before any
     * parsing.
     */
    private Gson gson;

    private GifImageView gifImageView;
    private RelativeLayout rl_content;
    private View emptyView;
    private View loading_view;
    private View head_translucent;
    /**
     * Null or empty selects the whole catalogue: no cateId is sent, and the total cache key and
     * refresh key are used.
     */
    private String mCateId;

    /**
     * 新建实例
     */
    public static LatestFragment newInstance(String cateId) {
        // The category id goes into the arguments bundle so that it is still there after
        // recreation and onCreate can read it.
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATE_ID, cateId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 获取label
     */
    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; use
     * newInstance to pass a category.
     */
    public LatestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dao and gson must exist before onCreateView, where the cache is read and parsed.
        dao = SQLiteDao.getInstance(getActivity());
        EventBus.getDefault().register(this);
        gson = new Gson();
        if (getArguments() != null) {
            mCateId = getArguments().getString(ARG_CATE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only on the first call; later calls reuse the same view tree.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_latest, null);
        }
        // findView builds the adapter that requestData fills from the cache, so it has to run
        // first.
        findView(view);
        requestData();
        return view;
    }

    @Override
    public void onStart() {
        // Skipped until onCreateView has built the adapter; onStop undoes each registration.
        super.onStart();
        if (myAdapter != null) {
            myAdapter.registerBroadCast();
        }
    }

    /**
     * EventBus calls this on the main thread; the null check covers events that arrive before
     * onCreateView has built the adapter.
     */
    public void onEventMainThread(DownLoadStatusChange downLoadStatusChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    /**
     * 首次（刷新）加载数据
     */
    private void requestData() {
        // Cached data is drawn first, then currentPage is set to 1 for the request that may
        // follow.
        loadLocationData();
        currentPage = 1;
        // When the inherited isLoadData() check is false, only the cached list is shown and no
        // request goes out.
        if (!isLoadData()) {
            showLoadView(false);
        } else {
            showLoadView(true);
            request(true);
        }

    }

    /**
     * 接口请求
     *
     * @param showDialog 是否显示等待dialog
     */
    private void request(boolean showDialog) {
        // LinkedHashMap keeps the parameters in the order they are put here.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("m", "api");
        params.put("c", "game");
        params.put("a", "getlist");
        if (!TextUtils.isEmpty(mCateId)) {
            params.put("cateId", mCateId);
        }
        // tagId is declared at the bottom of the class and read on every request.
        params.put("tagId", tagId);
        params.put("pageSize", "" + pageSize);
        params.put("p", currentPage + "");
        params.put("urlCode", "1005");
        // The sign is computed from the parameters put so far and only then added, so anything put
        // after this line would not be part of the signed set.
        String sign = HttpTools.getMD5(params);
        params.put("sign", sign);
        String url = HttpTools.jointUrl("http://api.example/index.php?", params);
        Log.i("ceshi", "最新地址: "+url);
        // requestSuccess compares the response tag against this one.
        requestGet(url, REQUEST_CLASSIFICATION_LATEST);
    }

    private SQLiteDao dao;

    /**
     * The keys are literal strings that must match the ones written in requestSuccess; for
     * example, cateId "7" reads "LatestFragment_classification7".
     */
    private void loadLocationData() {
        PageCache pageCache;
        if (TextUtils.isEmpty(mCateId)) {
            pageCache = dao.pageCacheQuery("LatestFragment_total");
        } else {
            pageCache = dao.pageCacheQuery("LatestFragment_classification" + mCateId);
        }
        if (pageCache != null) {
            parsingJson(pageCache.getSaveJson());
        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess okhttpSuccess) {
        super.requestSuccess(okhttpSuccess);
        // The list indicators stop for every response, whatever its tag.
        onLoad();
        if (okhttpSuccess.getTag().equals(REQUEST_CLASSIFICATION_LATEST)) {
            try {
                String bodyString = okhttpSuccess.getStringJson();
                JSONObject newsObject = new JSONObject(bodyString);
                // The loading view is hidden here only once the body parses as JSON; a body that
                // fails to parse reaches the catch, which hides it too.
                showLoadView(false);
                int resultCode = newsObject.getInt("resultCode");
                // Any other resultCode leaves the list, the cache and the refresh time unchanged.
                if (resultCode == 100) {
                    parsingJson(newsObject.getJSONObject("resultData").toString());
                    if (TextUtils.isEmpty(mCateId)) {
                        // Only page 1 is cached and timestamped, so requestData replays the first
                        // page and the header shows when it was fetched.
                        if (currentPage == 1) {
                            SharePreferenceUtils.putLong(REFRESH_TOTAL_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
                            // Updates an existing row and inserts one otherwise, so each key holds
                            // a single cached body.
                            if (dao.pageCacheQuery("LatestFragment_total") != null) {
                                dao.pageCacheUpdata(new PageCache("LatestFragment_total", newsObject.getJSONObject("resultData").toString()));
                            } else {
                                dao.pageCacheInsert(new PageCache("LatestFragment_total", newsObject.getJSONObject("resultData").toString()));
                            }
                        }
                    } else {
                        if (currentPage == 1) {
                            SharePreferenceUtils.putLong(REFRESH_CLASSIFICATION_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
                            if (dao.pageCacheQuery("LatestFragment_classification" + mCateId) != null) {
                                dao.pageCacheUpdata(new PageCache("LatestFragment_classification" + mCateId, newsObject.getJSONObject("resultData").toString()));
                            } else {
                                dao.pageCacheInsert(new PageCache("LatestFragment_classification" + mCateId, newsObject.getJSONObject("resultData").toString()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error rolls back the page just as a network failure does, and also shows
                // a toast carrying the exception text.
                showLoadView(false);
                if (currentPage != 1) {
                    currentPage--;
                }
                showToast(getResources().getString(R.string.latest_parse_error) + e.toString());
                refreshTime = 0;
                e.printStackTrace();
            }

        }
    }


    /**
     * 解析数据
     */
    private void parsingJson(String body) {

        // Page 1 replaces the list and later pages append: two pages of 10 items leave 20 in the
        // adapter.
        GameList pushGameRes = gson.fromJson(body, GameList.class);
        List<GameItem> classItem = pushGameRes.getListData();

        if (currentPage == 1) {
            myAdapter.clearList();
        }
        myAdapter.addList(classItem);

        // isNextPage switches pull-up loading off after the last page and back on when more pages
        // exist; the footer follows the same switch, but only on the uncategorised list.
        if (!pushGameRes.isNextPage()) {
            xListView.setPullLoadEnable(false);
            if (TextUtils.isEmpty(mCateId)) {
                xListView.setFoot(getActivity(), false);
            }
        } else {
            xListView.setPullLoadEnable(true);
            if (TextUtils.isEmpty(mCateId)) {
                xListView.setFoot(getActivity(), true);
            }
        }
    }

    @Override
    public void requestFailed(OkhttpFailure okhttpFailure) {
        // onLoadMore increments currentPage before requesting, so a failed page 3 rolls back to 2
        // and the next pull-up retries page 3; page 1 is never decremented.
        super.requestFailed(okhttpFailure);
        showLoadView(false);
        if (currentPage != 1) {
            currentPage--;
        }
        refreshTime = 0;
        onLoad();
    }

    private void findView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        loading_view = view.findViewById(R.id.loading_view);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        xListView = (XListView) view.findViewById(R.id.listview_latest);
        xListView.setEmptyView(emptyView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        // The footer starts switched on; parsingJson later turns it off for the uncategorised list
        // once no further page exists.
        xListView.setFoot(getActivity(), true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTimeListener(this);
        // The header's last-refreshed time is read from the key for the whole catalogue or the one
        // for categories, matching what requestSuccess saves.
        if (TextUtils.isEmpty(mCateId)) {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
        } else {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
        }


        setListView();
    }

    /**
     * 给XListView设置适配器
     */
    private void setListView() {
        // Each call creates a new adapter with no list and registers this fragment to receive its
        // load-count reports.
        myAdapter = new GameListAdapter(getActivity(), null, xListView);
        myAdapter.setRecordLoadCountListener(this);
        xListView.setAdapter(myAdapter);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions run one ahead of adapter indices, so row position 1 reads adapter
                // item 0; a null item opens nothing.
                if (myAdapter.getItem(position - 1) != null) {
                    // The adapter is filled with GameItem, which is a ClassificationItem.
                    ClassificationList.ClassificationItem classificationItem = (ClassificationList.ClassificationItem) myAdapter
                            .getItem(position - 1);
                    Intent intent = new Intent(getActivity(), DownLoadDetailActivity.class);
                    intent.putExtra("gameId", classificationItem.getId());

                    getActivity().startActivity(intent);
                }
            }
        });
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so the answer replaces the list and rewrites the cache.
        currentPage = 1;
        request(false);
    }

    @Override
    public void onLoadMore() {
        // While offline, neither the counter nor the request changes, so there is nothing to roll
        // back.
        if (HttpTools.isNetworkConnected(getActivity())) {
            currentPage++;
            request(false);
        }
    }

    /**
     * An install only redraws the current rows; no data is reloaded.
     */
    public void onEventMainThread(AppInstall appInstall) {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregistered in onDestroy, which pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        // Besides EventBus, the adapter is emptied and its receiver released here, before
        // super.onDestroy().
        EventBus.getDefault().unregister(this);
        if (myAdapter != null) {
            myAdapter.clearList();
            myAdapter.unregisterBroadCast();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // pairs with the registration in onStart, so each view's adapter lets its receiver go
        if (myAdapter != null) {
            myAdapter.unregisterBroadCast();
        }
    }

    /**
     * A connectivity change makes the adapter refresh its rows, as a download-status change does.
     */
    public void onEventMainThread(ConnectivityChange connectivityChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    @Override
    public void updateTime() {
        if (TextUtils.isEmpty(mCateId)) {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
        } else {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics, matched by the report in onPause.
        StatSDKService.onResume(getActivity(), "YOUR_STAT_APP_KEY");

    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(getActivity(), "YOUR_STAT_APP_KEY");
    }

    @Override
    public void requestRecordLoadCount(String gameId, String ref) {
        // Passes the adapter's report on to the inherited recordLoadNum.
        recordLoadNum(gameId, ref);
    }

    //最新区域控制器
    private void showLoadView(boolean isShow) {
        // true hides the content and starts the GIF through setLoadView; false shows the content
        // and hands the GIF to recycleLoadView.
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

    /**
     * Tag that requestSuccess matches to pick out this fragment's getlist response.
     */
    public final String REQUEST_CLASSIFICATION_LATEST = "LatestFragment_latest";
    private String tagId = "10";    //最新标签是10
    /**
     * Preference keys for the last page-1 refresh time, read back through ListViewRefreshTimeTool.
     */
    public final String REFRESH_TOTAL_KEY = "LatestFragment_update_time_total";
    public final String REFRESH_CLASSIFICATION_KEY = "LatestFragment_update_time_classification";
}
