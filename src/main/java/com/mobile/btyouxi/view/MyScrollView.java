/*
 * Plain ScrollView with no added behavior. It only declares OnFlingListener, with back and
 * previous callbacks, and nothing here calls them.
 */
package com.mobile.btyouxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView，页面实现OnFlingListener以接收前后翻动
 */
public class MyScrollView extends ScrollView {

	public interface OnFlingListener {
		void back();

		void previous();
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
