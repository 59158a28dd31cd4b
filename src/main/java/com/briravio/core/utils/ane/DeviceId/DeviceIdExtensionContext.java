/*
 * Android half of an AIR native extension context that hands the runtime three named functions and
 * looks up the Google Play advertising id. The field act must be set before getGaidThread runs,
 * because the lookup needs its application context. getGaidThread queries Play services on a new
 * thread and reports back through one status event, REQUEST_ADVERTISING_ID_RESULT, whose level is
 * a JSON string. dispose clears the static context reference held by DeviceIdExtension.
 */
package com.briravio.core.utils.ane.DeviceId;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.briravio.core.utils.ane.DeviceId.functions.getAdvertisingIdentifier;
import com.briravio.core.utils.ane.DeviceId.functions.getDeviceIdFunction;
import com.briravio.core.utils.ane.DeviceId.functions.requestAdvertisingIdentifier;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdExtensionContext extends FREContext {

    /**
     * Prefix for every log line from this context.
     */
    public final static String TAG = "[AirDeviceId]";
    /**
     * A null value makes getApplicationContext throw NullPointerException inside the worker
     * thread, which is caught and reported as a failed request.
     */
    public Activity act;

    public DeviceIdExtensionContext() {
        Log.d(TAG, "Creating Extension Context");
    }
    
    @Override
    public void dispose() {
        Log.d(TAG, "Disposing Extension Context");
        // After disposal DeviceIdExtension no longer points at this context.
        DeviceIdExtension.context = null;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        Log.d(TAG, "Registering Extension Functions");

        // Keys are the names the ActionScript side uses to call each function, and each call
        // builds a new map with new function objects.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("getDeviceIdentifier", new getDeviceIdFunction());
        functionMap.put("getAdvertisingIdentifier", new getAdvertisingIdentifier());
        functionMap.put("requestAdvertisingIdentifier", new requestAdvertisingIdentifier());

        return functionMap;
    }
    
    // Fetches the advertising id off the main thread and reports the result as a JSON status event
    public void getGaidThread(){
        // getAdvertisingIdInfo blocks while it talks to Play services, so it runs here. The result
        // returns to the runtime only through dispatchStatusEventAsync.
        Thread gaidThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(act.getApplicationContext());
                    JSONObject gaidJson = new JSONObject();

                    try {
                        gaidJson.put("gaid", adInfo.getId());
                        gaidJson.put("isLAT", adInfo.isLimitAdTrackingEnabled());
                        // On success the level reads like
                        // {"gaid":"<id>","isLAT":false,"sucess":true}. If a put throws, the event
                        // is still sent with the keys added before it.
                        gaidJson.put("sucess", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success and every failure use this same event code, so listeners tell them
                    // apart by the "sucess" flag.
                    dispatchStatusEventAsync("REQUEST_ADVERTISING_ID_RESULT", gaidJson.toString());
                }catch (IOException e){
                    // Failures send only {"sucess":false}, with no gaid or isLAT keys.
                    JSONObject gaidJson = new JSONObject();
                    try {
                        gaidJson.put("sucess", false);
                    } catch (JSONException er) {
                        e.printStackTrace();
                    }
                    dispatchStatusEventAsync("REQUEST_ADVERTISING_ID_RESULT", gaidJson.toString());
                }catch (GooglePlayServicesNotAvailableException e){
                    JSONObject gaidJson = new JSONObject();
                    try {
                        gaidJson.put("sucess", false);
                    } catch (JSONException er) {
                        e.printStackTrace();
                    }
                    dispatchStatusEventAsync("REQUEST_ADVERTISING_ID_RESULT", gaidJson.toString());
                }catch (GooglePlayServicesRepairableException e){
                    JSONObject gaidJson = new JSONObject();
                    try {
                        gaidJson.put("sucess", false);
                    } catch (JSONException er) {
                        e.printStackTrace();
                    }
                    dispatchStatusEventAsync("REQUEST_ADVERTISING_ID_RESULT", gaidJson.toString());
                } catch (NullPointerException e) {
                    JSONObject gaidJson = new JSONObject();
                    try {
                        gaidJson.put("sucess", false);
                    } catch (JSONException er) {
                        e.printStackTrace();
                    }
                    dispatchStatusEventAsync("REQUEST_ADVERTISING_ID_RESULT", gaidJson.toString());
                }
            }
        });
        gaidThread.start();
    }
}
