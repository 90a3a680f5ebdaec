/*
 * Shows a paged list of games from the getlist API with tagId 11, optionally limited to the
 * category id passed to newInstance. When the view is created, the first page is drawn at once
 * from a SQLite page cache and then fetched again over the network when isLoadData allows it.
 * Pull-down reloads page 1 and pull-up asks for the next page. Cached and fresh bodies both pass
 * through parsingJson, which replaces the list on page 1 and appends later pages. Only page-1
 * answers are written back to the cache, together with a refresh timestamp, and EventBus events
 * and adapter broadcasts keep the rows current while the fragment lives.
 */
package com.mobile.btyouxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class HotestFragment extends BaseFragment implements
        XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, RecordLoadCountListener {

    /**
     * Bundle key that newInstance writes and onCreate reads back for the category id.
     */
    private static final String ARG_CATE_ID = "cateId";

    /**
     * Null or empty means the whole catalogue: no cateId parameter is sent, and the total cache
     * key and refresh key are used instead of the category ones.
     */
    private String mCateId;

    /**
     * 列表
     */
    private XListView xListView;

    private boolean isFirst = true;

    /**
     * 标签
     */
    private String tagId = "11";    //最热标签是11
    /**
     * Returned by getLabel; setLabel can replace it at run time.
     */
    public String label = "最热";
    /**
     * Sent as the pageSize query value on every request.
     */
    private static final int pageSize = 10;
    /**
     * 当前页
     */
    private int currentPage = 1;

    /**
     * 游戏列表适配器
     */
    private GameListAdapter myAdapter;

    private GifImageView gifImageView;
    private RelativeLayout rl_content;
    private View loading_view;
    private View emptyView;

    /**
     * The category id travels in the arguments bundle rather than a field, so it is still there
     * when the framework recreates the fragment and onCreate reads it.
     */
    public static HotestFragment newInstance(String cateId) {

        HotestFragment fragment = new HotestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATE_ID, cateId);

        fragment.setArguments(args);
        return fragment;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; use
     * newInstance to pass a category.
     */
    public HotestFragment() {
    }

    /**
     * findView must run before requestData, because findView builds the adapter that parsingJson
     * fills from the cache; dao and mCateId were already set in onCreate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hotest, null);
        findView(view);
        requestData();
        return view;
    }

    /**
     * The adapter exists only once onCreateView has run, and each registration here is undone in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (myAdapter != null) {
            myAdapter.registerBroadCast();
        }
    }

    /**
     * EventBus calls this on the main thread; the null check covers events that arrive after the
     * onCreate registration but before onCreateView has built the adapter.
     */
    public void onEventMainThread(DownLoadStatusChange downLoadStatusChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    /**
     * 查找View
     */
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

        // The header's last-refreshed time comes from the timestamp saved on the last successful
        // page-1 load, kept apart for the whole catalogue and for categories.
        if (TextUtils.isEmpty(mCateId)) {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
        } else {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
        }

        setListView();
    }

    /**
     * 首次（刷新）加载数据
     */
    private void requestData() {
        // Reset before loadLocationData so that parsingJson treats the cached body as page 1 and
        // clears the adapter before adding to it.
        currentPage = 1;
        loadLocationData();
        // When the inherited isLoadData() check is false, only the cached list is shown and no
        // request is sent.
        if (!isLoadData()) {
            showLoadView(false);
        } else {
            showLoadView(true);
            request(true);//请求接口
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
        params.put("tagId", tagId);
        params.put("pageSize", "" + pageSize);
        params.put("p", currentPage + "");
        params.put("urlCode", "1006");
        // The sign is computed from the parameters put so far and only then added, so a parameter
        // put after this line would not be part of the signed set.
        String sign = HttpTools.getMD5(params);
        params.put("sign", sign);
        String url = HttpTools.jointUrl("http://api.example/index.php?", params);
        Log.i("ceshi", "最热地址: "+url);
        // The tag passed here is what requestSuccess compares against to recognise this fragment's
        // answer.
        requestGet(url, REQUEST_CLASSIFICATION_HOTEST);
    }

    private SQLiteDao dao;

    /**
     * Reads CACHE_TAG_TOTAL without a category, otherwise CACHE_TAG_CLASSIFICATION plus the id, so
     * cateId "7" reads "HotestFragment_classification7"; when there is no cached row, nothing is
     * drawn yet.
     */
    private void loadLocationData() {
        PageCache pageCache;
        if (TextUtils.isEmpty(mCateId)) {
            pageCache = dao.pageCacheQuery(CACHE_TAG_TOTAL);
        } else {
            pageCache = dao.pageCacheQuery(CACHE_TAG_CLASSIFICATION + mCateId);
        }
        if (pageCache != null) {
            parsingJson(pageCache.getSaveJson());
        }
    }

    /**
     * onLoadMore increments currentPage before requesting, so a failed page is rolled back: a
     * failure on page 3 leaves 2, and the next pull-up asks for 3 again; page 1 stays 1.
     */
    @Override
    public void requestFailed(OkhttpFailure okhttpFailure) {
        super.requestFailed(okhttpFailure);
        if (currentPage != 1) {
            currentPage--;
        }
        showLoadView(false);
        refreshTime = 0;
        onLoad();
    }

    private void onLoad() {
        // Both indicators are stopped because either a pull-down or a pull-up may have started the
        // request.
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void requestSuccess(OkhttpSuccess okhttpSuccess) {
        super.requestSuccess(okhttpSuccess);
        // The list indicators stop for every response, whatever its tag.
        onLoad();
        if (okhttpSuccess.getTag().equals(REQUEST_CLASSIFICATION_HOTEST)) {
            showLoadView(false);
            try {
                String bodyString = okhttpSuccess.getStringJson();
                JSONObject newsObject = new JSONObject(bodyString);
                int resultCode = newsObject.getInt("resultCode");
                // Any other resultCode leaves the list, the cache and the saved refresh time as
                // they were.
                if (resultCode == 100) {
                    parsingJson(newsObject.getJSONObject("resultData").toString());
                    if (TextUtils.isEmpty(mCateId)) {
                        // Only the first page is cached, so the next requestData replays page 1;
                        // the saved time is what updateTime and findView show in the header.
                        if (currentPage == 1) {
                            SharePreferenceUtils.putLong(REFRESH_TOTAL_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
                            // Updates the row when one already exists for this key and inserts one
                            // otherwise, so each key holds a single cached body.
                            if (dao.pageCacheQuery(CACHE_TAG_TOTAL) != null) {
                                dao.pageCacheUpdata(new PageCache(CACHE_TAG_TOTAL, newsObject.getJSONObject("resultData").toString()));
                            } else {
                                dao.pageCacheInsert(new PageCache(CACHE_TAG_TOTAL, newsObject.getJSONObject("resultData").toString()));
                            }
                        }
                    } else {
                        if (currentPage == 1) {
                            SharePreferenceUtils.putLong(REFRESH_CLASSIFICATION_KEY, System.currentTimeMillis(), getActivity(), "freshTime");
                            if (dao.pageCacheQuery(CACHE_TAG_CLASSIFICATION + mCateId) != null) {
                                dao.pageCacheUpdata(new PageCache(CACHE_TAG_CLASSIFICATION + mCateId, newsObject.getJSONObject("resultData").toString()));
                            } else {
                                dao.pageCacheInsert(new PageCache(CACHE_TAG_CLASSIFICATION + mCateId, newsObject.getJSONObject("resultData").toString()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A body that fails to parse gets the same page rollback as a network failure,
                // plus a toast carrying the exception text.
                if (currentPage != 1) {
                    currentPage--;
                }
                showLoadView(false);
                refreshTime = 0;
                showToast(getResources().getString(R.string.hotest_parse_error) + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * 解析数据
     */
    private void parsingJson(String body) {

        // Page 1 replaces the list and later pages append: after page 1 and page 2 bring 10 items
        // each, the adapter holds 20.
        Gson gson = new Gson();
        GameList pushGameRes = gson.fromJson(body, GameList.class);
        List<GameItem> classItem = pushGameRes.getListData();
        if (currentPage == 1) {
            myAdapter.clearList();
        }
        myAdapter.addList(classItem);

        // isNextPage decides whether pull-up loading stays on, so the last page turns it off and a
        // refresh that reports more pages turns it back on.
        if (!pushGameRes.isNextPage()) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }

    }

    /**
     * 给XListView设置适配器
     */
    private void setListView() {
        // The adapter starts with no list and gets the XListView; registering this fragment as its
        // RecordLoadCountListener routes its reports to requestRecordLoadCount.
        myAdapter = new GameListAdapter(getActivity(), null, xListView);
        myAdapter.setRecordLoadCountListener(this);
        xListView.setAdapter(myAdapter);

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions run one ahead of adapter indices, so row position 1 reads adapter
                // item 0; when the item is null, no detail screen opens.
                if (myAdapter.getItem(position - 1) != null) {
                    // The adapter is filled with GameItem, which is a ClassificationItem.
                    ClassificationList.ClassificationItem classificationItem = (ClassificationList.ClassificationItem) myAdapter
                            .getItem(position - 1);
                    Intent intent = new Intent(getActivity(), DownLoadDetailActivity.class);
                    // The detail activity receives only the game id, under the key "gameId".
                    intent.putExtra("gameId", classificationItem.getId());
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dao has to exist before onCreateView, where loadLocationData and requestSuccess use it.
        dao = SQLiteDao.getInstance(getActivity());
        // Registered in onCreate and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Without arguments, for example when the constructor is called directly, mCateId stays
        // null and the whole catalogue is listed.
        if (getArguments() != null) {
            mCateId = getArguments().getString(ARG_CATE_ID);
        }
    }

    /**
     * An install only redraws the existing rows; the list itself is not reloaded.
     */
    public void onEventMainThread(AppInstall appInstall) {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 again, so the answer replaces the list and rewrites the cache.
        currentPage = 1;
        request(false);
    }

    @Override
    public void onLoadMore() {
        // While offline, the page counter is left alone and no request goes out, so there is
        // nothing to roll back.
        if (HttpTools.isNetworkConnected(getActivity())) {
            currentPage++;
            request(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter's list and unregisters the receiver registered in onStart.
        if (myAdapter != null) {
            myAdapter.clearList();
            myAdapter.unregisterBroadCast();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // pairs with the registration in onStart
        if (myAdapter != null) {
            myAdapter.unregisterBroadCast();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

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
        // Page statistics: each resume report here is matched by the report in onPause.
        StatSDKService.onResume(getActivity(), "YOUR_STAT_APP_KEY");

    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(getActivity(), "YOUR_STAT_APP_KEY");

    }

    //RecordLoadCountListener
    @Override
    public void requestRecordLoadCount(String gameId, String ref) {
        // The adapter calls this through the listener set in setListView, and it is passed on to
        // the inherited recordLoadNum.
        recordLoadNum(gameId, ref);
    }

    //最热区域控制器
    private void showLoadView(boolean isShow) {
        // true hides the content and starts the GIF through the inherited setLoadView; false shows
        // the content again and hands the GIF to recycleLoadView.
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
    public final String REQUEST_CLASSIFICATION_HOTEST = "LatestFragment_hotest";
    /**
     * Cache keys; the category key is used with the category id appended.
     */
    public final String CACHE_TAG_TOTAL = "HotestFragment_total";
    public final String CACHE_TAG_CLASSIFICATION = "HotestFragment_classification";
    /**
     * Preference keys for the time of the last successful page-1 load, read back through
     * ListViewRefreshTimeTool.
     */
    public final String REFRESH_TOTAL_KEY = "HotestFragment_update_time_total";
    public final String REFRESH_CLASSIFICATION_KEY = "HotestFragment_update_time_classification";
}
