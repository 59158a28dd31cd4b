/*
 * Turns the server's reply into a name and a data object and renders them back as JSON. Build
 * never throws: a failed parse is logged and leaves the defaults in place.
 */
package com.ixdanix.spilsdk.events.response;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * The tracking server's reply to one event: the event's name and the data it carries back.
 */
public class ResponseEvent {

    /**
     * Starts as "" and stays so when the reply has no name, since optString gives "" for a missing
     * key.
     */
    private String name = "";
    /**
     * Public and replaced as a whole by Build; a reply without a "data" object keeps this empty
     * one.
     */
    public JSONObject customData = new JSONObject();

    /**
     * Builds the response from the server's JSON reply. An empty reply, which DataSender hands on
     * after a failure, or a null one gives a response with empty customData.
     */
    public static ResponseEvent Build(String response) {
        LoggingUtil.v("Called ResponseEvent.Build(String response)");
        ResponseEvent responseEvent = new ResponseEvent();
        try {
            // Throws on null, empty or non-object text; the catch then keeps the defaults.
            JSONObject json = new JSONObject(response);
            responseEvent.name = json.optString("name");
            // A "data" value that is not an object, such as a string, counts as missing.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                responseEvent.customData = data;
            }
        } catch (Exception e) {
            LoggingUtil.i("SpilSDKEvent: No valid response: " + response);
        }
        return responseEvent;
    }

    public String toJSONString() {
        LoggingUtil.v("Called ResponseEvent.toJSONString()");
        // Built by hand so that name comes first: name "levelComplete" with data {"level":"3"}
        // gives {"name":"levelComplete","data":{"level":"3"}}.
        return "{\"name\":" + JSONObject.quote(name) + ",\"data\":" + customData + "}";
    }
}
