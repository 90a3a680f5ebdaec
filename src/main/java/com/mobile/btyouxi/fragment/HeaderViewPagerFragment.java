package com.mobile.btyouxi.fragment;

import com.mobile.btyouxi.view.HeadViewPager.HeaderScrollHelper;

/**
 * 方便识别需要滚到的fragment
 *
 */
public abstract class HeaderViewPagerFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {
}
