/*
 * A fragment that adds nothing to BaseFragment except returning its fixed label constant from
 * getLabel.
 */
package com.mobile.btyouxi.fragment;


public class AbnormalRankFragment extends BaseFragment {

    public static final String label = "变态榜";

    public static AbnormalRankFragment newInstance(){
        return new AbnormalRankFragment();
    }

    @Override
    public String getLabel() {
        return label;
    }
}
