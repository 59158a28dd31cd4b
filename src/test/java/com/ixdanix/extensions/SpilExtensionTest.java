/*
 * Robolectric tests of the SpilExtension functions against a local TrackingServer. Before each
 * body a test starts the server, builds an activity and context, and calls ffiInitSpil. Calls go
 * by function name with String or Boolean arguments. Results are polled with await, which runs the
 * main looper between checks, and status events collect in a list.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class SpilExtensionTest {

    /**
     * Events may be added from other threads while a check streams over the list; a copy-on-write
     * list keeps each iteration on a fixed snapshot.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private TrackingServer server;
    private Activity activity;
    private FREContext context;

    @Before
    public void startExtension() throws Exception {
        // Started before the extension, so the events that ffiInitSpil sets off, such as
        // sessionStart, have a server to reach.
        server = new TrackingServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpilExtension extension = new SpilExtension();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> events.add(code + " " + level));
        call("ffiInitSpil");
    }

    @After
    public void stopServer() {
        // Runs after every test, pass or fail, so each test's server is stopped.
        server.stop();
    }

    private FREObject call(String name, Object... args) throws Exception {
        FREObject[] freArgs = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Only Boolean and String are handled; any other type throws ClassCastException.
            // ffiRequestAd takes a Boolean as its third argument, which the wrong-argument test
            // replaces with a String.
            freArgs[i] = args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
        }
        return context.getFunctions().get(name).call(context, freArgs);
    }

    /** Runs the main looper until the check finds what it waits for. */
    private <T> T await(Callable<T> check) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 seconds. Each round first runs whatever is queued
        // on the main looper and then checks, so results posted there can appear.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = check.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private JSONObject received(String name) throws Exception {
        // The first event the server got with that name, or null to keep waiting.
        return await(() -> server.received.stream().filter(e -> e.optString("name").equals(name)).findFirst().orElse(null));
    }

    private String appEventResponse() throws Exception {
        // Returns the first APP_EVENT_RESPONSE in the list, so the list must be cleared before a
        // second check or the older one matches.
        return await(() -> events.stream().filter(e -> e.startsWith("APP_EVENT_RESPONSE ")).findFirst().orElse(null));
    }

    @Test
    public void trackedEventReachesTheServerAndItsReplyComesBack() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // The data holds the number 3, yet the server gets "3" and the reply echoes {"level":"3"}:
        // custom values travel as strings.
        call("ffiTrackSpilEvent", "levelComplete", "{\"level\":3}");
        JSONObject sent = received("levelComplete");
        assertEquals("3", sent.getJSONObject("customData").getString("level"));
        assertEquals("device-7", sent.getString("deviceId"));
        assertEquals("APP_EVENT_RESPONSE {\"level\":\"3\"}", appEventResponse());

        // Cleared so that appEventResponse below can't return the first response.
        events.clear();
        // Text that is not JSON still sends the event, with empty customData, and the response
        // becomes {}.
        call("ffiTrackSpilEvent", "shared", "not json");
        assertEquals(0, received("shared").getJSONObject("customData").length());
        assertEquals("APP_EVENT_RESPONSE {}", appEventResponse());
    }

    @Test
    public void deviceRegistrationAndSessionsReachTheServer() throws Exception {
        // ffiInitSpil alone must have posted sessionStart; received times out otherwise.
        received("sessionStart");
        call("ffiRegisterDevice", "game-42");
        assertEquals("game-42", received("registerDevice").getJSONObject("customData").getString("gameId"));
        // Deactivation must reach the server as sessionStop.
        call("ffiOnDeactivate");
        received("sessionStop");
    }

    // The SDK is one per process, so Fyber stays unstarted until this test starts it.
    @Test
    public void rewardVideoIsAvailableOnlyFromAStartedNetworkAndPlaysToItsEnd() throws Exception {
        // Fyber has not been started yet, so this first request must report AD_NOT_AVAILABLE.
        call("ffiRequestRewardVideo");
        call("ffiStartFyber", "app-1", "token-1");
        call("ffiRequestRewardVideo");
        // The first play shows the loaded video, which starts and then finishes with reason
        // reward. The second play finds nothing loaded and reports AD_NOT_AVAILABLE.
        call("ffiPlayVideo");
        call("ffiPlayVideo");
        assertEquals(Arrays.asList(
                "AD_NOT_AVAILABLE {\"type\":\"rewardVideo\"}",
                "AD_AVAILABLE {\"type\":\"rewardVideo\"}",
                "AD_STARTED {}",
                "AD_FINISHED {\"type\":\"rewardVideo\",\"reason\":\"reward\"}",
                "AD_NOT_AVAILABLE {\"type\":\"rewardVideo\"}"), events);
    }

    @Test
    public void backClosesAnOpenInterstitial() throws Exception {
        call("ffiStartDFP", "unit-1");
        // The last argument must be a Boolean for the request to go through.
        call("ffiRequestAd", "DFP", "interstitial", false);
        call("ffiPlayInterstitial");
        assertEquals(Arrays.asList("AD_AVAILABLE {\"type\":\"interstitial\"}", "AD_STARTED {}"), events);
        // Two presses but one open ad: the size check proves that the second press adds no event.
        call("ffiOnBack");
        call("ffiOnBack");
        assertEquals("AD_FINISHED {\"type\":\"interstitial\",\"reason\":\"close\"}", events.get(2));
        assertEquals(3, events.size());
    }

    @Test
    public void callWithAMissingOrWrongArgumentReturnsNull() throws Exception {
        // A missing argument, or a String where a Boolean belongs, makes the function return null
        // before any SDK call, so no status event appears.
        assertNull(call("ffiRegisterDevice"));
        assertNull(call("ffiRequestAd", "DFP", "interstitial", "yes"));
        assertTrue(events.isEmpty());
    }
}
