package com.sinch.verification.internal;

import android.content.Context;

import com.sinch.verification.internal.siminfo.MultipleSimInfoProviderFactory;
import com.sinch.verification.internal.siminfo.OptionalBoolean;
import com.sinch.verification.internal.siminfo.SimInfo;
import com.sinch.verification.internal.siminfo.SimInfoProvider;
import com.sinch.verification.internal.siminfo.SingleSimInfoProvider;
import com.sinch.verification.internal.siminfo.VoiceCapableInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneMetadata {

    /**
     * Puts under "metadata" what the device tells of itself: its SIM cards, whether it can take
     * calls, and the host application's permissions.
     */
    public static void putMetadata(JSONObject params, Context context) {
        try {
            // Every SIM can be listed only with the permission to read subscriptions; without it
            // the default SIM is.
            SimInfoProvider simInfoProvider = PermissionsChecks.canReadSimSubscriptions(context)
                    ? MultipleSimInfoProviderFactory.create(context)
                    : new SingleSimInfoProvider(context);
            JSONArray simCards = new JSONArray();
            for (SimInfo simInfo : simInfoProvider.getSimCardInfos()) {
                simCards.put(simInfoAsJson(simInfo));
            }

            JSONObject metadata = new JSONObject();
            metadata.put("simCardsInfo", MetadataUtils.arrayToMap(simCards));
            putIfKnown(metadata, "voiceCapable", VoiceCapableInfo.isVoiceCapable(context));
            metadata.put("permissions", PermissionsChecks.permissionsAsJson(context));
            params.put("metadata", metadata);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A value the provider could not read (null) leaves its key out.
     */
    private static JSONObject simInfoAsJson(SimInfo simInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("simCountryIso", simInfo.simCountryIso);
        json.put("simOperator", simInfo.simOperator);
        json.put("networkCountryIso", simInfo.networkCountryIso);
        json.put("networkOperator", simInfo.networkOperator);
        json.put("networkOperatorName", simInfo.networkOperatorName);
        putIfKnown(json, "networkIsRoaming", simInfo.networkIsRoaming);
        return json;
    }

    private static void putIfKnown(JSONObject json, String key, OptionalBoolean value) throws JSONException {
        if (OptionalBoolean.isKnown(value)) {
            json.put(key, OptionalBoolean.toBoolean(value));
        }
    }
}
