/*
 * Two callbacks that report whether a share succeeded or failed.
 */
package com.mobile.btyouxi.interfaces;

public interface ShareListener {
    void successShare();
    void failedShare();
}
