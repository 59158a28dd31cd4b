/*
 * Mutable event that SpilSdk fills with setName and addCustomData, then renders with toJSONString
 * once it has the device id to send it with.
 */
package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One event for the tracking server: a name and custom data, each value a string.
 */
public class Event {

    private String name;
    /**
     * Values are strings only, and a repeated key keeps just its last value.
     */
    private Map<String, String> customData = new HashMap<String, String>();

    public void setName(String name) {
        LoggingUtil.v("Called Event.setName(String name)");
        this.name = name;
    }

    public void addCustomData(String key, String value) {
        LoggingUtil.v("Called Event.addCustomData(String key, String value)");
        customData.put(key, value);
    }

    /**
     * The event as the tracking server takes it, sent from the device with this id.
     */
    public String toJSONString(String deviceId) {
        LoggingUtil.v("Called Event.toJSONString(String deviceId)");
        // Backed by a HashMap, so key order in the output is not fixed. customData is nested as an
        // object and not as a string: name "levelComplete", data level "3" and device "device-7"
        // give those three keys, with customData {"level":"3"}.
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("name", name);
        json.put("customData", new JSONObject(customData));
        json.put("deviceId", deviceId);
        return new JSONObject(json).toString();
    }
}
