package com.sinch.verification;

/**
 * One verification of one number: initiate sends the SMS or call, verify checks a code.
 */
public interface Verification {

    void initiate();

    void verify(String code);
}
