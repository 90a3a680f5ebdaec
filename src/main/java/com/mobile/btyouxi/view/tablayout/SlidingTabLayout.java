/*
 * Horizontally scrolling tab bar bound to a ViewPager. setViewPager builds one tab per adapter
 * page inside the inner TabStrip and registers a page listener. Page scrolls update the strip's
 * position and offset, which recentres the bar on the current tab and redraws the sliding
 * indicator; page selection recolours the titles. The custom tab view, text size, even
 * distribution and height are read only while tabs are built, so they must be set before
 * setViewPager. Title colours and indicator settings are read later, when titles are recoloured or
 * the strip draws.
 */
package com.mobile.btyouxi.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的标签栏：每页一个标签（标题取自适配器的getPageTitle），
 * 点击标签切换页面，翻页时指示条和标题颜色跟随
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip strip;
	private ViewPager viewPager;
	private int tabLayoutId;
	private int tabTextId;
	private int dividerId;
	/**
	 * Title size in sp, applied with COMPLEX_UNIT_SP when the tabs are built.
	 */
	private int textSize = 15;
	private int selectedColor = 0xFF1E88E5;
	private int normalColor = 0xFF333333;
	private boolean distributeEvenly;
	/**
	 * 0 or less means each tab fills the bar's height.
	 */
	private int height;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** 自定义标签的布局、其中的标题TextView和分隔线 */
	public void setCustomTabView(int layoutResId, int textViewId, int dividerViewId) {
		tabLayoutId = layoutResId;
		tabTextId = textViewId;
		dividerId = dividerViewId;
	}

	public void setTabTitleTextSize(int sp) {
		textSize = sp;
	}

	public void setTitleTextColor(int selected, int normal) {
		selectedColor = selected;
		normalColor = normal;
	}

	/** 指示条宽度（px），0为标签宽度 */
	public void setTabStripWidth(int width) {
		// Read in onDraw, so a change shows on the next redraw.
		strip.indicatorWidth = width;
	}

	public void setTabStripHeight(int height) {
		strip.indicatorHeight = height;
	}

	public void setSelectedIndicatorColors(int color) {
		strip.paint.setColor(color);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/** 标签栏高度（px） */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Clears tabs from any earlier call before rebuilding.
		strip.removeAllViews();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				strip.onScrolled(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				strip.onScrolled(position, 0);
				updateTitles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		PagerAdapter adapter = pager.getAdapter();
		// A null adapter builds no tabs, but the page listener is still attached.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View tab;
			TextView title;
			if (tabLayoutId != 0) {
				tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, strip, false);
				title = (TextView) tab.findViewById(tabTextId);
				View divider = dividerId == 0 ? null : tab.findViewById(dividerId);
				// Only the last tab's divider is hidden, so dividers appear between tabs only.
				if (divider != null && i == adapter.getCount() - 1) {
					divider.setVisibility(GONE);
				}
			} else {
				title = new TextView(getContext());
				title.setGravity(Gravity.CENTER);
				tab = title;
			}
			title.setText(adapter.getPageTitle(i));
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// With even distribution every tab gets width 0 and weight 1, so they split the strip
			// equally. Otherwise each tab wraps its content.
			LinearLayout.LayoutParams lp = distributeEvenly
					? new LinearLayout.LayoutParams(0, height > 0 ? height : LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height > 0 ? height : LayoutParams.MATCH_PARENT);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click only changes the page. onPageSelected then moves the indicator and
					// recolours the titles.
					viewPager.setCurrentItem(position);
				}
			});
			strip.addView(tab, lp);
		}
		// Places the indicator and colours for the pager's current page without waiting for a
		// scroll.
		strip.onScrolled(pager.getCurrentItem(), 0);
		updateTitles();
	}

	private void updateTitles() {
		for (int i = 0; i < strip.getChildCount(); i++) {
			View tab = strip.getChildAt(i);
			// With a custom layout the title is looked up by id each time. Otherwise the tab
			// itself is the TextView.
			TextView title = (TextView) (tabLayoutId != 0 ? tab.findViewById(tabTextId) : tab);
			title.setTextColor(i == viewPager.getCurrentItem() ? selectedColor : normalColor);
			// The selected state lets selectors in a custom tab layout react as well.
			tab.setSelected(i == viewPager.getCurrentItem());
		}
	}

	private class TabStrip extends LinearLayout {
		final Paint paint = new Paint();
		int indicatorWidth;
		/**
		 * Indicator height in px; 0 or less draws nothing.
		 */
		int indicatorHeight = 6;
		int position;
		float offset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns drawing on so the indicator
			// appears.
			setWillNotDraw(false);
			paint.setColor(0xFFFFFFFF);
		}

		void onScrolled(int position, float offset) {
			this.position = position;
			this.offset = offset;
			View tab = getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab sits in the middle of the bar. E.g. tab left 300, tab width
				// 100 and bar width 480 give a target of 300 - 190 = 110.
				smoothScrollTo(tab.getLeft() - (SlidingTabLayout.this.getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(position);
			if (tab == null || indicatorHeight <= 0) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(position + 1);
			if (next != null && offset > 0) {
				// Moves toward the next tab by the offset. E.g. left 0 and right 100, with the
				// next tab at 100 to 220 and offset 0.5, give 50 to 160.
				left += (next.getLeft() - left) * offset;
				right += (next.getRight() - right) * offset;
			}
			// A fixed width is centred on that span. E.g. width 40 around centre 105 gives 85 to
			// 125.
			if (indicatorWidth > 0) {
				float center = (left + right) / 2;
				left = center - indicatorWidth / 2f;
				right = center + indicatorWidth / 2f;
			}
			// Drawn along the strip's bottom edge, indicatorHeight pixels tall.
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
		}
	}
}
