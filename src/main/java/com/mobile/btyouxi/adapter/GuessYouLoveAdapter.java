/*
 * Pages through views that were built elsewhere. Each position shows the list's view at that
 * index, and the view object itself serves as the pager's key.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一组已经建好的View（如“猜你喜欢”的一行游戏）
 */
public class GuessYouLoveAdapter extends PagerAdapter {

    private final List<? extends View> pages;

    /**
     * The context argument is not stored; only the page list is kept.
     */
    public GuessYouLoveAdapter(List<? extends View> pages, Context context) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent. If the view is still attached, for example from an
        // earlier instantiation, it is detached first, because addView would throw otherwise.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
