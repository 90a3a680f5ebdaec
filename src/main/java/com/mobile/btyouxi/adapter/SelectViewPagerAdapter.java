/*
 * Drives the carousel at the top of the recommendation page. Each page is the view held by an ad
 * item, and a click on it opens DownLoadDetailActivity for that ad's game id.
 */
package com.mobile.btyouxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.btyouxi.activity.DownLoadDetailActivity;
import com.mobile.btyouxi.bean.ViewPagerAdItem;

import java.util.List;

/**
 * 推荐页顶部轮播：每页一张广告图，点击打开该广告的游戏详情
 */
public class SelectViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<ViewPagerAdItem> list;

	public SelectViewPagerAdapter(Context context, List<ViewPagerAdItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = list.get(position).getView();
		// Detaches a view that still has a parent, such as one left from an earlier instantiation,
		// because addView would throw otherwise.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// The listener is set again on every instantiation, replacing the previous one, so it
		// always refers to the current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DownLoadDetailActivity.class);
				intent.putExtra("gameId", list.get(position).getId());
				// The ref extra is "lb_" followed by the page index; for example, page 2 sends
				// "lb_2".
				intent.putExtra("ref", "lb_" + position);
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
