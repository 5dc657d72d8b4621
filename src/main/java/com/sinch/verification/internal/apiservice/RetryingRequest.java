/*
 * Keeps one request's parameters so it can be sent again. Each start counts an attempt and opens a
 * fresh request from the factory. Callers check shouldRetry, then wait getDelayForNextAttempt
 * before running it again.
 */
package com.sinch.verification.internal.apiservice;

import java.io.IOException;

/**
 * A request that can be sent up to MAX_ATTEMPTS times. The delay before the next attempt doubles
 * with every attempt made.
 */
class RetryingRequest implements Runnable {

    private static final int  MAX_ATTEMPTS = 3;
    private static final long FIRST_RETRY_DELAY_MS = 1000;

    private HttpRequestFactory mFactory;
    private HttpRequestParams  mParams;
    private HttpReplyHandler   mReplyHandler;
    private int                mAttempts = 0;

    RetryingRequest(HttpRequestFactory factory, HttpRequestParams params) {
        mFactory = factory;
        mParams = params;
    }

    /**
     * Must be set before start, which gives this handler to every new request and reports open
     * failures to it.
     */
    void setReplyHandler(HttpReplyHandler handler) {
        mReplyHandler = handler;
    }

    void start() {
        mAttempts++;
        try {
            mFactory.create(mParams, mReplyHandler).start();
        } catch (IOException e) {
            mReplyHandler.onError(e);
        }
    }

    boolean shouldRetry() {
        // Attempts 1 and 2 allow another try; after the third, retrying stops.
        return mAttempts < MAX_ATTEMPTS;
    }

    long getDelayForNextAttempt() {
        // After attempt 1 the delay is 1000 ms, and after attempt 2 it is 2000 ms.
        return FIRST_RETRY_DELAY_MS << (mAttempts - 1);
    }

    @Override
    public void run() {
        start();
    }
}
