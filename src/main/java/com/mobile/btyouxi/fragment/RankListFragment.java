/*
 * Shows four game rank lists in a ViewPager and keeps a group of four category radio buttons in
 * step with the current page. onCreateView finds the views, sizes the status background, builds
 * the four CommonGameRankFragment pages and attaches them through MyAdapter on the child fragment
 * manager. Listeners are installed only after that, so the first button's initial check does not
 * go through the group listener. Button index and page index share one fixed order: online,
 * single, modified, all. Each listener maps one index to the other, and because each side sets the
 * other, a tap or a swipe ends with both showing the same index.
 */
package com.mobile.btyouxi.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.adapter.MyAdapter;
import com.mobile.btyouxi.tools.Tools;
import com.mobile.btyouxi.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面
 */
public class RankListFragment extends BaseFragment {

    /**
     * getLabel returns this field, and it is public and not final, so any assignment to it changes
     * what later getLabel calls return.
     */
    public String label = "榜单";

    public static RankListFragment newInstance() {
        return new RankListFragment();
    }

    @Override
    public String getLabel() {
        return label;
    }

    private ViewPager viewPager;
    private RadioButton netGameRb;
    private RadioButton singleGameRb;
    private RadioButton reverseGameRb;
    private RadioButton allGameRb;
    private SlidingTabLayout tabLayout;
    /**
     * The four pages are held both in these fields and in fragmentList, and only fragmentList's
     * order decides each page's index in the pager.
     */
    private CommonGameRankFragment commonGameRankFragment;
    private CommonGameRankFragment pcGameRankFragment;
    private CommonGameRankFragment abnormalRankFragment;
    private CommonGameRankFragment allGameRankFragment;
    private List<BaseFragment> fragmentList;
    private View status_bg;
    private RadioGroup classFyNameRg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_list, container, false);
        findView(view);
        initFragment();
        setupFragmentViewPager();
        //添加monitter
        setCheckListener();
        return view;
    }

    /**
     * Checking a button moves the pager to that button's index, and selecting a page checks the
     * matching button. Each listener therefore asks for the state the other has already set, which
     * keeps button and page on the same index whichever one the user touched.
     */
    private void setCheckListener() {
        classFyNameRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_classfication_netgame:
                        viewPager.setCurrentItem(0);
                        netGameRb.setChecked(true);
                        break;
                    case R.id.rb_classfication_singlegame:
                        viewPager.setCurrentItem(1);
                        singleGameRb.setChecked(true);
                        break;
                    case R.id.rb_classfication_reverse:
                        viewPager.setCurrentItem(2);
                        reverseGameRb.setChecked(true);
                        break;
                    case R.id.rb_classfication_all:
                        viewPager.setCurrentItem(3);
                        allGameRb.setChecked(true);
                        break;
                }
            }
        });
        //page切换监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position above 2 falls through to the last branch. With four pages that is
                // only position 3, but a fifth page would also check the all-games button.
                if (position == 0) {
                    netGameRb.setChecked(true);
                } else if (position == 1) {
                    singleGameRb.setChecked(true);
                } else if (position == 2) {
                    reverseGameRb.setChecked(true);
                } else {
                    allGameRb.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs on every onCreateView, so each new view gets four new page fragments. The add order
     * fixes page indices 0 to 3, which both listeners rely on.
     */
    private void initFragment() {
        fragmentList = new ArrayList<>();
        commonGameRankFragment = CommonGameRankFragment.newInstance("OnlineGameRankFragment");
        commonGameRankFragment.setLabel("网游榜");
        fragmentList.add(commonGameRankFragment);
        pcGameRankFragment = CommonGameRankFragment.newInstance("PCGameRankFragment");
        pcGameRankFragment.setLabel("单机榜");
        fragmentList.add(pcGameRankFragment);
        abnormalRankFragment = CommonGameRankFragment.newInstance("AbnormalRankFragment");
        abnormalRankFragment.setLabel("修改版");
        fragmentList.add(abnormalRankFragment);
        allGameRankFragment = CommonGameRankFragment.newInstance("AllGameRankFragment");
        allGameRankFragment.setLabel("总榜单");
        fragmentList.add(allGameRankFragment);
    }

    /**
     * The adapter is set before setCurrentItem so that index 0 exists. It uses the child fragment
     * manager, so the pages are managed inside this fragment.
     */
    private void setupFragmentViewPager() {
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager(), fragmentList));
        netGameRb.setChecked(true);
        viewPager.setCurrentItem(0);
    }

    /**
     * setUpStatus is called here because it needs status_bg, which is looked up just above it.
     */
    private void findView(View view) {
        classFyNameRg = (RadioGroup) view.findViewById(R.id.rg_classfication_name);//分类单选组
        netGameRb = (RadioButton) view.findViewById(R.id.rb_classfication_netgame);//网游
        singleGameRb = (RadioButton) view.findViewById(R.id.rb_classfication_singlegame);//单机
        reverseGameRb = (RadioButton) view.findViewById(R.id.rb_classfication_reverse);//修改版
        allGameRb = (RadioButton) view.findViewById(R.id.rb_classfication_all);//总榜单
        viewPager = (ViewPager) view.findViewById(R.id.vp_game_rank);
        status_bg = view.findViewById(R.id.status_bg);
        setUpStatus();

    }

    /**
     * On API 19 (KITKAT) and later the background is 107dp tall, 25dp more than the 82dp used on
     * older versions. The dp value goes through Tools.dip2px before it is set as the height.
     */
    private void setUpStatus() {
        ViewGroup.LayoutParams lp = status_bg.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lp.height = Tools.dip2px(getActivity(), 107);
        } else {
            lp.height = Tools.dip2px(getActivity(), 82);
        }
        status_bg.setLayoutParams(lp);
    }

    /**
     * Removes the pager's child views and drops the reference once the view is gone. The next
     * onCreateView looks up a new pager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeAllViews();
        viewPager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
