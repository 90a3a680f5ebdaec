/*
 * FrameLayout that hosts an Activity's content and lets a rightward drag slide it away.
 * attachToActivity must be called once to move the decor view's first child inside. A drag starts
 * when the finger moves right past the touch slop, more than it moves vertically, and no child has
 * asked this layout not to intercept. onTouchEvent then moves the content with the finger. A
 * release past a third of the width finishes the Activity; otherwise the content snaps back.
 */
package com.mobile.btyouxi.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑关闭页面：横向向右拖动时页面跟随，松手时超过宽度三分之一则关闭Activity。
 * 子View需要自己处理横向滑动时调用requestDisallowInterceptTouchEvent(true)
 */
public class SwipeBackLayout extends FrameLayout {

	private final int touchSlop;
	private Activity activity;
	private float downX;
	private float downY;
	private boolean dragging;
	/**
	 * Mirrors the last disallow request; cleared on each ACTION_DOWN so every gesture starts out
	 * allowed.
	 */
	private boolean disallowed;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 把Activity的内容放进这一层 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		// The decor view's first child, the window content, is moved under this layout, which then
		// takes its place in the decor.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		disallowed = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				dragging = false;
				disallowed = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - downX;
				float dy = ev.getRawY() - downY;
				// Uses raw screen coordinates. With a 16px slop, dx 30 and dy 10 starts a drag; dx
				// 30 and dy 40 does not.
				if (!disallowed && dx > touchSlop && dx > Math.abs(dy)) {
					dragging = true;
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		if (content == null) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				return true;
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				// Clamped at 0 so the content never moves left of its place.
				content.setTranslationX(Math.max(0, ev.getRawX() - downX));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// E.g. width 1080: a release past 360px closes the Activity.
				boolean close = dragging && content.getTranslationX() > getWidth() / 3f;
				// The content is reset whether or not the Activity finishes.
				content.setTranslationX(0);
				dragging = false;
				if (close && activity != null) {
					activity.finish();
				}
				return true;
			default:
				return true;
		}
	}
}
