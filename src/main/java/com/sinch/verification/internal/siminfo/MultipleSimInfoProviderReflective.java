package com.sinch.verification.internal.siminfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sinch.verification.internal.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every SIM before API 22 through the hidden multi-SIM methods of API 21: the subscription of
 * each slot from SubscriptionManager.getSubId, then the TelephonyManager methods that take that
 * subscription id (a long there). Where those methods are missing the list stays empty.
 */
public class MultipleSimInfoProviderReflective implements SimInfoProvider {
    private List<SimInfo> mSimInfos;

    public MultipleSimInfoProviderReflective(Context context) {
        mSimInfos = new ArrayList<SimInfo>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method getSubId = ReflectionUtils.getMethod(
                    ReflectionUtils.getClass("android.telephony.SubscriptionManager"), "getSubId", int.class);
            int phoneCount = (Integer) ReflectionUtils.invokeMethod(
                    ReflectionUtils.getMethod(TelephonyManager.class, "getPhoneCount"), tm);
            for (int slot = 0; slot < phoneCount; ++slot) {
                long[] subIds = (long[]) ReflectionUtils.invokeMethod(getSubId, null, slot);
                // Like SingleSimInfoProvider, only a ready SIM is recorded.
                if (subIds == null || subIds.length == 0
                        || (Integer) call(tm, "getSimState", int.class, slot) != TelephonyManager.SIM_STATE_READY) {
                    continue;
                }
                long subId = subIds[0];
                SimInfo simInfo = new SimInfo();
                simInfo.simCountryIso = (String) call(tm, "getSimCountryIso", long.class, subId);
                simInfo.simOperator = (String) call(tm, "getSimOperator", long.class, subId);
                simInfo.networkCountryIso = (String) call(tm, "getNetworkCountryIso", long.class, subId);
                simInfo.networkOperator = (String) call(tm, "getNetworkOperator", long.class, subId);
                simInfo.networkOperatorName = (String) call(tm, "getNetworkOperatorName", long.class, subId);
                simInfo.networkIsRoaming = OptionalBoolean.fromBoolean((Boolean) call(tm, "isNetworkRoaming", long.class, subId));
                mSimInfos.add(simInfo);
            }
        } catch (ReflectionUtils.VerificationReflectionException e) {
            // No SIM is known rather than only some of them.
            mSimInfos.clear();
        }
    }

    private static Object call(TelephonyManager tm, String methodName, Class<?> paramType, Object param)
            throws ReflectionUtils.VerificationReflectionException {
        return ReflectionUtils.invokeMethod(ReflectionUtils.getMethod(TelephonyManager.class, methodName, paramType), tm, param);
    }

    @Override
    public List<SimInfo> getSimCardInfos() {
        return mSimInfos;
    }
}
