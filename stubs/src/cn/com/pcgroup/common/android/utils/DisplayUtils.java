// Stand-in for the maker's DisplayUtils (cn.com.pcgroup common utils), which can't be had: dp to px.
package cn.com.pcgroup.common.android.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
