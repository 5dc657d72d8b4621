package com.sinch.verification.internal;

import android.content.Context;

import com.sinch.verification.ServiceErrorException;
import com.sinch.verification.VerificationListener;
import com.sinch.verification.internal.apiservice.ApiService;
import com.sinch.verification.internal.sms.SmsInterceptorFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification by a code the service sends by SMS. Once initiated, the SMS is looked for with the
 * template from the init reply; codes read after the number is verified go into the report.
 */
public class SmsVerificationMethod extends VerificationMethod {
    private static final String METHOD = "sms";

    private ReportMetadata mReportMetadata = new ReportMetadata();

    public SmsVerificationMethod(Context context, String number, ApiService apiService,
                                 CallbackHandler handler, VerificationListener listener) {
        super(context, number, null, apiService, handler, listener);
    }

    @Override
    protected JSONObject createInitParameters() {
        return MethodParameters.init(super.createInitParameters(), METHOD, mNumber);
    }

    @Override
    protected void onVerificationInit(JSONObject response) {
        try {
            JSONObject sms = response.getJSONObject(METHOD);
            // The reply gives the timeout in seconds; the interceptor counts milliseconds.
            Interceptor interceptor = new SmsInterceptorFactory(sms.getString("template"),
                    sms.getInt("interceptionTimeout") * 1000).create(mContext, mNumber, this);
            callbackInitiated();
            interceptor.start();
        } catch (JSONException e) {
            callbackInitiationFailed(new ServiceErrorException("Verification service error: cannot parse init reply from server."));
        }
    }

    /**
     * An intercepted code is checked under its own source, so it is silenced once verified; such a
     * late code is reported instead.
     */
    @Override
    public void onCodeIntercepted(String code, String source) {
        if (mVerified) {
            mReportMetadata.reportLateCode(code, source);
        } else {
            verify(code, source);
        }
    }

    @Override
    protected JSONObject createVerifyParameters(String code, String source) {
        return MethodParameters.verify(METHOD, "code", code);
    }

    @Override
    protected JSONObject createReportParameters(boolean success, boolean alreadyProcessed, JSONObject metadata) {
        return MethodParameters.report(METHOD, success, alreadyProcessed,
                metadata != null ? metadata : mReportMetadata.getJson());
    }
}
