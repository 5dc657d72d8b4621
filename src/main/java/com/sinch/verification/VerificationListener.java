package com.sinch.verification;

/**
 * Told of the progress of a verification; every call comes on the main thread.
 */
public interface VerificationListener {

    /**
     * The service has started the verification (the SMS or call is on its way).
     */
    void onInitiated();

    void onInitiationFailed(Exception e);

    /**
     * The service accepted the code.
     */
    void onVerified();

    /**
     * A wrong code comes as IncorrectCodeException, a failed automatic read as
     * CodeInterceptionException.
     */
    void onVerificationFailed(Exception e);
}
