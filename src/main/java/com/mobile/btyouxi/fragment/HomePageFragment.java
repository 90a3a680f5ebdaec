/*
 * Hosts the home tab: a ViewPager of five child fragments under a sliding tab strip, plus a search
 * box, an avatar and a download badge in the title bar. onCreate builds the child list and sends
 * the hot-words request, and onCreateView later hands that list to the pager adapter. A successful
 * reply starts a Handler loop that shows a different hot word in the search hint every 10 seconds.
 * The title bar, tab strip and status background turn solid or translucent depending on the
 * selected page and on the scroll distance reported by the first child. The badge is recounted
 * from the database when the view is built and on each LoadNum event.
 */
package com.mobile.btyouxi.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.activity.DownLoadActivity;
import com.mobile.btyouxi.activity.MainActivity;
import com.mobile.btyouxi.activity.SearchActivity;
import com.mobile.btyouxi.adapter.MyAdapter;
import com.mobile.btyouxi.bean.HotSearchLabel;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.CustomDialog;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.view.tablayout.SlidingTabLayout;
import com.mobile.btyouxi.wxapi.WXEntryActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 */


public class HomePageFragment extends BaseFragment implements RecommendedGameFragment.HeadViewScrollListener, View.OnClickListener {
    /**
     * Returned by getLabel as this page's title.
     */
    public static final String label = "找游戏";
    private TextView tv_search;
    private ImageView iv_head;
    //图片URL
    private String photo;
    //    子fragment
    private List<BaseFragment> fragmentList;
    private RecommendedGameFragment recommendedGameFragment;
    private HotestFragment hotestFragment;
    private ToolFragment toolFragment;
    private ClassificationFragment classificationFragment;
    private RankListFragment rankListFragment;
    private AlbumFragment albumFragment;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * May stay null; both calls to it check for null first.
     */
    private CallBackListener callBackListener;
    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }
    private RelativeLayout rl_download;
    private TextView tv_count;
    private View title_bar;
    private List<HotSearchLabel.HotSearchTextLabel> textData;
    private View view;
    /**
     * Read from preferences in findView and decides whether the first-visit overlay is shown.
     */
    private boolean isFirstInFindGame;

    private View status;
    private SQLiteDao dao;

    /**
     * onCreateView reads the "photo" argument without a null check, so the fragment must be
     * created through this factory.
     */
    public static HomePageFragment newInstance(String photo) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photo", photo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = System.currentTimeMillis();
        dao = SQLiteDao.getInstance(getActivity());
        // Must stay registered for onEventMainThread to get LoadNum events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        // Must run before onCreateView, because setFragment passes fragmentList to the adapter.
        initFragment();
        requestData();
    }

    //请求数据
    public final String REQUEST_HOT_SEARCH = "HomePageFragment_hot_search";

    private void requestData() {

        // LinkedHashMap keeps insertion order, so HttpTools.getMD5 and jointUrl get m, c, a,
        // urlCode in the order written.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();//新建map用来储存参数
        map.put("m", "api");
        map.put("c", "game");
        map.put("a", "gethotwords");
        map.put("urlCode", "1012");

        String sign = HttpTools.getMD5(map);//对map求签名

        // The signature is added only after the digest is computed, so it is not part of its own
        // input.
        map.put("sign", sign);//将签名加入map中
        String url = HttpTools.jointUrl("http://api1.gamehub.example/index.php?", map);//将参数加入URL中
        requestGet(url, REQUEST_HOT_SEARCH);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_homepage, container, false);
        findView(view);
        // Read after findView so that iv_head exists when the avatar is loaded; an empty value
        // keeps the layout's default image.
        photo = getArguments().getString("photo");
        if (!TextUtils.isEmpty(photo))
            setHeadView(photo);
        setFragment();
        //下载模块的显示
        unLoadCount();
        return view;
    }

    private void setFragment() {
        // Pages follow the order of fragmentList: 0 is the recommended-games page, the only one
        // whose tint follows scrolling.
        viewPager.setAdapter(new MyAdapter(getActivity().getSupportFragmentManager(), fragmentList));
        tabLayout.setTabTitleTextSize(16);
        tabLayout.setTitleTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tabLayout.setTabStripWidth(120);
        tabLayout.setTabStripHeight(6);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setHeight(50);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stored so that scrollY() can ignore scroll reports while another page is shown.
                currentSelect = position;
                if (position == 0) {
                    // Page 0 reuses the last stored scroll distance: if it was 150, going back to
                    // page 0 keeps the solid color; if it was 40, the bar turns translucent again.
                    if (scrollY > 100) {
                        title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                        tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                        status.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                    } else {
                        title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
                        tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
                        status.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
                    }
                } else {
                    title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                    tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                    status.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void findView(View view) {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.main_vp);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);

        tv_search.setVisibility(View.VISIBLE);
        rl_download = (RelativeLayout) view.findViewById(R.id.rl_download);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        rl_download.setVisibility(View.VISIBLE);
        title_bar = view.findViewById(R.id.title_bar);
        status = view.findViewById(R.id.status_bg);
        // Starts translucent to match page 0 at scroll 0; the status view keeps its layout color
        // until the first page change or scroll report.
        title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
        tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        rl_download.setOnClickListener(this);
//        呈现初次进入时的 蒙层
        isFirstInFindGame = PreferencesUtils.getPreference(getActivity(), "isFirstInFind", "isFirst", true);
        if (isFirstInFindGame) {
            ((MainActivity) getActivity()).knowIv.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).mengcengIv2.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).knowIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving false stops the overlay on later visits; the button also hides both
                    // overlay views and checks rb_play_game.
                    PreferencesUtils.setPreferences(getActivity(), "isFirstInFind", "isFirst", false);
                    ((MainActivity) getActivity()).knowIv.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).mengcengIv2.setVisibility(View.GONE);
                    ((MainActivity) getActivity()).rb_play_game.setChecked(true);
                }
            });
        }
        setUpTitle();
    }

    private void setUpTitle() {
        // The status background view is shown only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status.setVisibility(View.VISIBLE);
        }else{
            status.setVisibility(View.GONE);
        }
    }

    public void setHeadView(String photo) {
        // The same default head drawable is used while loading and when loading fails.
        Picasso.with(getActivity())
                .load(photo)
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .into(iv_head);
    }

    //下载的数量
    private void unLoadCount() {
        // A count of zero hides the badge; any other value is shown as text, e.g. 3 shows "3".
        int count = dao.fileSizeQuery();
        if (count == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(count + "");
        }
    }

    /**
     * The event's contents are not read; any non-null LoadNum only triggers a new count from the
     * database.
     */
    public void onEventMainThread(LoadNum num) {
        if (num != null) {
            unLoadCount();
        }
    }

    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
        // The hot-words request has no failure handling here; the hint keeps whatever text it had.
        if (failure.tag.equals(REQUEST_HOT_SEARCH)) {
        }
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        if (success.getTag().equals(REQUEST_HOT_SEARCH)) {
            String str = success.getStringJson();
            try {
                JSONObject obj = new JSONObject(str);
                // Only resultCode 100 is parsed. Other codes, or a JSONException, leave the hint
                // unchanged; the exception is only printed.
                if (obj.getInt("resultCode") == 100) {
                    parsingJson(obj.getJSONObject("resultData").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parsingJson(String content) {
        Gson gson = new Gson();
        // Gson maps the resultData object onto HotSearchLabel, whose text list drives the rotating
        // hint.
        HotSearchLabel hotSearchLabel = gson.fromJson(content, HotSearchLabel.class);
        autoChangeSearchHotWord(hotSearchLabel);
    }

    /**
     * Uses the looper of the thread that constructs the fragment; the runnable below posts through
     * it and updates tv_search.
     */
    Handler handle = new Handler();
    private int scrollY = 0;
    private int currentSelect = 0;
    /**
     * Shows textData[currentIndex], moves the index on, and reposts itself every 10000 ms. With
     * three words it shows 0, 1, 2, then finds index 3, resets to 0 and loops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currentIndex >= textData.size()) {
                currentIndex = 0;//循环显示
            }
            searchHotWold = textData.get(currentIndex).getKeywords();
            tv_search.setHint("热门搜索" + "\"" + searchHotWold + "\"");
            currentIndex++;
            handle.postDelayed(this, 10000);
        }
    };
    private String searchHotWold;
    /**
     * Pending posts are removed first, so a repeated response never runs two loops at once. The
     * first word appears 500 ms later, starting from index 0.
     */
    private void autoChangeSearchHotWord(HotSearchLabel hotSearchLabel) {
        textData = hotSearchLabel.getTxtData();
        if (textData != null && textData.size() != 0) {
            //每次先停用
            handle.removeCallbacks(runnable);
            currentIndex = 0;
            handle.postDelayed(runnable, 500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop when the view goes away, because the runnable writes into the view's
        // tv_search.
        handle.removeCallbacks(runnable);
    }

    /**
     * Insertion order sets the tab positions. Only the recommended-games child gets this fragment
     * as its scroll listener.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        //        发现游戏
        recommendedGameFragment = RecommendedGameFragment.newInstance();
        recommendedGameFragment.setHeadViewScrollListener(this);
        fragmentList.add(recommendedGameFragment);
        classificationFragment = ClassificationFragment.newInstance();
        fragmentList.add(classificationFragment);
        rankListFragment = RankListFragment.newInstance();
        fragmentList.add(rankListFragment);
        albumFragment = AlbumFragment.newInstance();
        fragmentList.add(albumFragment);
        toolFragment = ToolFragment.newInstance(null);
        fragmentList.add(toolFragment);
    }

    @Override
    public void scrollY(int distance) {
        // Scroll reports change the tint only while page 0 is selected, e.g. 120 makes it solid
        // and 80 translucent.
        if (currentSelect == 0) {
            if (distance > 100) {
                title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
                status.setBackgroundColor(getActivity().getResources().getColor(R.color.title_status_color));
            } else {
                title_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
                tabLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
                status.setBackgroundColor(getActivity().getResources().getColor(R.color.translucent));
            }
        }
        // Stored even when another page is shown, so onPageSelected can pick the right tint when
        // page 0 is selected again.
        scrollY = distance;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_download:
                Intent downLoadIntent = new Intent(getActivity(), DownLoadActivity.class);
                // DownLoadActivity is opened with this custom action string set on the intent.
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;
            case R.id.iv_head:
                // The login state comes from the "login" boolean in SharePreferenceUtils,
                // defaulting to false. Logged-in users go to the host's callback; everyone else
                // gets the login dialog.
                if (clickLogin()) {
                    if (callBackListener != null)
                        callBackListener.clickHeadView();
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.tv_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Passes the hot word currently shown in the hint, if any has been shown yet, as
                // the "searchHint" extra.
                if (!TextUtils.isEmpty(searchHotWold))
                    intent.putExtra("searchHint", searchHotWold);
                startActivity(intent);
                break;
        }
    }

    private boolean clickLogin() {
        return SharePreferenceUtils.getBoolean("login", false, getActivity(), "login");
    }

    private void showLoginDialog() {
        // Declared final so both button listeners can dismiss it. The dialog is shown before its
        // title and buttons are set.
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.show();
        dialog.setDialogTitle(getResources().getString(R.string.unlogin))
                .setPositiveBtn(null, getResources().getDrawable(R.drawable.weixin_login_bg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button starts a WeChat login via WXEntryActivity; the
                        // negative button hands QQ login to callBackListener.
                        Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                        intent.putExtra("weixin", "wx_login");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeBtn(null, getResources().getDrawable(R.drawable.qq_login_background), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null)
                    callBackListener.qqLogin();
                dialog.dismiss();
            }
        });
    }

    long time;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate; without it EventBus would keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Index of the next hot word to show; autoChangeSearchHotWord resets it to 0 and the runnable
     * moves it on.
     */
    private int currentIndex = 0;

    /**
     * Implemented by the host and set through setCallBackListener; the fragment calls it for
     * avatar clicks by logged-in users and for the QQ button in the login dialog.
     */
    public interface CallBackListener {
        void clickHeadView();

        void qqLogin();
    }
}
