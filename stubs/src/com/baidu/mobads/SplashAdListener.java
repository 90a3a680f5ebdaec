// Stand-in for the Baidu ads SDK's splash listener.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdFailed(String reason);

    void onAdPresent();

    void onAdDismissed();

    void onAdClick();
}
