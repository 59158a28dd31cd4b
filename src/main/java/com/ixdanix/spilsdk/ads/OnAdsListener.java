/*
 * Game-facing side of the ad callbacks; NativeAdCallbacks calls it with the JSON strings it
 * builds.
 */
package com.ixdanix.spilsdk.ads;

/**
 * Receives the ad events, each but AdStart with a JSON payload naming the ad type.
 */
public interface OnAdsListener {
    void AdStart();

    void AdAvailable(String event);

    void AdNotAvailable(String event);

    void AdFinished(String event);
}
