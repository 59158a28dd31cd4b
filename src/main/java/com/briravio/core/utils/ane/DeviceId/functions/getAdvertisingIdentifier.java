/*
 * Gives the runtime's synchronous getter the advertising id. Any failure, whether in the lookup,
 * an interruption while waiting or the wrapping of the string, ends in one logged error and a null
 * return, which is what a caller sees when no id is set.
 */
package com.briravio.core.utils.ane.DeviceId.functions;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.briravio.core.utils.ane.DeviceId.DeviceIdExtensionContext;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Returns the advertising id as a string, or null when none can be had. The lookup refuses the main
 * thread, so it runs on a thread of its own that this call waits for.
 */
public class getAdvertisingIdentifier implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Taken here on the calling thread and captured as final, so the worker's callable needs
        // nothing from the FREContext.
        final Context appContext = context.getActivity().getApplicationContext();
        FutureTask<String> lookup = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
            }
        });
        // A fresh thread on every call; get() below blocks until that thread finishes, so this
        // call never returns before the lookup ends.
        new Thread(lookup).start();
        try {
            // get() rethrows a lookup failure wrapped in ExecutionException; that,
            // InterruptedException and a failing newObject all reach the catch below.
            return FREObject.newObject(lookup.get());
        } catch (Exception e) {
            Log.e(DeviceIdExtensionContext.TAG, "No advertising id: " + e.getMessage());
            return null;
        }
    }
}
