/*
 * One no-argument callback that asks the implementer to update a token.
 */
package com.mobile.btyouxi.interfaces;

public interface GetTokenListener {
    void updataToken();
}
