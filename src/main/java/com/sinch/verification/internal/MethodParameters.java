package com.sinch.verification.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request bodies the verification methods send. Each names its method ("sms", "flashCall")
 * and nests its own fields under that same name.
 */
class MethodParameters {

    /**
     * Adds the number and the method to the init parameters.
     */
    static JSONObject init(JSONObject params, String method, String number) {
        JSONObject identity = new JSONObject();
        put(identity, "type", "number");
        put(identity, "endpoint", number);
        put(params, "identity", identity);
        put(params, "method", method);
        return params;
    }

    static JSONObject verify(String method, String key, String value) {
        JSONObject details = new JSONObject();
        put(details, key, value);
        return withMethod(method, details);
    }

    /**
     * A null metadata leaves its key out.
     */
    static JSONObject report(String method, boolean success, boolean alreadyProcessed, JSONObject metadata) {
        JSONObject details = new JSONObject();
        put(details, "success", success);
        put(details, "alreadyProcessed", alreadyProcessed);
        put(details, "metadata", metadata);
        return withMethod(method, details);
    }

    private static JSONObject withMethod(String method, JSONObject details) {
        JSONObject params = new JSONObject();
        put(params, "method", method);
        put(params, method, details);
        return params;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
