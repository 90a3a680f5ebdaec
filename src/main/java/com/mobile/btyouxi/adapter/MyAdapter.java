/*
 * Serves a fixed list of BaseFragment pages to a ViewPager, and each tab title comes from the
 * fragment's own getLabel().
 */
package com.mobile.btyouxi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mobile.btyouxi.fragment.BaseFragment;

import java.util.List;

/**
 * 一组BaseFragment的翻页适配器，标题取各自的getLabel()
 */
public class MyAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragmentList;

    public MyAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
        // position yet, so a fragment that is already present is reused instead.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).getLabel();
    }
}
