/*
 * Two callbacks that tell the host a detail or recommended fragment has finished attaching.
 */
package com.mobile.btyouxi.interfaces;

public interface FragmentAttachListener {
    void gameDetailAttachFinish();
    void gameRecommendedAttachFinish();
}
