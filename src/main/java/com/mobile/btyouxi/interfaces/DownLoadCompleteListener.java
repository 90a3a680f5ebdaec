/*
 * One no-argument callback, complete(), used to report that a download finished.
 */
package com.mobile.btyouxi.interfaces;

public interface DownLoadCompleteListener {
    void complete();
}
