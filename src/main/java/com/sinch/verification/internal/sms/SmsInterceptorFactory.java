package com.sinch.verification.internal.sms;

import android.content.Context;

import com.sinch.verification.internal.CodeInterceptionListener;
import com.sinch.verification.internal.Interceptor;
import com.sinch.verification.internal.InterceptorFactory;

/**
 * Makes SMS interceptors that look for the given template and give up after the given time.
 */
public class SmsInterceptorFactory implements InterceptorFactory {
    private final String mTemplate;
    private final int mTimeoutMillis;

    public SmsInterceptorFactory(String template, int timeoutMillis) {
        mTemplate = template;
        mTimeoutMillis = timeoutMillis;
    }

    /**
     * An SMS is known by its template alone, so the number is not needed.
     */
    @Override
    public Interceptor create(Context context, String number, CodeInterceptionListener listener) {
        return new SmsInterceptor(context, listener, new SmsTemplateMatcher(mTemplate), mTimeoutMillis);
    }
}
