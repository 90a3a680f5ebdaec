/*
 * Rebuilds a row of rounded tag chips, one CircleTextView per TagInfos, showing the tag text in
 * white 10sp type on the color the tag names; a null or empty list just clears the row.
 */
package com.mobile.btyouxi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.ItemMark;
import com.mobile.btyouxi.bean.TagInfos;
import com.mobile.btyouxi.tools.Tools;

import java.util.List;

/**
 * 自适应标签
 * 
 */
public class MarkLinearLayout extends LinearLayout {
	private Context context;
	private List<ItemMark> list;

	public MarkLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	public MarkLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MarkLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addChildView(List<TagInfos> list) {
		this.removeAllViews();
		// All chips share this params object with a 10px right gap.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 10, 0);
		if (list != null && list.size() > 0) {
			for (TagInfos t : list) {
				CircleTextView tv = new CircleTextView(getContext());
				tv.setText(t.getTag());
				// Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
				// IllegalArgumentException on anything it cannot parse, which would stop the rest
				// of the loop.
				tv.setBgColor(Color.parseColor(t.getBgcolor()));
				tv.setLayoutParams(lp);
				// Horizontal padding is 3 and vertical padding is 1, each passed through
				// Tools.dip2px before use.
				tv.setPadding(Tools.dip2px(context, 3), Tools.dip2px(context, 1), Tools.dip2px(context, 3), Tools.dip2px(context, 1));
				tv.setTextColor(getContext().getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(10);
				tv.setLayoutParams(lp);
				this.addView(tv);
			}
		}
	}
}
