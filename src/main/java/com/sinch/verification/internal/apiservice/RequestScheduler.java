package com.sinch.verification.internal.apiservice;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts the next attempts of requests on the main thread, where the requests are started first.
 */
public class RequestScheduler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    void post(RetryingRequest request) {
        mHandler.post(request);
    }

    void postDelayed(RetryingRequest request, long delayMillis) {
        mHandler.postDelayed(request, delayMillis);
    }

    /**
     * Drops every attempt not yet started.
     */
    void clear() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
