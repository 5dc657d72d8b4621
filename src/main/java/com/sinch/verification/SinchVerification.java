/*
 * Static entry point for the public API. config() starts a Config.Builder, and each create method
 * builds a verification method from the config's context, the number and the listener. It also
 * wires in an ApiService, backed by a RetryingHttpService with a request factory and a scheduler,
 * and a CallbackHandler that posts the listener's calls.
 */
package com.sinch.verification;

import com.sinch.verification.internal.CallbackHandler;
import com.sinch.verification.internal.FlashCallVerificationMethod;
import com.sinch.verification.internal.SmsVerificationMethod;
import com.sinch.verification.internal.apiservice.ApiService;
import com.sinch.verification.internal.apiservice.HttpRequestFactory;
import com.sinch.verification.internal.apiservice.RequestScheduler;
import com.sinch.verification.internal.apiservice.RetryingHttpService;

/**
 * Entry point: builds the config and the verifications of a number.
 */
public class SinchVerification {

    private SinchVerification() {} // non-constructable

    public static Config.Builder config() {
        return new Config.Builder();
    }

    /**
     * Each call makes its own ApiService, RequestScheduler and CallbackHandler, so two
     * verifications share none of these instances.
     */
    public static Verification createSmsVerification(Config config, String number, VerificationListener listener) {
        return new SmsVerificationMethod(config.getContext(), number, createApiService(config),
                new CallbackHandler(), listener);
    }

    public static Verification createFlashCallVerification(Config config, String number, VerificationListener listener) {
        return new FlashCallVerificationMethod(config.getContext(), number, createApiService(config),
                new CallbackHandler(), listener);
    }

    private static ApiService createApiService(Config config) {
        // The application key goes to the ApiService for its Authorization header, and the context
        // goes to the HTTP layer.
        return new ApiService(config.getApplicationKey(), new RetryingHttpService(config.getContext(),
                new HttpRequestFactory(), new RequestScheduler()));
    }
}
