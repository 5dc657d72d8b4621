/*
 * Reports voice-call capability as an OptionalBoolean: TelephonyManager answers directly on newer
 * levels, a framework resource on older ones.
 */
package com.sinch.verification.internal.siminfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.sinch.verification.internal.ApiLevelUtils;

@SuppressLint("NewApi")
public class VoiceCapableInfo {
    private static final String TAG = "VoiceCapableInfo";

    public static OptionalBoolean isVoiceCapable(Context context) {
        if (ApiLevelUtils.isApi22OrLater()) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return OptionalBoolean.fromBoolean(tm.isVoiceCapable());
        } else {
            // Before API 22, read the framework's config_voice_capable resource instead.
            int identifier = Resources.getSystem().getIdentifier("config_voice_capable", "bool", "android");
            // getIdentifier gives 0 when the framework has no such resource, so the answer is
            // unknown rather than false.
            if (identifier ==  0) {
                return OptionalBoolean.UNKNOWN;
            } else {
                try {
                    // The id comes from the system resources but is read through the context's
                    // resources; a NotFoundException there also yields UNKNOWN.
                    return OptionalBoolean.fromBoolean(context.getResources().getBoolean(identifier));
                } catch (Resources.NotFoundException nfe) {
                    return OptionalBoolean.UNKNOWN;
                }
            }
        }
    }

}
