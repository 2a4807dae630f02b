// Stand-in for the ad SDK's load listener (the real SDK is not served by any registry).
package com.yinli.sspad.sdk.listener;

import com.yinli.sspad.sdk.bean.AdInfo;

public class YLAdLoadAdapter {

    public void onError(int code, String message) {
    }

    public void onAdClose(AdInfo adInfo) {
    }

    public void onAdClick(AdInfo adInfo) {
    }
}
