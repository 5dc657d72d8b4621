package com.sinch.verification.internal.siminfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads every active SIM through SubscriptionManager. NewApi lint is suppressed because
 * MultipleSimInfoProviderFactory makes this provider only on API 22 and later; reading
 * subscriptions needs the READ_PHONE_STATE permission.
 */
@SuppressLint("NewApi")
public class DefaultMultipleSimInfoProvider implements SimInfoProvider {
    private List<SimInfo> mSimInfos;

    /**
     * The SIMs are read once, here, like in SingleSimInfoProvider. The operator and roaming are
     * those of each subscription; its network's country and operator are not known at this level.
     */
    public DefaultMultipleSimInfoProvider(Context context) {
        mSimInfos = new ArrayList<SimInfo>();
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Null when there is no active subscription.
        List<SubscriptionInfo> subscriptions = sm.getActiveSubscriptionInfoList();
        if (subscriptions != null) {
            for (SubscriptionInfo subscription : subscriptions) {
                SimInfo simInfo = new SimInfo();
                simInfo.simCountryIso = subscription.getCountryIso();
                simInfo.simOperator = String.format(Locale.US, "%03d%02d", subscription.getMcc(), subscription.getMnc());
                simInfo.networkOperatorName = String.valueOf(subscription.getCarrierName());
                simInfo.networkIsRoaming = OptionalBoolean.fromBoolean(sm.isNetworkRoaming(subscription.getSubscriptionId()));
                mSimInfos.add(simInfo);
            }
        }
    }

    @Override
    public List<SimInfo> getSimCardInfos() {
        return mSimInfos;
    }
}
