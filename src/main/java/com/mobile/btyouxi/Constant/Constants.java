/*
 * Holds app-wide values: a download directory under external storage, built once when the class
 * loads, and a static, writable first-visit flag that any code can read or reset.
 */
package com.mobile.btyouxi.Constant;

import android.os.Environment;

public class Constants {

    /** 下载文件保存目录 */
    public static final String SAVE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/btgame/download/";

    /** 是否第一次进入玩游戏页 */
    public static boolean isFirstInPalyGame = true;
}
