package com.mobile.btyouxi.http;

import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;

/**
 * Answer of an OkhttpManage request, called on the main thread.
 */
public interface Callback {
    /**
     * Neither method is called once the request's tag has been cancelled.
     */
    void onSuccess(OkhttpSuccess success);

    void onFailure(OkhttpFailure failure);
}
