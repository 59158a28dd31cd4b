/*
 * Reads ANDROID_ID from the secure settings of the context's activity on every call and hands it
 * to the runtime as a string.
 */
package com.briravio.core.utils.ane.DeviceId.functions;

import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.briravio.core.utils.ane.DeviceId.DeviceIdExtensionContext;

/**
 * Returns the device's ANDROID_ID as a string.
 */
public class getDeviceIdFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Nothing is cached, so a changed setting shows on the next call.
        String deviceId = Settings.Secure.getString(context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            return FREObject.newObject(deviceId);
        } catch (FREWrongThreadException e) {
            Log.e(DeviceIdExtensionContext.TAG, "Could not return the device id", e);
            return null;
        }
    }
}
