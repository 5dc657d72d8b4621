/*
 * Picks the multi-SIM SimInfoProvider to use by platform level, so callers need no version check
 * themselves.
 */
package com.sinch.verification.internal.siminfo;

import android.content.Context;

import com.sinch.verification.internal.ApiLevelUtils;

public class MultipleSimInfoProviderFactory {
    private MultipleSimInfoProviderFactory() {} // non-constructable

    public static SimInfoProvider create(Context context) {
        // Branch taken on API 22 or later, as ApiLevelUtils reports it.
        if (ApiLevelUtils.isApi22OrLater()) {
            return new DefaultMultipleSimInfoProvider(context);
        } else {
            // Older API levels fall back to the reflection-based provider.
            return new MultipleSimInfoProviderReflective(context);
        }
    }
}
