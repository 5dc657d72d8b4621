/*
 * Mutable holder for one SIM's country and operator readings, filled field by field by a
 * SimInfoProvider.
 */
package com.sinch.verification.internal.siminfo;

public class SimInfo {

    public String simCountryIso;
    public String simOperator;
    public String networkCountryIso;
    public String networkOperator;
    public String networkOperatorName;
    /**
     * Starts as UNKNOWN, not null, so a provider that cannot read roaming still leaves a usable
     * value; the strings start null.
     */
    public OptionalBoolean networkIsRoaming = OptionalBoolean.UNKNOWN;

    @Override
    public String toString() {
        return "simCountryIso: " + simCountryIso +
                " simOperator: " + simOperator +
                " networkOperator: " + networkOperator +
                " networkOperatorName: " + networkOperatorName +
                " networkCountryIso: " + networkCountryIso +
                " networkIsRoaming: " + networkIsRoaming;
    }
}
