/*
 * Pull-down refresh header whose shown height the list sets directly. The outer layout holds a
 * container whose height tracks visibleHeight. Inside it sits a fixed 60dp content block with the
 * hint and the last-refresh time. Because the container pins the content to its bottom, a partly
 * pulled header reveals the lower part of the content first. The header starts collapsed, at
 * height 0, in the normal state.
 */
package com.mobile.btyouxi.view.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部：提示文字和上次刷新时间，高度随下拉变化
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	/**
	 * 头部开始露出时回调，页面借此刷新“上次刷新时间”
	 */
	public interface RefreshUpdateTimeListener {
		void updateTime();
	}

	private final LinearLayout container;
	private final LinearLayout content;
	private final TextView hint;
	private final TextView time;
	private int visibleHeight;

	public XListViewHeader(Context context) {
		this(context, null);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list measures its headers unbounded, so the visible part is an inner container whose
		// height is set, with the content kept at the container's bottom.
		container = new LinearLayout(context);
		container.setGravity(Gravity.BOTTOM);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setGravity(Gravity.CENTER);
		// 60dp in pixels, e.g. 90 at density 1.5. This is the full height that getContentHeight
		// reports.
		int height = (int) (60 * context.getResources().getDisplayMetrics().density);
		container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		hint = new TextView(context);
		hint.setTextColor(Color.DKGRAY);
		time = new TextView(context);
		time.setTextColor(Color.GRAY);
		time.setTextSize(12);
		content.addView(hint);
		content.addView(time);
		setState(STATE_NORMAL);
		setVisibleHeight(0);
	}

	public int getContentHeight() {
		// Returns the layout height set in the constructor, not a measured value, so it is valid
		// before the first layout pass.
		return content.getLayoutParams().height;
	}

	public void setState(int state) {
		// Any value other than READY or REFRESHING shows the pull-down text.
		hint.setText(state == STATE_READY ? "松开刷新" : state == STATE_REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	public void setRefreshTime(String text) {
		// The given text is appended after a fixed label, so callers pass only the time.
		time.setText("上次刷新：" + text);
	}

	public int getVisibleHeight() {
		return visibleHeight;
	}

	public void setVisibleHeight(int height) {
		// Negative heights clamp to 0, e.g. -12 gives a fully hidden header. The layout params are
		// set again so the container is laid out anew.
		visibleHeight = Math.max(0, height);
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = visibleHeight;
		container.setLayoutParams(lp);
	}
}
