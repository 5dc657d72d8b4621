package com.sinch.verification;

/**
 * The service did not accept the code for the number.
 */
public class IncorrectCodeException extends VerificationException {

    public IncorrectCodeException() {
        super("Incorrect verification code.");
    }
}
