package com.sinch.verification.internal.apiservice;

import org.json.JSONObject;

public interface ApiReplyHandler {

    /**
     * The service accepted the request; an empty reply comes as an empty object.
     */
    void onSuccess(JSONObject response);

    /**
     * An HTTP error status comes as ServiceErrorException with that status; a failed connection
     * as its own exception.
     */
    void onError(Exception e);
}
