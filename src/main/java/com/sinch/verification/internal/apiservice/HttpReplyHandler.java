package com.sinch.verification.internal.apiservice;

public interface HttpReplyHandler {

    /**
     * A reply came, with whatever status.
     */
    void onSuccess(int statusCode, String reply);

    /**
     * No reply came (the request could not be sent or read).
     */
    void onError(Exception e);
}
