package com.sinch.verification;

/**
 * A number or code that is empty, found before anything is sent.
 */
public class InvalidInputException extends VerificationException {

    public InvalidInputException(String message) {
        super(message);
    }
}
