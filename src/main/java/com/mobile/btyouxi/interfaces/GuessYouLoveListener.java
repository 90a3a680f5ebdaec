/*
 * Click callbacks from a recommendation list, keyed by download URL: start a download with its
 * display data, pause, install, or resume.
 */
package com.mobile.btyouxi.interfaces;

public interface GuessYouLoveListener {
    void clickLoad(String url, String name, String iconUrl, String fileSize, int fileLength);//进行下载操作
    void clickPause(String url);
    void clickInstall(String url, String packageName, String savePath);
    void clickContinus(String url, int fileLength);//被其他下载加入等待队列之后（断点续传）---点击了
}
