/*
 * Pairs a string tag with an IOException through public fields, without accessors or checks.
 */
package com.mobile.btyouxi.bean;

import java.io.IOException;

public class OkhttpFailure {
    public String tag;
    public IOException e;
}
