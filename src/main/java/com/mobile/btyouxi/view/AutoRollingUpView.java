/*
 * Shows a vertical stack of child views and shifts them up by one view height per step, so one
 * child at a time fills the view. A timer thread advances a shared index and passes it to a
 * Handler, which rewrites every child's top margin on the thread that created the view, using the
 * height from the latest layout pass.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoRollingUpView extends LinearLayout {

	private int childCount;
	/**
	 * Number of steps scrolled; the timer thread increments it and the handler resets it to 0 when
	 * it reaches childCount.
	 */
	private int index = 0;
	/**
	 * Own height in pixels from the latest layout; it is zero until the first layout pass, so
	 * offsets computed before then are all zero.
	 */
	private int height;
	private Timer timer;
	private TimerTask task;

	private LayoutParams rlp;

	public AutoRollingUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AutoRollingUpView(Context context) {
		this(context, null);
	}

	public AutoRollingUpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		this.setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(VERTICAL);
		// Template that the handler copies for each child, so the 20-pixel left margin and
		// MATCH_PARENT height carry into every copy.
		rlp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		rlp.leftMargin = 20;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		height = this.getHeight();
	}

	public void addChildView(List<View> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		childCount = list.size();
		for (int i = 0; i < list.size(); i++) {
			View childView = list.get(i);
			rlp.topMargin = height * i;
			addView(childView);
		}
	}

	public void startRoling() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				index++;
				handler.sendEmptyMessage(index);
			}
		};
		// Runs the task once, 2000 ms from now, and that run sends one message.
		timer.schedule(task, 2000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = msg.what;
			// With 3 children, step 3 resets both this local and the field to 0, so child 0 is
			// shown again.
			if (index == childCount) {
				index = 0;
				AutoRollingUpView.this.index = 0;
			}
			for (int i = 0; i < childCount; i++) {
				// Example: height 40 and index 1 give child 0 a top margin of -40, child 1 0 and
				// child 2 40. Each child gets its own copy of rlp.
				LayoutParams lp = new LayoutParams(rlp);
				lp.topMargin = (i - index) * height;
				getChildAt(i).setLayoutParams(lp);
				invalidate();
			}
		};
	};

}
