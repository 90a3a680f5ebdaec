// Stand-in for the Baidu ads SDK's context: nothing to release.
package com.baidu.mobads.production;

public class BaiduXAdSDKContext {

    public static void exit() {
    }
}
