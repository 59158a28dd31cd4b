/*
 * Sits between the SDK and the game-facing OnAdsListener: each method logs, then calls the
 * listener method of the same name. payload builds the JSON string for every call except AdStart,
 * which forwards nothing but the call itself.
 */
package com.ixdanix.spilsdk.ads;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the SDK calls when an ad is available, not available, started and finished. It hands the
 * listener JSON payloads: {"type": adType}, and for AdFinished also "reason", "close" or "reward".
 */
public class NativeAdCallbacks {

    /**
     * Set once by the constructor; every callback goes through it, so it must not be null.
     */
    private OnAdsListener onAdsListener;

    public NativeAdCallbacks(OnAdsListener onAdsListener) {
        this.onAdsListener = onAdsListener;
    }

    public void AdAvailable(String adType) {
        LoggingUtil.v("Called NativeAdCallbacks.AdAvailable(String adType)");
        onAdsListener.AdAvailable(payload(adType, null));
    }

    public void AdNotAvailable(String adType) {
        LoggingUtil.v("Called NativeAdCallbacks.AdNotAvailable(String adType)");
        onAdsListener.AdNotAvailable(payload(adType, null));
    }

    public void AdStart() {
        LoggingUtil.v("Called NativeAdCallbacks.AdStart()");
        onAdsListener.AdStart();
    }

    public void AdFinished(String adType, String reason) {
        LoggingUtil.v("Called NativeAdCallbacks.AdFinished(String adType, String reason)");
        onAdsListener.AdFinished(payload(adType, reason));
    }

    /**
     * Keys go in insertion order, "type" first. payload("rewardVideo", "reward") gives
     * {"type":"rewardVideo","reason":"reward"}, and a null reason leaves the key out, giving
     * {"type":"rewardVideo"}.
     */
    private static String payload(String adType, String reason) {
        Map<String, String> json = new LinkedHashMap<String, String>();
        json.put("type", adType);
        if (reason != null) {
            json.put("reason", reason);
        }
        return new JSONObject(json).toString();
    }
}
