/*
 * Runs one phone-number verification against the backend. initiate POSTs the phone metadata and
 * hands the reply to the subtype. Codes typed by the user (source "manual") or delivered by
 * interception are checked with a PUT, and interception outcomes are reported with a PATCH. The
 * shared flag mVerified becomes true only on a SUCCESSFUL verify reply, and afterwards it
 * suppresses work and callbacks for non-manual sources. Every listener notification is posted
 * through mCallbackHandler instead of being called directly.
 */
package com.sinch.verification.internal;

import android.content.Context;

import com.sinch.verification.IncorrectCodeException;
import com.sinch.verification.InvalidInputException;
import com.sinch.verification.ServiceErrorException;
import com.sinch.verification.VerificationException;
import com.sinch.verification.VerificationListener;
import com.sinch.verification.internal.apiservice.ApiReplyHandler;
import com.sinch.verification.internal.apiservice.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * This class is responsible for the business logic of a verification process.
 * It handles the callbacks on incoming events and talks to the backend to initiate,
 * verify and report a verification. Subtypes supply the request parameters and
 * handle the initiation reply.
 */
public abstract class VerificationMethod implements CodeInterceptionListener, InternalVerification {
    private static final String TAG = "VerificationMethod";

    protected Context mContext;
    protected VerificationListener mListener;
    protected String mNumber;
    protected String mCustom;
    protected ApiService mApiService;
    protected CallbackHandler mCallbackHandler;
    /**
     * This is set to true only in onVerificationResult and never reset here. Once set, initiate
     * fails and non-manual codes are ignored.
     */
    protected boolean mVerified = false;

    public VerificationMethod(Context context, String number, String custom,
                              ApiService apiService, CallbackHandler handler,
                              VerificationListener listener) throws IllegalArgumentException {
        mContext = context;
        mListener = listener;
        mNumber = number;
        mCustom = custom;
        mApiService = apiService;
        mCallbackHandler = handler;
        // A null number or listener fails fast with an exception. An empty number is accepted here
        // and reported later through listener callbacks in initiate and verify.
        if (mNumber == null) {
            throw new IllegalArgumentException("Number string cannot be null.");
        }

        if (mListener == null) {
            throw new IllegalArgumentException("Verification listener cannot be null.");
        }
    }

    @Override
    public void initiate() {
        // Both checks return before any request is sent, so an invalid or finished verification
        // never reaches the backend.
        if (mNumber.isEmpty()) {
            callbackInitiationFailed(new InvalidInputException("Number cannot be empty"));
            return;
        }

        if (mVerified) {
            callbackInitiationFailed(new VerificationException("Already verified"));
            return;
        }

        // A successful reply goes to the subtype's onVerificationInit. Any error reaches the
        // listener as onInitiationFailed.
        mApiService.post("/verification/v1/verifications", createInitParameters(), new ApiReplyHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                onVerificationInit(response);
            }

            @Override
            public void onError(Exception e) {
                callbackInitiationFailed(e);
            }
        });
    }

    @Override
    public void verify(String code) {
        // The public entry treats the code as typed by the user, and the "manual" source is never
        // silenced.
        verify(code, "manual");
    }

    /**
     * The checks run in a fixed order: input validation first, then the manual shortcut, then
     * silencing. For example, once verified, verify("1234", "manual") yields onVerified with no
     * request, while a non-manual source returns quietly. verify(null, "manual") still fails with
     * InvalidInputException. source must be non-null because it is compared with equals.
     */
    protected void verify(final String code, final String source) {
        // Errors for non-manual sources are silenced once verified
        if (mNumber.isEmpty()) {
            if (!shouldSilenceCallback(source)) {
                callbackVerificationFailed(new InvalidInputException("Number cannot be empty."));
            }
            return;
        }
        if (code == null || code.isEmpty()) {
            if (!shouldSilenceCallback(source)) {
                callbackVerificationFailed(new InvalidInputException("Verification code cannot be null or empty."));
            }
            return;
        }
        // In case the verification is completed, just issue a result callback
        if (mVerified && source.equals("manual")) {
            callbackVerified();
            return;
        }
        // Already verified, no need for an HTTP request
        if (shouldSilenceCallback(source)) {
            return;
        }

        // The number is appended directly to the path, so it addresses the verification of that
        // number.
        mApiService.put("/verification/v1/verifications/number/" + mNumber, createVerifyParameters(code, source), new ApiReplyHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // This re-checks on reply because mVerified may have become true while the request
                // was in flight. A late non-manual result is then dropped instead of producing a
                // second callback.
                if (!shouldSilenceCallback(source)) {
                    onVerificationResult(response);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!shouldSilenceCallback(source)) {
                    // A 400 status from the service is turned into IncorrectCodeException. Any
                    // other error is passed to the listener as it is.
                    if (e instanceof ServiceErrorException
                            && HttpURLConnection.HTTP_BAD_REQUEST == ((ServiceErrorException) e).getStatusCode()) {
                        callbackVerificationFailed(new IncorrectCodeException());
                    } else {
                        callbackVerificationFailed(e);
                    }
                }
            }
        });
    }

    @Override
    public void report(boolean success, boolean alreadyProcessed, JSONObject metadata) {
        // The report is fire-and-forget: both reply outcomes are ignored, so a failed PATCH never
        // reaches the listener.
        mApiService.patch("/verification/v1/verifications/number/" + mNumber,
                createReportParameters(
                        success,
                        alreadyProcessed,
                        metadata), new ApiReplyHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    /**
     * This is true only for a source other than "manual" after verification has succeeded. Before
     * verification, every source returns false.
     */
    private boolean shouldSilenceCallback(String source) {
        return !source.equals("manual") && mVerified;
    }


    protected JSONObject createInitParameters() {
        JSONObject params = new JSONObject();

        // The base request body carries only phone metadata, and subtypes may override this method
        // to add fields.
        PhoneMetadata.putMetadata(params, mContext);

        return params;
    }

    @Override
    public void onCodeIntercepted(String code, String source) {
        // Intercepted codes take the same path as manual ones but keep their own source label, so
        // they are silenced once verified.
        verify(code, source);
    }

    @Override
    public void onCodeInterceptionError(Exception e) {
        // Interception errors arriving after verification are ignored
        if (!mVerified) {
            callbackVerificationFailed(e);
        }
    }

    @Override
    public void onCodeInterceptionCompleted(boolean success, boolean alreadyProcessed, JSONObject metadata) {
        // The interception outcome and its metadata are sent to the backend through report's
        // PATCH.
        report(success, alreadyProcessed, metadata);
    }

    protected abstract void onVerificationInit(JSONObject response);

    protected abstract JSONObject createVerifyParameters(final String code, final String source);

    /**
     * Callback expected to be called on a successful response of the verification code verification reply
     *
     * @param response Response in JSON form
     */
    protected void onVerificationResult(final JSONObject response) {
        try {
            // A missing status throws JSONException, which is mapped to a parse-error
            // ServiceErrorException. Any status other than SUCCESSFUL, compared
            // case-insensitively, is a failure and leaves mVerified unchanged.
            String status = response.getString("status");
            if (status.equalsIgnoreCase("SUCCESSFUL")) {
                mVerified = true;
                callbackVerified();
            } else {
                callbackVerificationFailed(new ServiceErrorException("Sinch backend service error: incorrect success reply."));
            }
        } catch (JSONException e) {
            callbackVerificationFailed(new ServiceErrorException("Sinch backend service error: cannot parse success reply from server."));
        }
    }

    /**
     * @return PATCH request body in JSON form
     */
    protected abstract JSONObject createReportParameters(boolean success, boolean alreadyProcessed, JSONObject metadata);

    protected void callbackInitiationFailed(final Exception e) {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() {
                mListener.onInitiationFailed(e);
            }
        });
    }

    protected void callbackVerificationFailed(final Exception e) {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() {
                mListener.onVerificationFailed(e);
            }
        });
    }

    protected void callbackVerified() {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() { mListener.onVerified(); }
        });
    }

    protected void callbackInitiated() {
        runOnCallbackHandler(new Runnable() {
            @Override
            public void run() { mListener.onInitiated(); }
        });
    }

    private void runOnCallbackHandler(Runnable runnable) {
        // All four listener callbacks pass through here, so the handler alone decides where and
        // when the listener runs.
        mCallbackHandler.post(runnable);
    }
}
