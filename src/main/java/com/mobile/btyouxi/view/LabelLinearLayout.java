/*
 * Rebuilds a row of tag labels, one TextView per ItemMark, taking the text, a background drawable
 * id and a text color id from each item.
 */
package com.mobile.btyouxi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.btyouxi.bean.ItemMark;

import java.util.List;

/**
 * 自适应标签
 *
 */
public class LabelLinearLayout extends LinearLayout {
	private Context context;
	public LabelLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public LabelLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LabelLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * setBackground needs API 16; the list must not be null, and an empty one just leaves the row
	 * empty.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addChildView(List<ItemMark> list) {
		this.removeAllViews();
		// One params object, with a 10px right gap, is shared by every label.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 10, 0);
		for (ItemMark t : list) {
			TextView tv = new TextView(getContext());
			tv.setText(t.getContent());
			tv.setBackground(context.getResources().getDrawable(t.getDrawble()));
			tv.setTextColor(context.getResources().getColor(t.getColor()));
			// Padding is in pixels, while setTextSize(10) is in sp.
			tv.setPadding(8, 8, 8, 8);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(10);
			tv.setLayoutParams(lp);
			this.addView(tv);
		}
	}
}
