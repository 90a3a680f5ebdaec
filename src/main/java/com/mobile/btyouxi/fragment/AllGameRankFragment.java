/*
 * Like the other label-only fragments, it overrides only getLabel, returning its constant.
 */
package com.mobile.btyouxi.fragment;


public class AllGameRankFragment extends BaseFragment {

    public static final String label = "总榜单";

    public static AllGameRankFragment newInstance(){
        return new AllGameRankFragment();
    }

    @Override
    public String getLabel() {
        return label;
    }
}
