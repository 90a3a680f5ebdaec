/*
 * Reports whether the current page's scrollable view is at its top. HeaderViewPager uses this to
 * decide when a downward drag may pull the header back. The page supplies the view through
 * ScrollableContainer, and each call computes the answer fresh.
 */
package com.mobile.btyouxi.view.HeadViewPager;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * HeaderViewPager下方当前页里可滚动的View，以及它是否已滚到顶
 */
public class HeaderScrollHelper {

	/** 提供当前页里可滚动的View */
	public interface ScrollableContainer {
		View getScrollableView();
	}

	private ScrollableContainer container;

	public void setCurrentScrollableContainer(ScrollableContainer container) {
		this.container = container;
	}

	/** 当前页没有可滚动的View或已在顶部 */
	public boolean isTop() {
		View view = container == null ? null : container.getScrollableView();
		if (view == null) {
			return true;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			View first = list.getChildAt(0);
			// Counts as top when the list is empty, or when the first item is visible with its top
			// not above the top padding; a first child not yet laid out also counts as top.
			return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop()));
		}
		if (view instanceof ScrollView || view instanceof WebView) {
			return view.getScrollY() <= 0;
		}
		// Any other view is at the top when it cannot scroll further up (the negative direction).
		return !view.canScrollVertically(-1);
	}
}
