/*
 * ViewPager that, on any page but the first, asks its direct parent not to intercept touches, so
 * horizontal swipes turn pages; on page 0 the parent may still take a rightward swipe.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不在第一页时横向滑动只翻页，不让外层（右滑关闭）拦截
 */
public class ConflictViewPager extends ViewPager {

	public ConflictViewPager(Context context) {
		super(context);
	}

	public ConflictViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getCurrentItem() != 0) {
			// Repeated on every intercept check because the parent drops this request at the start
			// of each new gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
