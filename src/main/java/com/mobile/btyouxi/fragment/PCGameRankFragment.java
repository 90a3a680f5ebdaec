/*
 * Fragment that adds only a fixed label returned by getLabel and a no-argument factory.
 */
package com.mobile.btyouxi.fragment;

public class PCGameRankFragment extends BaseFragment {
    public static final String label = "单机榜";

    @Override
    public String getLabel() {
        return label;
    }

    public static PCGameRankFragment newInstance() {
        return new PCGameRankFragment();
    }
}
