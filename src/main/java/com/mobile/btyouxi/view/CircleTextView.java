/*
 * Text label with a solid, rounded-corner background color. Each setBgColor call builds a fresh
 * GradientDrawable that replaces the previous background.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角背景色的标签文字
 */
public class CircleTextView extends TextView {

	public CircleTextView(Context context) {
		this(context, null);
	}

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBgColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		// 6dp in pixels, e.g. 12px at density 2.0.
		background.setCornerRadius(6 * getResources().getDisplayMetrics().density);
		setBackground(background);
	}
}
