package com.sinch.verification;

/**
 * The verification service refused a request or replied with something that cannot be read.
 */
public class ServiceErrorException extends VerificationException {

    private int mStatusCode;

    public ServiceErrorException(String message) {
        super(message);
    }

    public ServiceErrorException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    /**
     * The HTTP status of the reply, or 0 when the error did not come with one.
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
