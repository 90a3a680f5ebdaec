/*
 * Shows a rating as five star ImageViews: the first score stars use the filled image and the rest
 * the gray one, and the row is rebuilt on each setScore call.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.tools.Tools;

public class ScoreLinearlayout extends LinearLayout {
	private Context context;

	public ScoreLinearlayout(Context context) {
		super(context);
		this.context = context;
	}

	public ScoreLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScoreLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Scores above 5 are ignored and the current stars stay as they are; 0 or a negative score
	 * gives five gray stars. Example: score 3 draws star, star, star, star_gray, star_gray, with
	 * every star after the first given a 3dp left margin converted through Tools.dip2px.
	 */
	public void setScore(int score) {
		if (score <= 5) {
			// Clearing first keeps the row at five stars on repeated calls instead of appending
			// more.
			removeAllViews();
			LinearLayout.LayoutParams lp = null;
			for (int i = 0; i < 5; i++) {
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i != 0) {
					lp.leftMargin = Tools.dip2px(context, 3.0F);
				} else {
					lp.leftMargin = 0;
				}
				ImageView iv = new ImageView(context);
				if (i < score) {
					iv.setImageResource(R.drawable.star);
				} else {
					iv.setImageResource(R.drawable.star_gray);
				}
				iv.setLayoutParams(lp);
				addView(iv);
			}

		}
	}

}
