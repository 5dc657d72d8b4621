package com.sinch.verification.internal.siminfo;

/**
 * OptionalBoolean behaves like Boolean except for an additional UNKNOWN value.
 * This value is for the case the value is not sure / not able to get.
 */
public enum OptionalBoolean {

    TRUE, FALSE, UNKNOWN;

    /**
     * Whether the value is KNOWN (so either TRUE or FALSE).
     * <p/>
     * Basic idea is that this can be used before unboxing an OptionalBoolean to a Boolean.
     */
    public static boolean isKnown(OptionalBoolean optionalBoolean) {
        return optionalBoolean != UNKNOWN;
    }

    public static boolean toBoolean(OptionalBoolean optionalBoolean) {
        // UNKNOWN maps to false here, so call isKnown first when false must mean a real FALSE.
        return optionalBoolean == TRUE;
    }

    public static OptionalBoolean fromBoolean(boolean bool) {
        return bool ? TRUE : FALSE;
    }

}
