/*
 * Per-URL task events: completion, progress as bytes finished out of the total length, an error
 * with its exception, and pause.
 */
package com.mobile.btyouxi.interfaces;

public interface DownloadTaskListener {
    //完成
    void complete(String url, long fileLength);
    //下载中
    void updataProgress(String url, long finished, long fileLength);
    //下载失败
    void error(Exception e, String url, long fileLength);
    void pause(String url, long fileLength);
}
