/*
 * One callback that reports the URL of a download that failed.
 */
package com.mobile.btyouxi.interfaces;

public interface DownLoadServiceListener {
    void loadFailed(String url);
}
