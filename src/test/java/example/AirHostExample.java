/*
 * Plays one scripted session through both extensions inside a single Robolectric test and asserts
 * nothing. The Spil calls cover registration, both ad networks, back presses, a custom event and a
 * deactivate/activate pair. The device id calls then read the ids seeded into secure settings.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.briravio.core.utils.ane.DeviceId.DeviceIdExtension;
import com.ixdanix.extensions.SpilExtension;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

/**
 * Does the AIR runtime's part for both extensions, on an Activity that Robolectric builds: starts
 * each extension, calls its functions by name and prints what each returns, each status event, and
 * at the end what the tracking server stand-in received. Run: mvn -q test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    /**
     * Keeps only the code of each event, so the wait loop can ask whether a code arrived at all. A
     * concurrent set, since events may come from other threads.
     */
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    /**
     * Replaced by start, so calls always go to the most recently started extension.
     */
    private FREContext context;

    @Test
    public void run() throws Exception {
        TrackingServer server = new TrackingServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeded before either extension starts, so the tracked events and the device id calls
        // read these values.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-id");
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "example-advertising-id");

        start(new SpilExtension(), activity);
        call("ffiInitSpil");
        call("ffiRegisterDevice", "example-game");
        call("ffiStartDFP", "example-ad-unit");
        call("ffiStartFyber", "example-app", "example-token");
        call("ffiRequestAd", "DFP", "interstitial", false);
        call("ffiPlayInterstitial");
        // Closes the interstitial just shown; the second ffiOnBack below closes the more apps ad.
        call("ffiOnBack");
        call("ffiRequestRewardVideo");
        call("ffiPlayVideo");
        call("ffiRequestMoreApps");
        call("ffiPlayMoreApps");
        call("ffiOnBack");
        // Custom data as a JSON object with string values.
        call("ffiTrackSpilEvent", "levelComplete", "{\"level\":\"3\",\"stars\":\"2\"}");
        // ffiOnDeactivate posts sessionStop to the server.
        call("ffiOnDeactivate");
        call("ffiOnActivate");

        // From here context points at the device id extension, so the following calls go there.
        start(new DeviceIdExtension(), activity);
        call("getDeviceIdentifier");
        call("getAdvertisingIdentifier");
        call("requestAdvertisingIdentifier");

        // Waits up to about 10 seconds for at least 5 received events and both asynchronous status
        // codes. After 1000 rounds it moves on anyway and prints whatever arrived.
        for (int i = 0; i < 1000 && (server.received.size() < 5 || !codes.contains("APP_EVENT_RESPONSE")
                || !codes.contains("REQUEST_ADVERTISING_ID_RESULT")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (JSONObject event : server.received) {
            System.out.println("server received " + event);
        }
        server.stop();
    }

    /**
     * Does the runtime's part in order: initialize, createContext, then attach the activity and
     * the status listener.
     */
    private void start(FREExtension extension, Activity activity) {
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        context.setStatusEventListener((code, level) -> {
            System.out.println("  status event " + code + " " + level);
            codes.add(code);
        });
    }

    private void call(String name, Object... args) throws Exception {
        FREObject[] freArgs = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            freArgs[i] = args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i]) : FREObject.newObject((String) args[i]);
        }
        FREObject result = context.getFunctions().get(name).call(context, freArgs);
        // A null result is printed as "null"; anything else is read with getAsString.
        System.out.println(name + " returned " + (result == null ? "null" : result.getAsString()));
    }
}
