/*
 * Robolectric tests of the device id extension, driven as the runtime would drive it: each test
 * gets a fresh activity and context, calls functions by name and reads status events from a queue.
 * Values written into the activity's secure settings supply ANDROID_ID and the advertising values
 * the tests expect back.
 */
package com.briravio.core.utils.ane.DeviceId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdExtensionTest {

    /**
     * Events arrive as "code level" strings; a blocking queue lets a test wait for the
     * asynchronous result from another thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Activity activity;
    private FREContext context;

    @Before
    public void startExtension() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceIdExtension extension = new DeviceIdExtension();
        extension.initialize();
        context = extension.createContext("");
        // Both setters do the runtime's part. Without them getActivity is null and status events
        // are dropped.
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> results.add(code + " " + level));
    }

    private FREObject call(String name) {
        // The function is looked up by the name the runtime would use and called with no
        // arguments.
        return context.getFunctions().get(name).call(context, new FREObject[0]);
    }

    private void putSetting(String name, String value) {
        Settings.Secure.putString(activity.getContentResolver(), name, value);
    }

    private JSONObject advertisingIdResult() throws Exception {
        // Waits at most 10 seconds for the next status event.
        String result = results.poll(10, TimeUnit.SECONDS);
        assertTrue(result, result.startsWith("REQUEST_ADVERTISING_ID_RESULT "));
        // The level after the first space is the JSON result: "REQUEST_ADVERTISING_ID_RESULT
        // {"sucess":false}" parses to {"sucess":false}.
        return new JSONObject(result.substring(result.indexOf(' ') + 1));
    }

    @Test
    public void returnsTheDeviceIdFromTheDeviceSettings() throws Exception {
        putSetting(Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", call("getDeviceIdentifier").getAsString());
    }

    @Test
    public void returnsTheAdvertisingIdAndNullWithoutOne() throws Exception {
        // With no advertising id set, the blocking getter returns null instead of throwing.
        assertNull(call("getAdvertisingIdentifier"));
        putSetting("advertising_id", "gaid-1");
        assertEquals("gaid-1", call("getAdvertisingIdentifier").getAsString());
    }

    @Test
    public void requestReportsTheAdvertisingIdAsAStatusEvent() throws Exception {
        // The request itself returns null and only its event reports the outcome; with no id set
        // yet, that outcome must carry sucess false.
        assertNull(call("requestAdvertisingIdentifier"));
        assertFalse(advertisingIdResult().getBoolean("sucess"));

        putSetting("advertising_id", "gaid-2");
        // limit_ad_tracking "1" must come back as isLAT true.
        putSetting("limit_ad_tracking", "1");
        call("requestAdvertisingIdentifier");
        JSONObject result = advertisingIdResult();
        assertEquals("gaid-2", result.getString("gaid"));
        assertTrue(result.getBoolean("isLAT"));
        assertTrue(result.getBoolean("sucess"));
    }

    @Test
    public void disposeClearsTheContext() {
        // createContext stores the context in the static field, and the context's own dispose sets
        // it back to null.
        assertSame(context, DeviceIdExtension.context);
        context.dispose();
        assertNull(DeviceIdExtension.context);
    }
}
