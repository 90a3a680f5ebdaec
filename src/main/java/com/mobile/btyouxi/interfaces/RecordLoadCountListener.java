/*
 * One callback that delivers a download count string for a given URL.
 */
package com.mobile.btyouxi.interfaces;

public interface RecordLoadCountListener {
    void requestRecordLoadCount(String url, String count);
}
