/*
 * ListView with a pull-down refresh header and a pull-up load-more footer. The constructor adds
 * the header and installs itself as the scroll listener, passing calls on to any listener set
 * later; the first setAdapter adds the footer. onTouchEvent grows the header at the top, or the
 * footer's margin at the bottom, by the drag divided by OFFSET_RADIO. On release it either starts
 * onRefresh or onLoadMore and holds the loading state, or collapses. The caller ends loading with
 * stopRefresh or stopLoadMore, and no new refresh or load starts before that.
 */
package com.mobile.btyouxi.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的ListView：头部拉过其高度松手时回调onRefresh，
 * 在底部上拉超过PULL_LOAD_MORE_DELTA松手（或点击底部）时回调onLoadMore，
 * 直到stopRefresh/stopLoadMore收起
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag damping: a 90px finger move changes the header height or footer margin by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Footer bottom margin, in pixels, that a release must exceed to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 滚动时额外回调onXScrolling */
	public interface OnXScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}

	private final XListViewHeader header;
	private final XListViewFooter footer;
	private IXListViewListener listener;
	private XListViewHeader.RefreshUpdateTimeListener timeListener;
	private OnScrollListener scrollListener;
	/**
	 * -1 means no gesture is being tracked; reset on every release.
	 */
	private float lastY = -1;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;
	private boolean enablePullLoad;
	private boolean pullLoading;
	/**
	 * Keeps the footer from being added twice when the adapter is replaced.
	 */
	private boolean footerAdded;
	/**
	 * Latest total from onScroll, with header and footer included; atBottom relies on it.
	 */
	private int totalItemCount;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super because the overridden setOnScrollListener only stores the outside listener.
		super.setOnScrollListener(this);
		header = new XListViewHeader(context);
		// Added as not selectable, so tapping the header gives no item click.
		addHeaderView(header, null, false);
		footer = new XListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled, which also hides the footer.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after any header views the page adds.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footer.show(enable);
		// Disabling also drops an in-progress load and collapses the footer.
		if (!enable) {
			pullLoading = false;
			footer.setBottomMargin(0);
		}
		footer.setState(XListViewFooter.STATE_NORMAL);
	}

	/** 有下一页时显示“查看更多”，没有时显示“没有更多了” */
	public void setFoot(Context context, boolean hasMore) {
		// Only changes the footer's text and shows it; enablePullLoad is left as it is.
		footer.setNoMore(!hasMore);
		footer.show(true);
	}

	public void setRefreshTime(String time) {
		header.setRefreshTime(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTimeListener(XListViewHeader.RefreshUpdateTimeListener listener) {
		timeListener = listener;
	}

	public void stopRefresh() {
		pullRefreshing = false;
		header.setState(XListViewHeader.STATE_NORMAL);
		// Collapses the header and lets the next pull start a refresh.
		header.setVisibleHeight(0);
	}

	public void stopLoadMore() {
		pullLoading = false;
		footer.setState(XListViewFooter.STATE_NORMAL);
		footer.setBottomMargin(0);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		// True when the last item, which includes the footer, is on screen.
		return getLastVisiblePosition() >= totalItemCount - 1;
	}

	private void updateHeaderHeight(float delta) {
		// Fires at the start of each pull, when the header first opens from zero height.
		if (header.getVisibleHeight() == 0 && delta > 0 && timeListener != null) {
			timeListener.updateTime();
		}
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// READY once pulled past the header's content height, meaning a release will refresh.
			header.setState(header.getVisibleHeight() > header.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for upward pulls: a margin of 40 plus 15 gives 55, which exceeds 50,
		// so the footer turns READY.
		int height = footer.getBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			footer.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		footer.setBottomMargin(height);
	}

	private void startLoadMore() {
		// Ignores taps and pulls while disabled or already loading.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// onTouchEvent can see a move without its down, e.g. when the list takes over a gesture a
		// child began, so the first event starts tracking.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Once the header is open, moves in either direction resize it; while it is
				// closed, only a downward pull opens it.
				if (enablePullRefresh && atTop() && (header.getVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					notifyXScrolling();
				} else if (enablePullLoad && atBottom() && (footer.getBottomMargin() > 0 || deltaY < 0)) {
					// Negated so upward finger motion enlarges the footer margin.
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				// A release that falls short of the threshold, or comes while refreshing is
				// disabled, collapses the header to 0.
				if (atTop() && header.getVisibleHeight() > 0) {
					if (enablePullRefresh && !pullRefreshing && header.getVisibleHeight() > header.getContentHeight()) {
						pullRefreshing = true;
						header.setState(XListViewHeader.STATE_REFRESHING);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					// While refreshing the header stays open at its full height until stopRefresh.
					header.setVisibleHeight(pullRefreshing ? header.getContentHeight() : 0);
				} else if (atBottom() && footer.getBottomMargin() > 0) {
					if (footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					// The margin always collapses; the loading state shows in the footer itself.
					footer.setBottomMargin(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void notifyXScrolling() {
		if (scrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) scrollListener).onXScrolling(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Scroll listeners that take onXScrolling hear about both list scrolls and header pulls.
		notifyXScrolling();
	}
}
