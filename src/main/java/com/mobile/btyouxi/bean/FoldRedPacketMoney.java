package com.mobile.btyouxi.bean;

/**
 * Answer of opening a red packet.
 */
public class FoldRedPacketMoney {
    /**
     * Both amounts are strings and may be null when absent.
     */
    private String money;
    private String reward;

    public String getMoney() {
        return money;
    }

    public String getReward() {
        return reward;
    }
}
