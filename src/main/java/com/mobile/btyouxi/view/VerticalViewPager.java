/*
 * ViewPager turned on its side. Touch coordinates are swapped before they reach the base class, so
 * vertical drags page the way horizontal ones would. A page transformer cancels the horizontal
 * slide and shifts each page vertically by its position. Over-scroll glow is turned off.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向翻页的ViewPager：页面上下排列，触摸的横纵坐标对调后交给ViewPager
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// Undo the horizontal slide and move the page vertically instead.
				page.setTranslationX(page.getWidth() * -position);
				// Position -1, 0 and 1 place a page one height above, in place, and one height
				// below.
				page.setTranslationY(position * page.getHeight());
			}
		});
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Each axis is scaled onto the other so the point stays inside the view. In a 1000x2000
		// view, x 100 and y 1500 become x 750 and y 200. The event is changed in place.
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Swapping a second time restores the original coordinates for whoever handles the event
		// next.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
