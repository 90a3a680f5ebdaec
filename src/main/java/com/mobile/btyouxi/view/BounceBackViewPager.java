/*
 * Adds an elastic overscroll to ViewPager and keeps an outer SwipeBackLayout from taking
 * horizontal drags once the pager has left page 0. onTouchEvent measures the drag from
 * ACTION_DOWN. Past either end it shifts the whole pager by a third of that drag and consumes the
 * event. On release it animates the shift back to zero. setLayout must be called before the
 * intercept block does anything.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 到两端继续拖动时有回弹效果的ViewPager；不在第一页时不让右滑关闭拦截
 */
public class BounceBackViewPager extends ViewPager {

	/**
	 * Set through setLayout; while it is null the outer layout is never asked to stop
	 * intercepting.
	 */
	private SwipeBackLayout layout;
	private float lastX;

	public BounceBackViewPager(Context context) {
		super(context);
	}

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayout(SwipeBackLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (layout != null && getCurrentItem() != 0) {
			layout.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Index of the last page. With no adapter it is 0, so the first page also counts as the
		// last.
		int last = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from the ACTION_DOWN point rather than the previous move, so the shift
				// follows the total drag.
				float dx = ev.getX() - lastX;
				boolean overStart = getCurrentItem() == 0 && dx > 0;
				boolean overEnd = getCurrentItem() == last && dx < 0;
				if (overStart || overEnd) {
					// Dragging 90px past an end moves the pager 30px; returning true skips
					// ViewPager's own paging.
					setTranslationX(dx / 3);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (getTranslationX() != 0) {
					animate().translationX(0).setDuration(200).start();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
