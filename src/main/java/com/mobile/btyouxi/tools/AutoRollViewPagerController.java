/*
 * Auto-advances a ViewPager whose adapter has one extra copy page at each end, so the strip loops
 * endlessly, and keeps an optional dot indicator in step. startRolling schedules the runnable,
 * which moves one page forward and repeats every time ms, and removeRoll stops it. updataRoll
 * swaps in a new pager and page count and starts again.
 */
package com.mobile.btyouxi.tools;

import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.mobile.btyouxi.view.ViewPagerIndication;

public class AutoRollViewPagerController {

	private ViewPager viewPager;

	private ViewPagerIndication viewPagerIndication;
	private int size;
	private int currentItem;
	private int time;
	private int realSize;
	private Handler handler = new Handler();
	
	public AutoRollViewPagerController(ViewPager viewPager, int size, int time) {
		this.viewPager = viewPager;
		this.size = size;
		this.time = time;
		// size counts the two copy pages; realSize is the number of dots.
		realSize = size-2;
	}

	public AutoRollViewPagerController(ViewPager viewPager, int size, int time,
			ViewPagerIndication viewPagerIndication) {
		this.viewPager = viewPager;
		this.size = size;
		this.time = time;
		this.viewPagerIndication = viewPagerIndication;
		realSize = size-2;
	}

	
	public void startRolling() {
		handler.postDelayed(runnable, 1000);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Landing on a copy page jumps without animation to the real page it mirrors. With
				// size 5 the real pages are 1 to 3: page 0 jumps to 3 with dot 2, page 4 jumps to
				// 1 with dot 0, and page 2 shows dot 1.
				if (position == 0) {
					viewPager.setCurrentItem(size-2, false);
					//为了与view对应得上 当前的index
					if(viewPagerIndication!=null) {
						viewPagerIndication.pointCircle(realSize-1);
					}
				} else if (position == size-1) {
					viewPager.setCurrentItem(1, false);
					if(viewPagerIndication!=null)
					viewPagerIndication.pointCircle(0);
				} else {
					if(viewPagerIndication!=null)
					viewPagerIndication.pointCircle(position - 1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	public void removeRoll() {
		handler.removeCallbacks(runnable);
		// Clearing the indicator here means the three-argument updataRoll continues without one.
		viewPagerIndication = null;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Moves one page past the current one, so from the last real page it lands on the copy
			// page and onPageSelected wraps it.
			currentItem = viewPager.getCurrentItem() + 1;
			viewPager.setCurrentItem(currentItem, true);
			handler.postDelayed(this, time);
		}
	};

	public void updataRoll(ViewPager viewPager, int size, int time) {
		removeRoll();
		this.viewPager = viewPager;
		this.size = size;
		this.time = time;
		realSize = size-2;
		startRolling();
	}

	public void updataRoll(ViewPager viewPager, int size, int time,
			ViewPagerIndication viewPagerIndication) {
		removeRoll();
		this.viewPager = viewPager;
		this.size = size;
		this.time = time;
		this.viewPagerIndication = viewPagerIndication;
		realSize = size-2;
		startRolling();
	}
}
