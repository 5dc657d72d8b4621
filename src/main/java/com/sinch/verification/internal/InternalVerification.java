package com.sinch.verification.internal;

import com.sinch.verification.Verification;

import org.json.JSONObject;

public interface InternalVerification extends Verification {

    /**
     * Same arguments as onCodeInterceptionCompleted: whether the code was read, whether it had
     * already been processed, and the metadata.
     */
    void report(boolean success, boolean alreadyProcessed, JSONObject metadata);

}
