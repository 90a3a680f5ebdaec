// Stand-in for Baidu statistics (mtj): the service can't be had here, so nothing is reported.
package com.baidu.mtjstatsdk;

import android.content.Context;

public class StatSDKService {

    public static void setAppChannel(Context context, String channel, boolean withCache, String appKey) {
    }

    public static void setAppVersionName(String versionName, String appKey) {
    }

    public static void onResume(Context context, String appKey) {
    }

    public static void onPause(Context context, String appKey) {
    }
}
