/*
 * Defines a component controlled only through start and stop calls.
 */
package com.sinch.verification.internal;

public interface Interceptor {
    void start();
    void stop();
}
