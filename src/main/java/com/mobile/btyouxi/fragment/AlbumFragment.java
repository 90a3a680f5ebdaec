/*
 * Shows a paged album list in a pull-to-refresh XListView, filled first from a cached copy of page
 * one and then from the network. When the view is built, requestData resets to page one, loads the
 * cache, and fetches only if BaseFragment's isLoadData allows it. Pull-to-refresh and load-more
 * call request directly. Answers return through requestSuccess or requestFailed, filtered by tag,
 * and parsingAbJson replaces the list on page one or appends later pages. currentPage and
 * refreshTime are the shared state that failures roll back.
 */
package com.mobile.btyouxi.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.AlbumAdapter;
import com.mobile.btyouxi.bean.AlbumBean;
import com.mobile.btyouxi.bean.AlbumList;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.bean.PageCache;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.tools.ListViewRefreshTimeTool;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.XListView.XListView;
import com.mobile.btyouxi.view.XListView.XListViewHeader;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;


public class AlbumFragment extends BaseFragment implements XListView.IXListViewListener, XListViewHeader.RefreshUpdateTimeListener{

    private XListView xListView;
    private AlbumAdapter albumAdapter;
    private List<AlbumBean> albumBeanList;
    private Gson gson;
    private SQLiteDao dao;
    private View emptyView;

    private View loading_view;
    private GifImageView gifImageView;
    private RelativeLayout rl_content;

    private View status_bg;

    public final String REQUEST_ALBUM_LIST = "AlbumFragment_list";
    public final String CACHE_TAG = "AlbumFragment_cache";
    public final String label = "专辑";
    /**
     * Page number sent as the p parameter. At 1 the list is rebuilt and the cache and refresh time
     * are written; higher values append.
     */
    private int currentPage = 1;
    /**
     * Key under which the time of the last successful page-one load is stored and read back for
     * the header's refresh label.
     */
    public final String REFRESH_KEY = "AlbumFragment_update_time";

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = SQLiteDao.getInstance(getActivity());
        gson = new Gson();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        findView(view);
        setListView();
        requestData();
        return view;
    }

    private void setListView() {
        // Load-more stays off until parsingAbJson sees that the server reports a next page.
        xListView.setPullLoadEnable(false);
        xListView.setFoot(getActivity(), true);
        xListView.setPullRefreshEnable(true);

        xListView.setXListViewListener(this);
        xListView.setRefreshTimeListener(this);
        xListView.setHeaderDividersEnabled(false);
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY, getActivity()));
        xListView.setEmptyView(emptyView);
        albumAdapter = new AlbumAdapter(getActivity(), null);
        xListView.setAdapter(albumAdapter);
    }

    private void findView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        xListView = (XListView) view.findViewById(R.id.listview_album);

        loading_view = view.findViewById(R.id.loading_view);
        gifImageView = (GifImageView) view.findViewById(R.id.gif_loading);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);

        status_bg = view.findViewById(R.id.status_bg);
        setUpTitle();
    }

    private void setUpTitle() {
        ViewGroup.LayoutParams lp = status_bg.getLayoutParams();
        // On KitKat and later the header band is 25 dp taller (107 against 82).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            lp.height = Tools.dip2px(getActivity(), 107);
        } else{
            lp.height = Tools.dip2px(getActivity(), 82);
        }
        status_bg.setLayoutParams(lp);
    }

    private void requestData(){
        currentPage = 1;
        // Cached page one is shown before deciding on a fetch, so the list has content even when
        // the five-minute limit skips the request.
        loadLocationData();
        if (!isLoadData()){
            showLoadView(false);
        } else {
            showLoadView(true);
            request();
        }
    }


    private void request() {

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("m","api");
        map.put("c","compilation");
        map.put("a","getlist");
        map.put("p",""+currentPage);
        map.put("urlCode","1009");

        // The signature is computed before sign is added, so it covers only the five parameters
        // above it and must follow any change to them.
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);

        String url = HttpTools.jointUrl("http://api1.gamesite.example/index.php?",map);
        Log.i("ceshi","专辑fragment地址: "+url);

        requestGet(url,REQUEST_ALBUM_LIST);
    }

    private void loadLocationData(){
        PageCache cache_ad = dao.pageCacheQuery(CACHE_TAG);
        if (cache_ad != null){
            parsingAbJson(cache_ad.getSaveJson());
        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess result) {
        super.requestSuccess(result);
        // Both the refresh and the load-more animations are stopped for every response, including
        // ones for other tags.
        onLoad();
        if (result.getTag().equals(REQUEST_ALBUM_LIST)){
            try {
                String str = result.getStringJson();
                JSONObject object = new JSONObject(str);
                // The loading view is hidden before resultCode is checked, so a code other than
                // 100 leaves the current list as it was.
                showLoadView(false);
                if (object.getInt("resultCode") == 100){
                    parsingAbJson(object.getJSONObject("resultData").toString());

                    // Only page one is cached and time-stamped; the cache row is updated when one
                    // exists and inserted otherwise.
                    if (currentPage == 1){
                        SharePreferenceUtils.putLong(REFRESH_KEY,System.currentTimeMillis(),getActivity(), "freshTime");
                        if (dao.pageCacheQuery(CACHE_TAG) != null) {
                            dao.pageCacheUpdata(new PageCache(CACHE_TAG, object.getJSONObject("resultData").toString()));
                        } else {
                            dao.pageCacheInsert(new PageCache(CACHE_TAG, object.getJSONObject("resultData").toString()));
                        }
                    }

                }

            } catch (Exception e) {
                // A JSON or parse error counts as a failure: with refreshTime at 0 the next
                // isLoadData call allows a fetch, and a failed later page steps back, e.g. page 3
                // failing returns currentPage to 2 so the next load-more asks for 3 again.
                refreshTime = 0;
                showLoadView(false);
                if (currentPage != 1){
                    currentPage --;
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses currentPage as it stands, so cached data, read while currentPage is 1, replaces the
     * list; isNextPage decides whether load-more stays available.
     */
    private void parsingAbJson(String json){
        AlbumList albumList = gson.fromJson(json,AlbumList.class);
        List<AlbumBean> buffer = albumList.getListData();
        if (currentPage == 1){
            albumAdapter.clearList();
        }
        albumAdapter.addList(buffer);
        if (!albumList.isNextPage()){
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }


    @Override
    public void requestFailed(OkhttpFailure result) {
        super.requestFailed(result);
        onLoad();
        if (result.tag.equals(REQUEST_ALBUM_LIST)) {
            // as a bad answer: the page is asked again and the list reloads when shown
            refreshTime = 0;
            showLoadView(false);
            if (currentPage != 1){
                currentPage --;
            }
        }
    }


    /**
     * Swaps the content area and the loading view, starting the GIF when shown and recycling it
     * when hidden.
     */
    private void showLoadView(boolean isShow) {
        if (isShow){
            rl_content.setVisibility(View.GONE);
            loading_view.setVisibility(View.VISIBLE);
            setLoadView(gifImageView);
        }else {
            rl_content.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
            recycleLoadView(gifImageView);
        }

    }



    @Override
    public void onRefresh() {
        // Pull-to-refresh bypasses isLoadData, so it fetches page one regardless of the
        // five-minute limit.
        currentPage = 1;
        request();
    }

    @Override
    public void onLoadMore() {
        // Without a network connection neither the page number nor any request changes.
        if (HttpTools.isNetworkConnected(getActivity())) {
            currentPage ++;
            request();
        }
    }

    private void onLoad(){
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called by the list header to re-read the stored refresh time for its label.
     */
    @Override
    public void updateTime() {
        xListView.setRefreshTime(ListViewRefreshTimeTool.refreshTime(REFRESH_KEY,getActivity()));
    }


}
