/*
 * A horizontal scroll view that, once scrolled away from its start, stops the SwipeBackLayout
 * given through setLayout from intercepting the current touch stream.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalConflictScrollView extends HorizontalScrollView {
	private SwipeBackLayout layout;
	public HorizontalConflictScrollView(Context context) {
		super(context);
	}

	public HorizontalConflictScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalConflictScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setLayout(SwipeBackLayout layout){
		this.layout = layout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// At scrollX 0 nothing is requested, so a drag that starts from the leftmost position can
		// still be taken by the layout.
		if (getScrollX() != 0) {
			if(layout != null)
				layout.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
