package com.mobile.btyouxi.bean;

/**
 * Answer of a Q coin reward.
 */
public class BrushQQMoney {
    /**
     * The reward is text. Parse it before doing any arithmetic.
     */
    private String reward;

    public String getReward() {
        return reward;
    }
}
