/*
 * Turns a path and a JSON body into one authorised HTTP request for the HttpService, then sorts
 * the raw reply into the caller's ApiReplyHandler. A status of 400 or more, or a body that is not
 * JSON, becomes a ServiceErrorException carrying the status; any other reply is parsed and passed
 * on as success. The three public verbs differ only in the HTTP method they name.
 */
package com.sinch.verification.internal.apiservice;

import com.sinch.verification.ServiceErrorException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends JSON to the verification service and reads its JSON replies. Requests are authorised
 * with the application key.
 */
public class ApiService {

    /**
     * The setting that holds the service's address (scheme, host and port, no path); the paths
     * the callers give are put right after it.
     */
    private static final String BASE_URL_PROPERTY = "verification.baseUrl";
    /**
     * Used only when the system property is unset.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:18080";

    private String      mBaseUrl;
    private String      mApplicationKey;
    private HttpService mHttpService;

    public ApiService(String applicationKey, HttpService httpService) {
        mApplicationKey = applicationKey;
        mHttpService = httpService;
        // Read once per instance, so a later change to the property affects only ApiServices made
        // after it.
        mBaseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public void post(String path, JSONObject body, ApiReplyHandler handler) {
        send("POST", path, body, handler);
    }

    public void put(String path, JSONObject body, ApiReplyHandler handler) {
        send("PUT", path, body, handler);
    }

    public void patch(String path, JSONObject body, ApiReplyHandler handler) {
        send("PATCH", path, body, handler);
    }

    private void send(String method, String path, JSONObject body, final ApiReplyHandler handler) {
        Map<String, String> headers = new HashMap<String, String>();
        // For a key "abc", the header reads "Application abc".
        headers.put("Authorization", "Application " + mApplicationKey);
        headers.put("Accept", "application/json");
        // The body must be non-null, since it is serialised here.
        HttpRequestParams params = new HttpRequestParams(mBaseUrl + path, method, headers, body.toString());

        mHttpService.sendRequest(params, new HttpReplyHandler() {
            @Override
            public void onSuccess(int statusCode, String reply) {
                // A 404, for example, reaches onError with status 404 and the reply text in the
                // message; codes below 400 go on to parsing.
                if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    handler.onError(new ServiceErrorException(statusCode,
                            "Verification service error " + statusCode + ": " + reply));
                    return;
                }
                JSONObject response;
                try {
                    // An empty reply becomes {} so that a success without a body still reaches
                    // onSuccess.
                    response = new JSONObject(reply.isEmpty() ? "{}" : reply);
                } catch (JSONException e) {
                    handler.onError(new ServiceErrorException(statusCode,
                            "Verification service error: cannot parse reply from server."));
                    return;
                }
                handler.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                // Connection failures pass through unchanged and carry no status code.
                handler.onError(e);
            }
        });
    }
}
