/*
 * Flash-call form of VerificationMethod: the service places a call, and the caller's number is the
 * code. Its three request bodies come from MethodParameters under the method name "flashCall".
 * Unlike the SMS method, it starts no interceptor after init.
 */
package com.sinch.verification.internal;

import android.content.Context;

import com.sinch.verification.VerificationListener;
import com.sinch.verification.internal.apiservice.ApiService;

import org.json.JSONObject;

/**
 * Verification by a call the service places; the code is the number the call comes from (its CLI).
 */
public class FlashCallVerificationMethod extends VerificationMethod {
    private static final String METHOD = "flashCall";

    public FlashCallVerificationMethod(Context context, String number, ApiService apiService,
                                       CallbackHandler handler, VerificationListener listener) {
        super(context, number, null, apiService, handler, listener);
    }

    @Override
    protected JSONObject createInitParameters() {
        // Adds the identity and method to whatever the base class already puts in the init body.
        return MethodParameters.init(super.createInitParameters(), METHOD, mNumber);
    }

    @Override
    protected void onVerificationInit(JSONObject response) {
        // The init reply's content is not read; acceptance by the service alone reports
        // initiation.
        callbackInitiated();
    }

    @Override
    protected JSONObject createVerifyParameters(String code, String source) {
        // The code goes under "cli", so "1234" gives
        // {"method":"flashCall","flashCall":{"cli":"1234"}}; source is ignored.
        return MethodParameters.verify(METHOD, "cli", code);
    }

    @Override
    protected JSONObject createReportParameters(boolean success, boolean alreadyProcessed, JSONObject metadata) {
        return MethodParameters.report(METHOD, success, alreadyProcessed, metadata);
    }
}
