package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREContext. The runtime's side hands the context its Activity and
 * receives the status events that the context dispatches.
 */
public abstract class FREContext {

    /** The runtime's side of a status event. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusEventListener statusEventListener;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Calls the listener at once on the caller's thread, unlike AIR, which delivers a StatusEvent
     * to ActionScript later.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(code, level);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** Runtime side: the Activity that the extension runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Runtime side: where status events go. */
    public void setStatusEventListener(StatusEventListener statusEventListener) {
        this.statusEventListener = statusEventListener;
    }
}
