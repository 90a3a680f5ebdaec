/*
 * Shows a paged game list for one tag, optionally filtered by a category id passed in the
 * arguments, and stores each successfully fetched first page in a local cache. When the view is
 * created, the cached JSON is shown first. Then, if isLoadData allows it, a loading view appears
 * and page 1 is requested. Pull-to-refresh and load-more reuse the same request with a different
 * currentPage. In every place that reads mCateId, whether it is empty decides which cache tag,
 * refresh-time key and query parameters are used. EventBus events and adapter broadcasts,
 * registered in onCreate and onStart, refresh the adapter while the fragment lives.
 */
package com.mobile.btyouxi.fragment;

import android.os.Build;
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
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 神器页面
 */
public class ToolFragment extends BaseFragment implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener, RecordLoadCountListener {

    private XListView xListView;
    private View emptyView;

    private View loading_view;
    private GifImageView gifImageView;
    private RelativeLayout rl_content;

    private static final String ARG_CATE_ID = "cateId";
    private String mCateId;

    private GameListAdapter myAdapter;
    /**
     * Number of items asked for per page, sent as the pageSize parameter.
     */
    private static final int pageSize = 10;
    /**
     * tagId is sent as tid in every request, and ref is handed to the adapter when setListView
     * creates it.
     */
    private String tagId = "113";
    private String ref = "cate_113";
    /**
     * 1-based page index. onLoadMore raises it before requesting, and failed or unparsable
     * responses lower it back, never below 1.
     */
    private int currentPage = 1;
    public static final String label = "神器";
    private SQLiteDao dao;
    private View status_bg;

    /**
     * Tag passed to requestGet and compared in requestSuccess to pick out this fragment's own
     * responses.
     */
    public final String REQUEST_CLASSIFICATION_TOOL = "ToolFragment_tool";

    /**
     * Preference keys for the last refresh time, one for the unfiltered list and one for a
     * category list. The cache tags below split the same way.
     */
    public final String REFRESH_TOTAL_KEY = "ToolFragment_update_time_total";
    public final String REFRESH_CLASSIFICATION_KEY = "ToolFragment_update_time_classification";

    public final String CACHE_TAG_TOTAL = "ToolFragment_total";
    public final String CACHE_TAG_CLASSIFICATION = "ToolFragment_classification";

    public static ToolFragment newInstance(String cateId) {
        ToolFragment fragment = new ToolFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATE_ID, cateId);
        fragment.setArguments(args);
        return fragment;
    }

    public ToolFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (myAdapter != null) {
            myAdapter.registerBroadCast();
        }
    }

    /**
     * Events can arrive before onCreateView has built the adapter, because registration happens in
     * onCreate, hence the null check.
     */
    public void onEventMainThread(DownLoadStatusChange message) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by unregister in onDestroy, so the event handlers stay
        // active while the view is destroyed and rebuilt.
        dao = SQLiteDao.getInstance(getActivity());
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mCateId = getArguments().getString(ARG_CATE_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, null);
        findView(view);
        requestData();
        return view;
    }

    /**
     * Wires the list's listeners before setListView creates the adapter. The refresh time shown in
     * the header comes from whichever key mCateId selects.
     */
    private void findView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        xListView = (XListView) view.findViewById(R.id.listview_tool);
        loading_view = view.findViewById(R.id.loading_view);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        status_bg = view.findViewById(R.id.status_bg);
        xListView.setEmptyView(emptyView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTimeListener(this);
        if (TextUtils.isEmpty(mCateId)) {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
        } else {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
        }
        setListView();
        setUpTitle();

    }

    private void setUpTitle() {
        ViewGroup.LayoutParams lp = status_bg.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lp.height = Tools.dip2px(getActivity(), 107);
        } else {
            lp.height = Tools.dip2px(getActivity(), 82);
        }
        status_bg.setLayoutParams(lp);
    }

    /**
     * The adapter starts with a null list and is filled by parsingJson. It reports load counts
     * back through requestRecordLoadCount.
     */
    private void setListView() {
        myAdapter = new GameListAdapter(getActivity(), null, xListView, ref);
        myAdapter.setRecordLoadCountListener(this);
        xListView.setAdapter(myAdapter);
    }

    /**
     * Cached data is parsed before any network request, so the stored first page is in the list
     * while loading. When isLoadData is false, the loading view is hidden and no request is sent.
     */
    private void requestData() {
        loadLocationData();
        currentPage = 1;
        if (!isLoadData()) {
            showLoadView(false);
        } else {
            showLoadView(true);
            request(true);
        }
    }

    /**
     * Parameters go into a LinkedHashMap, so they keep insertion order. The signature from
     * HttpTools.getMD5 is computed over everything put so far and added last, so it is not part of
     * its own input. Example: a refresh of the unfiltered list puts m, c, a, tid=113, pageSize=10,
     * p=1 and urlCode, then sign.
     */
    private void request(boolean hasLoadView) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "getlist");
        if (!TextUtils.isEmpty(mCateId)) {
            map.put("cateId", mCateId);
        }
        map.put("tid", tagId);
        map.put("pageSize", pageSize + "");
        map.put("p", currentPage + "");
        map.put("urlCode", "1007");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.app-host.example/index.php?", map);
        requestGet(url, REQUEST_CLASSIFICATION_TOOL);
    }

    /**
     * A missing cache entry leaves the adapter as it is. parsingJson clears the adapter first only
     * when currentPage is 1.
     */
    private void loadLocationData() {
        PageCache pageCache;
        if (TextUtils.isEmpty(mCateId)) {
            pageCache = dao.pageCacheQuery(CACHE_TAG_TOTAL);
        } else {
            pageCache = dao.pageCacheQuery(CACHE_TAG_CLASSIFICATION);
        }
        if (pageCache != null) {
            String content = pageCache.getSaveJson();
            parsingJson(content);
        }
    }

    /**
     * Every response stops the header and footer spinners, but only responses tagged
     * REQUEST_CLASSIFICATION_TOOL are parsed. With resultCode 100, resultData is added to the
     * list. On page 1 it also records the refresh time and stores the same JSON, updating the
     * cache row if one exists and inserting one otherwise. Any other resultCode only hides the
     * loading view.
     */
    @Override
    public void requestSuccess(OkhttpSuccess message) {
        super.requestSuccess(message);
        onLoad();
        Gson gson = new Gson();
        if (message.getTag().equals(REQUEST_CLASSIFICATION_TOOL)) {
            try {
                String str = message.getStringJson();
                JSONObject jsonObject = new JSONObject(str);
                showLoadView(false);
                if (jsonObject.getInt("resultCode") == 100) {
                    parsingJson(jsonObject.getJSONObject("resultData").toString());
                    if (TextUtils.isEmpty(mCateId)) {
                        if (currentPage == 1) {
                            SharePreferenceUtils.putLong(REFRESH_TOTAL_KEY, System.currentTimeMillis(), getActivity(), "freshTime");//刷新时间
                            if (dao.pageCacheQuery(CACHE_TAG_TOTAL) != null) {
                                dao.pageCacheUpdata(new PageCache(CACHE_TAG_TOTAL, jsonObject.getJSONObject("resultData").toString()));
                            } else {
                                dao.pageCacheInsert(new PageCache(CACHE_TAG_TOTAL, jsonObject.getJSONObject("resultData").toString()));
                            }
                        }
                    } else {
                        if (currentPage == 1) {
                            SharePreferenceUtils.putLong(REFRESH_CLASSIFICATION_KEY, System.currentTimeMillis(), getActivity(), "freshTime");//刷新时间
                            if (dao.pageCacheQuery(CACHE_TAG_CLASSIFICATION) != null) {
                                dao.pageCacheUpdata(new PageCache(CACHE_TAG_CLASSIFICATION, jsonObject.getJSONObject("resultData").toString()));
                            } else {
                                dao.pageCacheInsert(new PageCache(CACHE_TAG_CLASSIFICATION, jsonObject.getJSONObject("resultData").toString()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any JSON or parse error rolls back a load-more page and resets the inherited
                // refreshTime. For example, a failed page 3 leaves currentPage at 2, so the next
                // load-more asks for page 3 again.
                showToast(getResources().getString(R.string.tool_parse_error) + e.toString());
                showLoadView(false);
                if (currentPage != 1) {
                    currentPage--;//解析失败 page恢复
                }
                refreshTime = 0;
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析json
     *
     * @param content
     */
    private void parsingJson(String content) {
        // Page 1 replaces the adapter's items and later pages append to them. Load-more stays
        // enabled only while the parsed data reports a next page.
        Gson gson = new Gson();
        GameList gameList = gson.fromJson(content, GameList.class);
        List<GameItem> list = gameList.getListData();
        if (currentPage == 1) {
            myAdapter.clearList();
        }
        myAdapter.addList(list);
        if (!gameList.isNextPage()) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }

    /**
     * Same rollback as a parse error: page 1 stays at 1, and higher pages drop by one so a retry
     * fetches the same page.
     */
    @Override
    public void requestFailed(OkhttpFailure message) {
        super.requestFailed(message);
        if (currentPage != 1) {
            currentPage--;//失败page恢复
        }
        showLoadView(false);
        onLoad();
        showToast("网络请求失败");
        refreshTime = 0;
    }

    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * A refresh always restarts at page 1, so a successful one replaces the list and rewrites the
     * cache.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        request(false);
    }

    /**
     * Without a network connection nothing changes: currentPage stays as it is and no request is
     * sent.
     */
    @Override
    public void onLoadMore() {
        if (HttpTools.isNetworkConnected(getActivity())) {
            currentPage += 1;
            request(false);
        }
    }

    /**
     * 安装完成刷新适配器
     */
    public void onEventMainThread(AppInstall appInstall) {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears and unregisters the adapter that onStart registered. The field stays set, and a
     * rebuilt view replaces it in setListView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myAdapter != null) {
            myAdapter.clearList();
            myAdapter.unregisterBroadCast();
        }

    }

    /**
     * Unregisters before super.onDestroy, matching the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 网络状态的监听
     *
     * @param connectivityChange
     */
    public void onEventMainThread(ConnectivityChange connectivityChange) {
        if (myAdapter != null) {
            myAdapter.refreshList();
        }
    }

    /**
     * Called back by the list header so that its shown time is read again from the same key that
     * findView used.
     */
    @Override
    public void updateTime() {
        if (TextUtils.isEmpty(mCateId)) {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_TOTAL_KEY, getActivity()));
        } else {
            xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_CLASSIFICATION_KEY, getActivity()));
        }
    }

    /**
     * onResume and onPause call the statistics service in pairs with the same key string.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatSDKService.onResume(getActivity(), "YOUR_MTJ_APP_ID");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(getActivity(), "YOUR_MTJ_APP_ID");
    }

    @Override
    public void requestRecordLoadCount(String appId, String tag) {
        recordLoadNum(appId, tag);
    }

    /**
     * true hides the content and hands the GIF view to setLoadView; false shows the content and
     * passes the GIF view to recycleLoadView.
     */
    private void showLoadView(boolean isLoading) {
        if (isLoading) {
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
