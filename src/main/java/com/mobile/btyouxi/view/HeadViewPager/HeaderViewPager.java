/*
 * Collapsing header built on scrollTo: the first child is the header and the rest stack below it.
 * onMeasure makes this layout taller by the header height, so the content fills the view once the
 * header is scrolled out. dispatchTouchEvent consumes vertical moves while the header can still
 * move in the drag's direction, keeping scrollY between 0 and the header height. Other moves go on
 * to the children. Pages must register their scrollable container, or expanding is never held
 * back.
 */
package com.mobile.btyouxi.view.HeadViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 头部可折叠的竖向布局：第一个子View是头部，其余（标签栏、ViewPager）随后。
 * 上滑时先把头部滚出去再滚动当前页；下滑时当前页到顶后再把头部拉回
 */
public class HeaderViewPager extends LinearLayout {

	private final HeaderScrollHelper helper = new HeaderScrollHelper();
	private float lastY;
	/**
	 * Measured header height in pixels and the largest scrollY allowed.
	 */
	private int headerHeight;

	public HeaderViewPager(Context context) {
		this(context, null);
	}

	public HeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
		helper.setCurrentScrollableContainer(container);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View header = getChildAt(0);
		if (header != null) {
			// Unspecified height lets the header report its full natural height.
			measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
			headerHeight = header.getMeasuredHeight();
		}
		// The pages get the whole height, so they fill the screen once the header is scrolled out.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + headerHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive dy means the finger moved up; lastY is updated on every move, so dy is
				// per event.
				float dy = lastY - ev.getY();
				lastY = ev.getY();
				boolean collapse = dy > 0 && getScrollY() < headerHeight;
				// Expanding waits until the page content is at its own top, so the content scrolls
				// back first.
				boolean expand = dy < 0 && getScrollY() > 0 && helper.isTop();
				if (collapse || expand) {
					// E.g. headerHeight 200, scrollY 190, dy 25: the target of 215 is clamped to
					// 200.
					scrollTo(0, (int) Math.max(0, Math.min(headerHeight, getScrollY() + dy)));
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
