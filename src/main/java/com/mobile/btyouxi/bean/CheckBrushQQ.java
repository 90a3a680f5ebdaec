package com.mobile.btyouxi.bean;

/**
 * Whether the user may take the Q coin reward, and how it is shared.
 */
public class CheckBrushQQ {
    /**
     * qcoin and withDrawLimit are strings. Parse them before comparing amounts.
     */
    private String qcoin;
    private String qcoinDetailurl;
    /**
     * This reuses the red packet's sharing types, so both rewards share the same way.
     */
    private CheckRedPacketIsValid.SpreadData spreadData;
    private String withDrawLimit;
    private boolean did;

    public String getQcoin() {
        return qcoin;
    }

    public String getQcoinDetailurl() {
        return qcoinDetailurl;
    }

    public CheckRedPacketIsValid.SpreadData getSpreadData() {
        return spreadData;
    }

    public String getWithDrawLimit() {
        return withDrawLimit;
    }

    public boolean isDid() {
        return did;
    }
}
