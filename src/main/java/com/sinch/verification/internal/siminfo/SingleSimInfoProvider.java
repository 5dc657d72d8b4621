/*
 * Gathers the device's single SIM readings once, in the constructor, from the TelephonyManager,
 * and serves that fixed list afterwards through getSimCardInfos.
 */
package com.sinch.verification.internal.siminfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SingleSimInfoProvider implements SimInfoProvider {
    private static final String TAG = "SingleSimInfoProvider";
    private List<SimInfo> mSimInfos;

    public SingleSimInfoProvider(Context context) {
        mSimInfos = new ArrayList<SimInfo>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ready SIM is recorded; otherwise the list stays empty, so callers get zero
        // entries rather than null.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            SimInfo simInfo = new SimInfo();
            simInfo.simCountryIso = tm.getSimCountryIso();
            simInfo.simOperator = tm.getSimOperator();
            simInfo.networkCountryIso = tm.getNetworkCountryIso();
            simInfo.networkOperator = tm.getNetworkOperator();
            simInfo.networkOperatorName = tm.getNetworkOperatorName();
            simInfo.networkIsRoaming = OptionalBoolean.fromBoolean(tm.isNetworkRoaming());
            mSimInfos.add(simInfo);
        }
    }

    @Override
    public List<SimInfo> getSimCardInfos() {
        // Returns the field itself, not a copy, so changes a caller makes show in later calls.
        return mSimInfos;
    }
}
