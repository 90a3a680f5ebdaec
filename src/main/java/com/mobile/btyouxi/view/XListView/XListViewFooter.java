/*
 * Footer for pull-up loading: one centred hint line whose text follows the load state, plus bottom
 * padding the list can grow while the user drags. Once setNoMore(true) is called, every state
 * shows the no-more text until it is cleared.
 */
package com.mobile.btyouxi.view.XListView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上拉加载的底部：提示文字，上拉时底部留白变大
 */
public class XListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final TextView hint;
	private int state = STATE_NORMAL;
	private boolean noMore;

	public XListViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		hint = new TextView(context);
		hint.setTextColor(Color.DKGRAY);
		hint.setGravity(Gravity.CENTER);
		// 48dp converted to pixels, e.g. 96 px at density 2.0. The hint keeps this fixed height
		// while the padding below it changes.
		int height = (int) (48 * context.getResources().getDisplayMetrics().density);
		addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		this.state = state;
		// noMore is checked first, so it wins over every state. Any value other than READY or
		// LOADING falls through to the normal text.
		hint.setText(noMore ? "没有更多了" : state == STATE_READY ? "松开载入更多" : state == STATE_LOADING ? "正在加载..." : "查看更多");
	}

	/** 没有下一页时显示“没有更多了” */
	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
		// Reapplies the stored state so the text switches at once.
		setState(state);
	}

	public int getBottomMargin() {
		// The margin is really the bottom padding.
		return getPaddingBottom();
	}

	public void setBottomMargin(int margin) {
		// Negative values, e.g. -20 from an upward drag, clamp to 0. The other three paddings are
		// reset to 0.
		setPadding(0, 0, 0, Math.max(0, margin));
	}

	public void show(boolean show) {
		// Only the hint is hidden; the footer and its bottom padding still take space.
		hint.setVisibility(show ? VISIBLE : GONE);
	}
}
