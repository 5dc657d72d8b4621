package com.sinch.verification.internal.apiservice;

interface HttpRequest {
    /**
     * Sends the request; the reply goes to the handler it was made with.
     */
    void start();
}
