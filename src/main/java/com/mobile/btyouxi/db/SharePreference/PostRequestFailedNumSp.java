/*
 * Keeps two persistent counters, a request count and a request-failure count, in the
 * SharedPreferences file named by SharePreferenceUtils.REQUEST_FILESIEZE_SP. getInstance lazily
 * creates one process-wide instance. Each put reads the counter, adds one and writes it back,
 * while reads return 0 for a counter never written. clear empties that whole file, resetting both
 * counters at once.
 */
package com.mobile.btyouxi.db.SharePreference;

import android.content.Context;

/**
 * 上传失败的文件次数记录
 */
public class PostRequestFailedNumSp {

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built object; the
     * Context passed on the first call is the one kept for every later call.
     */
    private static volatile PostRequestFailedNumSp mPostRequestFailedNum;
    private final String REQUEST_NUM = "request_num";
    private final String REQUEST_FAILED_NUM = "request_failede_num";
    private Context context;

    private PostRequestFailedNumSp(Context context) {
        this.context = context;
    }

    public static PostRequestFailedNumSp getInstance(Context context) {
        if (mPostRequestFailedNum == null) {
            synchronized (PostRequestFailedNumSp.class) {
                if (mPostRequestFailedNum == null) {
                    mPostRequestFailedNum = new PostRequestFailedNumSp(context);
                }
            }
        }
        return mPostRequestFailedNum;
    }

    public synchronized void putRequestNum() {
        putNum(REQUEST_NUM);
    }

    public synchronized void putRequestFailedNum() {
        putNum(REQUEST_FAILED_NUM);
    }

    private void putNum(String key) {
        // Read-modify-write: a stored 3 becomes 4, and an absent key reads as 0 and is stored as
        // 1. The synchronized callers stop two increments through this instance from reading the
        // same value.
        int num = SharePreferenceUtils.getInt(key, 0, context, SharePreferenceUtils.REQUEST_FILESIEZE_SP);
        num++;
        SharePreferenceUtils.putInt(key, num, context, SharePreferenceUtils.REQUEST_FILESIEZE_SP);
    }

    public int getRequestNum() {
        return getNum(REQUEST_NUM);
    }

    public int getRequestFailedNum() {
        return getNum(REQUEST_FAILED_NUM);
    }

    private int getNum(String key) {
        return SharePreferenceUtils.getInt(key, 0, context, SharePreferenceUtils
            .REQUEST_FILESIEZE_SP);
    }

    public void clear() {
        SharePreferenceUtils.clear(context, SharePreferenceUtils.REQUEST_FILESIEZE_SP);
    }

}
