/*
 * Reports the bytes finished so far, or a bare error with no details.
 */
package com.mobile.btyouxi.interfaces;

public interface ProgressListener {
    void updataProgress(long finished);
    void error();
}
