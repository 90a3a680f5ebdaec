package com.mobile.btyouxi.fragment;


public class AllGameRankFragment extends BaseFragment {

    public static final String label = "总榜单";

    public static AllGameRankFragment newInstance(){
        AllGameRankFragment allGameRankFragment = new AllGameRankFragment();
        return allGameRankFragment;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
