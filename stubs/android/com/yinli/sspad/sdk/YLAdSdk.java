// Stand-in for the ad SDK (not served by any registry): there is no ad network here, so every load
// answers onError on the main thread. Only a test's own call, grantNextReward(), makes the next
// reward load grant its reward (onReward, then onAdClose).
package com.yinli.sspad.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLAdLoadAdapter;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import java.util.HashMap;

public class YLAdSdk {
    private static final int NO_AD = 40001;
    private static boolean grantNext;

    public static void init(Context context, String appId, boolean debug) {
    }

    public static void grantNextReward() {
        grantNext = true;
    }

    public static void loadSplashAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    public static void loadInteractionAd(Activity activity, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    public static void loadExpressAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    public static void loadBannerAd(Activity activity, ViewGroup container, String adId, YLAdLoadAdapter listener) {
        noAd(listener);
    }

    public static void loadRewardAd(Activity activity, String adId, YLRewardAdAdapter listener) {
        if (!grantNext) {
            noAd(listener);
            return;
        }
        grantNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdInfo adInfo = new AdInfo();
            listener.onReward(adInfo, true, new HashMap<>());
            listener.onAdClose(adInfo);
        });
    }

    private static void noAd(YLAdLoadAdapter listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad to show"));
    }
}
