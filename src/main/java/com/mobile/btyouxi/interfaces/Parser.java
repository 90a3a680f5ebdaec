/*
 * Generic contract that turns an OkHttp Response into a value of type T.
 */
package com.mobile.btyouxi.interfaces;

import okhttp3.Response;

public interface Parser<T> {
    T parse(final Response response);
}
