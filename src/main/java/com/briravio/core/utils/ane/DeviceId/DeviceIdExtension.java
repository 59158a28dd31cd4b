/*
 * Entry point of the device id extension: the runtime calls initialize and then createContext,
 * which builds a new context on every call and records it in the static field before handing it
 * back. The extension's own dispose only logs. A second createContext replaces the field, so it
 * always names the later context.
 */
package com.briravio.core.utils.ane.DeviceId;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's start: the runtime creates it and asks it for the context that holds the functions.
 */
public class DeviceIdExtension implements FREExtension {

    /** The context last created; its dispose() clears it. */
    public static DeviceIdExtensionContext context;

    @Override
    public FREContext createContext(String contextType) {
        Log.d(DeviceIdExtensionContext.TAG, "Creating Extension");
        context = new DeviceIdExtensionContext();
        return context;
    }

    @Override
    public void dispose() {
        Log.d(DeviceIdExtensionContext.TAG, "Disposing Extension");
    }

    @Override
    public void initialize() {
        Log.d(DeviceIdExtensionContext.TAG, "Initializing Extension");
    }
}
