/*
 * Single process-wide object that posts tracking events and routes ad requests. getInstance
 * rebinds it to the current activity, resume and pause become sessionStart and sessionStop events,
 * and trackEvent stamps every event with the device's ANDROID_ID. Started ad networks sit in a map
 * by name; requestAd and play route to them, and the shared adListener turns each network's
 * callbacks into NativeAdCallbacks calls. getInstance must run before any tracking, because
 * trackEvent reads the stored activity. setNativeAdCallbacks must run before any ad call, because
 * every ad outcome goes through that object.
 */
package com.ixdanix.spilsdk;

import android.app.Activity;
import android.provider.Settings;

import com.ixdanix.spilsdk.ads.NativeAdCallbacks;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.sender.DataSender;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import adnetwork.AdNetwork;

/**
 * The SDK, one instance per process: tracks events on the tracking server and drives the ad
 * networks DFP and Fyber.
 */
public class SpilSdk {

    /**
     * Created lazily by getInstance and never reset, so started networks and listeners carry over
     * to every later caller in the process.
     */
    private static SpilSdk instance;

    /**
     * Replaced on every getInstance call; trackEvent uses whichever activity was passed last.
     */
    private Activity activity;
    private NativeAdCallbacks nativeAdCallbacks;
    private EventActionListener onEventReceived;
    /**
     * Keyed "DFP" and "Fyber". Starting a network again replaces the earlier AdNetwork, so
     * whatever that one had loaded is no longer reachable.
     */
    private Map<String, AdNetwork> adNetworks = new HashMap<String, AdNetwork>();

    /**
     * Hands the replies to the SDK's own events to the listener set when they arrive.
     */
    private EventActionListener sdkEventListener = new EventActionListener() {
        @Override
        public void onResponse(ResponseEvent response) {
            // Replies that arrive before a listener is set are dropped, not queued.
            if (onEventReceived != null) {
                onEventReceived.onResponse(response);
            }
        }
    };

    /**
     * One listener shared by every network, so a callback carries only the ad type and not which
     * network sent it. nativeAdCallbacks must be set before any network calls back.
     */
    private AdNetwork.Listener adListener = new AdNetwork.Listener() {
        @Override
        public void onAdLoaded(String adType) {
            nativeAdCallbacks.AdAvailable(adType);
        }

        @Override
        public void onAdNotAvailable(String adType) {
            nativeAdCallbacks.AdNotAvailable(adType);
        }

        @Override
        public void onAdShown(String adType) {
            // The shown ad's type is not passed on; AdStart takes no payload.
            nativeAdCallbacks.AdStart();
        }

        @Override
        public void onAdClosed(String adType, boolean completed) {
            // A completed ad, such as a rewardVideo that played through, reports "reward"; one
            // ended early, as by onBackPressed, reports "close".
            nativeAdCallbacks.AdFinished(adType, completed ? "reward" : "close");
        }
    };

    /**
     * The one instance, which from then on works in the given activity.
     */
    public static SpilSdk getInstance(Activity activity) {
        LoggingUtil.v("Called SpilSdk.getInstance(Activity activity)");
        if (instance == null) {
            instance = new SpilSdk();
        }
        // Assigned even when the instance already exists, so an activity created later takes over
        // for tracking.
        instance.activity = activity;
        return instance;
    }

    public void onCreate() {
        LoggingUtil.v("Called SpilSdk.onCreate()");
    }

    public void onStart() {
        LoggingUtil.v("Called SpilSdk.onStart()");
    }

    public void onResume() {
        LoggingUtil.v("Called SpilSdk.onResume()");
        // Every resume starts a session, the first one included; the reply reaches onEventReceived
        // through sdkEventListener.
        trackEvent(newEvent("sessionStart"), sdkEventListener);
    }

    public void onPause() {
        LoggingUtil.v("Called SpilSdk.onPause()");
        // Paired with onResume, so each pause posts sessionStop.
        trackEvent(newEvent("sessionStop"), sdkEventListener);
    }

    public void setNativeAdCallbacks(NativeAdCallbacks nativeAdCallbacks) {
        LoggingUtil.v("Called SpilSdk.setNativeAdCallbacks(NativeAdCallbacks nativeAdCallbacks)");
        this.nativeAdCallbacks = nativeAdCallbacks;
    }

    /**
     * Where the replies to the SDK's own events go.
     */
    public void setOnEventReceived(EventActionListener onEventReceived) {
        LoggingUtil.v("Called SpilSdk.setOnEventReceived(EventActionListener onEventReceived)");
        this.onEventReceived = onEventReceived;
    }

    public void registerDevice(String gameId) {
        LoggingUtil.v("Called SpilSdk.registerDevice(String gameId)");
        // The game id goes into customData under "gameId", next to the deviceId that trackEvent
        // adds.
        Event event = newEvent("registerDevice");
        event.addCustomData("gameId", gameId);
        trackEvent(event, sdkEventListener);
    }

    /**
     * Posts the event, with this device's id, to the tracking server; its reply reaches the
     * listener.
     */
    public void trackEvent(Event event, EventActionListener listener) {
        LoggingUtil.v("Called SpilSdk.trackEvent(Event event, EventActionListener listener)");
        // ANDROID_ID is read again for each event from the activity stored by getInstance, so that
        // call must come first.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A new sender for each event, so the listener is tied to this one send and events don't
        // share state.
        DataSender dataSender = new DataSender();
        dataSender.setActionListener(listener);
        // The JSON string is built here on the calling thread; sending it and delivering the reply
        // are up to DataSender.
        dataSender.execute(event.toJSONString(deviceId));
    }

    public void startDFP(String adUnitId, Map<String, String> options) {
        LoggingUtil.v("Called SpilSdk.startDFP(String adUnitId, Map<String, String> options)");
        // DFP is built with the shared listener and the ad unit id as its only id.
        adNetworks.put("DFP", new AdNetwork(adListener, options, adUnitId));
    }

    public void startFyber(String appId, String securityToken, Map<String, String> options) {
        LoggingUtil.v("Called SpilSdk.startFyber(String appId, String securityToken, Map<String, String> options)");
        // Fyber gets two ids, the app id first and then the security token.
        adNetworks.put("Fyber", new AdNetwork(adListener, options, appId, securityToken));
    }

    /**
     * Asks the network of that name for an ad of the type. A network that was not started gives
     * AdNotAvailable.
     */
    public void requestAd(String network, String adType, boolean parentalGate) {
        LoggingUtil.v("Called SpilSdk.requestAd(String network, String adType, boolean parentalGate)");
        // Lookup is by exact, case-sensitive name, so an unknown or wrongly cased name is treated
        // like an unstarted network.
        AdNetwork adNetwork = adNetworks.get(network);
        if (adNetwork == null) {
            nativeAdCallbacks.AdNotAvailable(adType);
        } else {
            // parentalGate is passed through unchanged; the outcome comes back through adListener
            // as AdAvailable or AdNotAvailable.
            adNetwork.load(adType, parentalGate);
        }
    }

    public void requestRewardVideo() {
        LoggingUtil.v("Called SpilSdk.requestRewardVideo()");
        // Always asks Fyber; DFP is never tried for this type, even when it is started.
        requestAd("Fyber", "rewardVideo", false);
    }

    public void requestMoreApps() {
        LoggingUtil.v("Called SpilSdk.requestMoreApps()");
        // Always asks DFP, whether or not Fyber is started.
        requestAd("DFP", "moreApps", false);
    }

    public void playInterstitial() {
        LoggingUtil.v("Called SpilSdk.playInterstitial()");
        // play tries every started network, not only the one the ad was requested from.
        play("interstitial");
    }

    public void playVideo() {
        LoggingUtil.v("Called SpilSdk.playVideo()");
        play("rewardVideo");
    }

    public void playMoreApps() {
        LoggingUtil.v("Called SpilSdk.playMoreApps()");
        play("moreApps");
    }

    /**
     * Closes an open interstitial or more apps ad, which then finishes with "close".
     */
    public void onBackPressed() {
        LoggingUtil.v("Called SpilSdk.onBackPressed()");
        // Every started network is asked to close, whether or not it has an ad open.
        for (AdNetwork adNetwork : adNetworks.values()) {
            adNetwork.close();
        }
    }

    /**
     * Walks the networks in the HashMap's unspecified order and stops at the first whose show
     * returns true, so one call shows at most one ad. When none of them shows one, the game hears
     * AdNotAvailable for the type.
     */
    private void play(String adType) {
        for (AdNetwork adNetwork : adNetworks.values()) {
            if (adNetwork.show(adType)) {
                return;
            }
        }
        nativeAdCallbacks.AdNotAvailable(adType);
    }

    private static Event newEvent(String name) {
        Event event = new Event();
        event.setName(name);
        return event;
    }
}
