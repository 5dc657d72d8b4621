/*
 * Builds an Interceptor from a context, a number string and a CodeInterceptionListener.
 */
package com.sinch.verification.internal;

import android.content.Context;

public interface InterceptorFactory {
    Interceptor create(Context context, String number, CodeInterceptionListener listener);
}
