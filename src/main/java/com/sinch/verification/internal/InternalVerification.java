package com.sinch.verification.internal;

import com.sinch.verification.Verification;

import org.json.JSONObject;

public interface InternalVerification extends Verification {

    /**
     * Same arguments as onCodeInterceptionCompleted: whether an attempt was made, whether it
     * succeeded, and the metadata.
     */
    void report(boolean attempted, boolean interceptedCode, JSONObject metadata);

}
