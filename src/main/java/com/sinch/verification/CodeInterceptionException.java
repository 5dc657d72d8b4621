package com.sinch.verification;

/**
 * The code could not be read automatically (missing permissions, or no SMS in time); it can still
 * be entered by hand.
 */
public class CodeInterceptionException extends VerificationException {

    public CodeInterceptionException(String message) {
        super(message);
    }
}
