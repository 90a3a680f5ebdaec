/*
 * Wraps one count string, set in the constructor and never changed, since no setter exists.
 */
package com.mobile.btyouxi.bean;

public class LoadNum {

    private String num;

    public LoadNum(String num) {
        this.num = num;
    }

    public String getNum() {
        return num;
    }
}
