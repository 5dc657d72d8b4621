package com.sinch.verification.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportMetadata {
    private static final String TAG = "ReportMetadata";
    public static final String LATE_CODES = "lateCodes";

    private JSONArray mLateCodes;

    public ReportMetadata() {
        mLateCodes = new JSONArray();
    }

    /**
     * The lateCodes key is left out entirely when nothing was reported, so an empty report gives
     * an empty object.
     */
    public JSONObject getJson() {
        JSONObject reportMetadata = new JSONObject();
        try {
            if (mLateCodes.length() > 0) {
                reportMetadata.put(LATE_CODES, MetadataUtils.arrayToMap(mLateCodes));
            }
            return reportMetadata;
        } catch (JSONException e) {
            // A checked JSON failure is rethrown unchecked, so callers need no handler.
            throw new RuntimeException(e);
        }
    }

    /**
     * Report a verification code that was intercepted late.
     * Calls with a null or empty code or source are ignored.
     *
     * @param code      Intercepted code
     * @param source    Source of the code
     *
     */
    public void reportLateCode(String code, String source) {
        if (code == null || code.isEmpty()
                || source == null || source.isEmpty()) {
            return;
        }
        JSONObject report = new JSONObject();
        try {
            report.put("code", code);
            report.put("source", source);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Entries keep call order, and repeated codes are not merged.
        mLateCodes.put(report);
    }
}
