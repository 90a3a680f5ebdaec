/*
 * Vertical LinearLayout holding a body TextView capped at three ellipsized lines, with a
 * right-aligned toggle label below it. Clicking either view flips the expanded flag, lifts or
 * restores the cap and the ellipsis, and swaps the toggle text. It then reports the new state to
 * an optional listener. The state starts collapsed, and setText does not reset it.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：收起时最多三行，点“展开”显示全部，点“收起”恢复
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	/**
	 * Line cap while collapsed; the same value is restored on every collapse.
	 */
	private static final int COLLAPSED_LINES = 3;

	public interface OnExpandStateChangeListener {
		void onExpandStateChanged(TextView textView, boolean isExpanded);
	}

	private final TextView text;
	private final TextView toggle;
	/**
	 * False at construction, matching the three-line cap set there.
	 */
	private boolean expanded;
	private OnExpandStateChangeListener listener;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		text = new TextView(context);
		text.setTextColor(Color.DKGRAY);
		text.setMaxLines(COLLAPSED_LINES);
		text.setEllipsize(TextUtils.TruncateAt.END);
		toggle = new TextView(context);
		toggle.setTextColor(0xFF1E88E5);
		toggle.setGravity(Gravity.RIGHT);
		toggle.setText("展开");
		addView(text);
		addView(toggle);
		toggle.setOnClickListener(this);
		text.setOnClickListener(this);
	}

	public void setText(CharSequence content) {
		text.setText(content);
	}

	public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		// Integer.MAX_VALUE removes the cap, and the ellipsis is dropped too, so the full text
		// shows without a trailing ellipsis.
		text.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		text.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
		toggle.setText(expanded ? "收起" : "展开");
		if (listener != null) {
			// The listener receives the body TextView, not this layout.
			listener.onExpandStateChanged(text, expanded);
		}
	}
}
