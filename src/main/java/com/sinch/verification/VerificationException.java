package com.sinch.verification;

/**
 * Base of the errors the verification reports to its listener.
 */
public class VerificationException extends Exception {

    public VerificationException(String message) {
        super(message);
    }
}
