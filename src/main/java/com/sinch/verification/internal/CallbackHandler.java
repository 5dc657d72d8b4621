package com.sinch.verification.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listener calls on the main thread, whatever thread reports the event.
 */
public class CallbackHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
