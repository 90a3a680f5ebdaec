/*
 * Shows the games of one category as swipeable pages, one page per sub-category, with a grid of
 * sub-category entries above the pager. onCreate reads the category id, optional sub-id, selected
 * position, title and ref from the intent, builds the views, then sends one signed GET request.
 * The response tagged REQUEST_CLASSIFICATION_NAMELIST is parsed into classfyName, which fills the
 * grid and only then installs the pager adapter. Each page is a ClassfyDetailFragment whose
 * arguments carry tid, the child's stid and ref. A download-count badge is read from the local
 * database at start and read again whenever a LoadNum event arrives over EventBus.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mtjstatsdk.StatSDKService;
import com.google.gson.Gson;
import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.ClassfyDetailAdapter;
import com.mobile.btyouxi.adapter.GameListAdapter;
import com.mobile.btyouxi.bean.ClassfyName;
import com.mobile.btyouxi.bean.ClassificationList;
import com.mobile.btyouxi.bean.LoadNum;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.fragment.BaseFragment;
import com.mobile.btyouxi.fragment.ClassfyDetailFragment;
import com.mobile.btyouxi.fragment.ClassificationFragment;
import com.mobile.btyouxi.fragment.HotestFragment;
import com.mobile.btyouxi.fragment.ToolFragment;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.view.tablayout.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class ClassificationDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Tags passed with each request so requestSuccess can tell responses apart; in this class only
     * the name-list tag is actually sent.
     */
    public final String REQUEST_CLASSIFICATION_LATEST = "ClassificationDetailActivity_latest";
    public final String REQUEST_CLASSIFICATION_HOTEST = "ClassificationDetailActivity_hotest";
    public final String REQUEST_CLASSIFICATION_TOOL = "ClassificationDetailActivity_tool";
    public final String REQUEST_CLASSIFICATION_NAMELIST = "ClassificationDetailActivity_classfyname";
    private ClassificationList classificationList;                  //绑定分类游戏列表
    private ClassfyName classfyName;
    private GameListAdapter myAdapter;
    private ClassfyDetailAdapter classfyDetailAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout emptyView;
    private GridView detailGv;
    private Gson gson;
    private SQLiteDao dao;
    private final int pageSize = 15;
    private int currentPage = 1;
    private String tId;                                   //分类ID
    private String backTitle;                             //标题名称
    /**
     * Holds -1 when the intent has no "pos" extra; the grid and pager both use pos + 1, so the
     * default selects page 0.
     */
    private int pos;                                      //选中位置
    private TextView titleTv;
    private LinearLayout ll_back;                       //返回
    private RelativeLayout rl_download;                 //下载管理
    private TextView tv_count;                          //下载数量
    private TextView tv_search;                         //搜索
    private View status_bg;                             //沉浸式标题栏
    private final int latest = 10;                      //最新
    private final int hotest = 11;
    private final int tool = 12;
    private final String LATESTFRAGMENTTAG = "latestFragment";
    private final String HOTESTFRAGMENTTAG = "hotestFragment";
    private final String TOOLFRAGMENTTAG = "toolFragment";
    private RelativeLayout rl_navigation_download;
    private ImageView iv_navigation_download_tip;
    private List<BaseFragment> fragmentList;
    private String cateName;
    private HotestFragment hotestFragment;                //最热界面
    private ToolFragment toolFragment;                    //工具界面
    private ClassfyDetailFragment classfyDetailFragment;  //分类详请界面
    private ClassificationFragment classificationFragment; //分类界面
    private String sTid;
    private String ref;
    private View viewDivide;
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classification_detail);
        // Registered here and unregistered in onDestroy; onEventMainThread(LoadNum) is only
        // delivered between the two.
        EventBus.getDefault().register(this);
        gson = new Gson();
        // tid goes into the request and into every page's arguments; stid is optional and is only
        // sent when non-empty.
        tId = getIntent().getStringExtra("tid");
        sTid = getIntent().getStringExtra("stid");
        pos = getIntent().getIntExtra("pos", -1);
        backTitle = getIntent().getStringExtra("tag");
        ref = getIntent().getStringExtra("ref");
        dao = SQLiteDao.getInstance(this);
        // findView must run before the request so the grid, divider and adapter that parsingJson
        // touches already exist.
        findView();
        reqestData();
        unLoadCount();
    }

    private void reqestData() {
        // The map keeps insertion order, and the signature is computed from the map as it stands
        // at the getMD5 call, so any parameter put after that call is not covered by it.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("m", "api");
        map.put("c", "category");
        map.put("a", "getcurrentcate");
        if (!TextUtils.isEmpty(sTid)) {
            map.put("stid", sTid);
        }
        map.put("tid", tId);
        map.put("urlCode", "1038");
        String sign = HttpTools.getMD5(map);
        map.put("sign", sign);
        String url = HttpTools.jointUrl("http://api1.gamehub.example/index.php?", map);
        requestGet(url, REQUEST_CLASSIFICATION_NAMELIST);
    }

    @Override
    public void requestSuccess(OkhttpSuccess success) {
        super.requestSuccess(success);
        // Only the name-list response is handled; a resultCode other than 100 or a JSON error
        // skips parsingJson, so addFragment never runs and the pager gets no adapter.
        if (success.getTag().equals(REQUEST_CLASSIFICATION_NAMELIST)) {
            try {
                String str = success.getStringJson();
                JSONObject obj = new JSONObject(str);
                int resultCode = obj.getInt("resultCode");
                if (resultCode == 100) {
                    String resultData = obj.getJSONObject("resultData").toString();
                    parsingJson(resultData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parsingJson(String resultData) {
        classfyName = gson.fromJson(resultData, ClassfyName.class);

        // A response without childs hides the grid, as an empty list does, and still adds the
        // single page.
        if (classfyName.getChilds() != null && classfyName.getChilds().size() > 0) {
            detailGv.setVisibility(View.VISIBLE);
            viewDivide.setVisibility(View.VISIBLE);
            // The adapter is given pos + 1 as the highlighted child, matching the page chosen in
            // addFragment; for pos 2, child 3 and page 3 are both selected.
            classfyDetailAdapter.setDataList(classfyName.getChilds(), pos + 1);
            classfyDetailAdapter.notifyDataSetChanged();
        } else {
            detailGv.setVisibility(View.GONE);
            viewDivide.setVisibility(View.GONE);
        }
        // The pager is built only after classfyName is set, because MyAdapter reads it for both
        // its page count and each page's stid.
        addFragment();
    }

    private void unLoadCount() {
        int count = dao.fileSizeQuery();
        // A count of 0 hides the badge; any other count is shown as text, so 3 pending downloads
        // shows "3".
        if (count == 0) {
            tv_count.setVisibility(View.GONE);
        } else {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(count + "");
        }
    }

    /**
     * 添加fragment
     */
    private void addFragment() {
        viewPager.setAdapter(new MyAdapter( getSupportFragmentManager()));
        // pos + 1 maps the default -1 to the first page; a value past the last page is clamped by
        // ViewPager to the last valid index.
        viewPager.setCurrentItem(pos + 1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the grid highlight in step with swipes by handing the adapter the index of
                // the newly selected page.
                classfyDetailAdapter.setPos(position);
                classfyDetailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }



    /**
     * Creates one ClassfyDetailFragment per child, or a single page without stid when there are no
     * children. FragmentPagerAdapter calls getItem only for pages it has not created yet, so
     * classfyDetailFragment ends up pointing at whichever page was created last.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("tid", tId);
            if(classfyName != null && classfyName.getChilds() != null && classfyName.getChilds().size() > 0){
                // Page n gets the stid of child n; with three children, page 0 receives the first
                // child's stid.
                bundle.putString("stid", classfyName.getChilds().get(position).getStid());
            }
            if(!TextUtils.isEmpty(ref)){
                bundle.putString("ref",ref);
            }
            classfyDetailFragment = new ClassfyDetailFragment();
            classfyDetailFragment.setArguments(bundle);
            return classfyDetailFragment;
        }

        @Override
        public int getCount() {
            // Falls back to one page so the category is still listed when the response has no
            // children.
            return (classfyName != null && classfyName.getChilds() != null && classfyName.getChilds().size() > 0) ? classfyName.getChilds().size() : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty.
            return "";
        }
    }




    @Override
    public void requestFailed(OkhttpFailure failure) {
        super.requestFailed(failure);
    }

    private void findView() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        status_bg = findViewById(R.id.status_bg);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        emptyView = (LinearLayout) findViewById(R.id.listview_empty);
        detailGv = (GridView) findViewById(R.id.gv_classfy_detail);
        // 分类id为20的时候每行显示4个
        if (!TextUtils.isEmpty(tId) && tId.equals("20")) {
            detailGv.setNumColumns(4);
        } else
            detailGv.setNumColumns(5);
        // Built after viewPager is looked up because the adapter is handed the pager.
        classfyDetailAdapter = new ClassfyDetailAdapter(this, viewPager);
        viewDivide = findViewById(R.id.view_divide);
        detailGv.setAdapter(classfyDetailAdapter);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_search = (TextView) findViewById(R.id.tv_search);
        titleTv = (TextView) findViewById(R.id.tv_back_name);
        rl_download.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        setUpTitle();
    }


    private void setUpTitle() {
        // The status-bar background view is shown only on API 19 and above and is hidden on older
        // releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            status_bg.setVisibility(View.VISIBLE);
        } else {
            status_bg.setVisibility(View.GONE);
        }
        titleTv.setText(backTitle);
        ll_back.setOnClickListener(this);
    }

    public void onEventMainThread(LoadNum num) {
        // Any non-null LoadNum causes a fresh count from the database, whatever the event carries.
        if (num != null) {
            unLoadCount();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.ll_back:
                finish();
                break;
            // 下载管理
            case R.id.rl_download:
                Intent downLoadIntent = new Intent(this, DownLoadActivity.class);
                // Opens DownLoadActivity with the same action that CollectionActivity uses for its
                // download entry.
                downLoadIntent.setAction("DownLoadDetailActivity_show_action");
                startActivity(downLoadIntent);
                break;
            // 搜索
            case R.id.tv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 百度统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume report is paired with the pause report in onPause, and both use the same
        // key.
        StatSDKService.onResume(this, "YOUR_STAT_APP_KEY");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatSDKService.onPause(this, "YOUR_STAT_APP_KEY");
    }
}
