/*
 * Turns a list's stored last-refresh time into a short Chinese label, reading milliseconds under
 * the given key from the list-refresh preferences; 0 means no value was stored.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;

import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 列表上次刷新时间的显示文字，时间由各页面刷新成功时存进 "freshTime"
 */
public class ListViewRefreshTimeTool {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String refreshTime(String key, Context context) {
        long time = SharePreferenceUtils.getLong(key, 0, context, SharePreferenceUtils.LISTVIEW_FRESH_SP);
        if (time == 0) {
            return "从未刷新";
        }
        long passed = System.currentTimeMillis() - time;
        // Each branch truncates: 125 seconds gives 2分钟前, 5.9 hours gives 5小时前, 2.5 days gives 2天前,
        // and three days or more gives the full date. A stored time ahead of the clock gives a
        // negative gap and reads as 刚刚.
        if (passed < MINUTE) {
            return "刚刚";
        } else if (passed < HOUR) {
            return passed / MINUTE + "分钟前";
        } else if (passed < DAY) {
            return passed / HOUR + "小时前";
        } else if (passed < 3 * DAY) {
            return passed / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
