/*
 * Contract for sending one HTTP request and reporting the reply asynchronously.
 */
package com.sinch.verification.internal.apiservice;

public interface HttpService {
    void sendRequest(HttpRequestParams params, HttpReplyHandler handler);
}
