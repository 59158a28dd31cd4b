/*
 * Callback for the reply to one tracked event; SpilSdk hands it to a new sender on each
 * trackEvent.
 */
package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Receives the tracking server's reply to an event.
 */
public interface EventActionListener {
    void onResponse(ResponseEvent response);
}
