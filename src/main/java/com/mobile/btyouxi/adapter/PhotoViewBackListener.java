/*
 * Callback interface with one method, called on a single tap.
 */
package com.mobile.btyouxi.adapter;

public interface PhotoViewBackListener {

    void singleTap();
}
