package com.sinch.verification.internal.sms;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Has the interceptor look through the SMS log whenever the log changes.
 */
class SmsHistoryObserver extends ContentObserver {
    private final SmsInterceptor mInterceptor;

    SmsHistoryObserver(SmsInterceptor interceptor, Handler handler) {
        super(handler);
        mInterceptor = interceptor;
    }

    @Override
    public void onChange(boolean selfChange) {
        mInterceptor.checkSmsHistory();
    }
}
