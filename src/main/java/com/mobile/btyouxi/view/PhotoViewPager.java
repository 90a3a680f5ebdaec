/*
 * ViewPager whose intercept check treats an IllegalArgumentException from the base class as "do
 * not intercept". Multi-touch gestures such as pinch zoom then stay with the child instead of
 * throwing.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的ViewPager：多指缩放时ViewPager可能抛出pointerIndex越界，此时不拦截
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child view.
			return false;
		}
	}
}
