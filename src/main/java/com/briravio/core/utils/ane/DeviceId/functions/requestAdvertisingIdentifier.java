/*
 * Asynchronous counterpart of getAdvertisingIdentifier: stores the current activity on the
 * extension context, starts the lookup there and returns at once, leaving the result to a status
 * event.
 */
package com.briravio.core.utils.ane.DeviceId.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.briravio.core.utils.ane.DeviceId.DeviceIdExtensionContext;

/**
 * Starts the advertising id lookup. Returns null; the result comes back as the
 * REQUEST_ADVERTISING_ID_RESULT status event.
 */
public class requestAdvertisingIdentifier implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // The cast assumes the context came from DeviceIdExtension.createContext; any other
        // FREContext throws ClassCastException here.
        DeviceIdExtensionContext deviceIdContext = (DeviceIdExtensionContext) context;
        deviceIdContext.act = context.getActivity();
        deviceIdContext.getGaidThread();
        return null;
    }
}
