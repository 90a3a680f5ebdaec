/*
 * Callbacks from a download list, keyed by URL: delete a record, retry a failed entity, continue
 * loading, or install a package.
 */
package com.mobile.btyouxi.interfaces;

import com.mobile.btyouxi.bean.DownLoadFileInfo;

public interface DownLoadListener {
    //预留---删除一条下载记录---更新数据库
    void deleteItem(String url);
    //重新下载--下载失败---失败第一次下载
    void reDownLoad(DownLoadFileInfo entity);
    //继续下载
    void continusLoad(String url);

    void install(String url, String packageName);
}
