// Stand-in for the ad SDK's reward listener (the real SDK is not served by any registry).
package com.yinli.sspad.sdk.listener;

import com.yinli.sspad.sdk.bean.AdInfo;

import java.util.Map;

public class YLRewardAdAdapter extends YLAdLoadAdapter {

    /** The SDK reports a reward here; a listener that overrides only the short form hears it there. */
    public void onReward(AdInfo adInfo, boolean isReward, Map<String, Object> extra) {
        onReward(adInfo, isReward);
    }

    public void onReward(AdInfo adInfo, boolean isReward) {
    }
}
