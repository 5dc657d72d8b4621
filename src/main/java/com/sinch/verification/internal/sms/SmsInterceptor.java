/*
 * Listens for incoming SMS on two channels, a broadcast receiver for received messages and a
 * content observer on the SMS store, and turns the first message the template matcher accepts into
 * a verification code. Both channels end in onSmsMessage, either directly or through
 * checkSmsHistory, which reads only messages newer than the last read. start registers whichever
 * channels the permission checks allow and posts a timeout on the shared handler. A match, the
 * timeout or an outside call ends the session through stop, which tells the listener whether a
 * code was found.
 */
package com.sinch.verification.internal.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import com.sinch.verification.CodeInterceptionException;
import com.sinch.verification.internal.CodeInterceptionListener;
import com.sinch.verification.internal.Interceptor;
import com.sinch.verification.internal.PermissionsChecks;

import java.util.List;

class SmsInterceptor implements Interceptor {
    private static final String TAG = "SmsInterceptor";
    private static final String ANDROID_PROVIDER_TELEPHONY_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private CodeInterceptionListener mListener;
    private Context mContext;
    private SmsTemplateMatcher mTemplateMatcher;
    private final SmsHistoryObserver mSmsHistoryObserver;
    private SmsHistoryReader mSmsHistoryReader;
    private final ContentResolver mContentResolver;
    private BroadcastReceiver mSmsReceiver;
    private long mLastLogReadTime;
    private int mReportTimeout;
    private Handler mCancelHandler;
    private boolean mRegisteredBroadcastReceiver = false;
    private boolean mRegisteredContentObserver = false;
    private boolean mStarted = false;
    private boolean mIntercepted = false;
    private final Uri mSmsUri = Uri.parse("content://sms/");

    SmsInterceptor(Context ctx, CodeInterceptionListener listener, SmsTemplateMatcher templateMatcher, int reportTimeout) {
        mContext = ctx;
        mListener = listener;
        mReportTimeout = reportTimeout;
        // Starting the read window at construction keeps older messages in the store from being
        // matched.
        mLastLogReadTime = System.currentTimeMillis();
        mTemplateMatcher = templateMatcher;
        mCancelHandler = new Handler();
        mSmsReceiver = new SmsBroadcastReceiver(this);
        mContentResolver = mContext.getContentResolver();
        mSmsHistoryReader = new SmsHistoryReader(mContentResolver, mSmsUri);
        mSmsHistoryObserver = new SmsHistoryObserver(this, mCancelHandler);
    }

    @Override
    public void start() {
        if (!mStarted) {
            mStarted = true;
            // If this check fails, mStarted still becomes true, but no listener is registered and
            // no timeout is posted, so only the error is reported until stop is called.
            if (PermissionsChecks.canDoSmsInterception(mContext)) {
                if (PermissionsChecks.canInterceptSms(mContext)) {
                    mContext.registerReceiver(mSmsReceiver, new IntentFilter(ANDROID_PROVIDER_TELEPHONY_SMS_RECEIVED));
                    mRegisteredBroadcastReceiver = true;
                }
                if (PermissionsChecks.canReadSmsLog(mContext)) {
                    mContentResolver.registerContentObserver(mSmsUri, true, mSmsHistoryObserver);
                    mRegisteredContentObserver = true;
                }

                // On timeout the completion callback from stop fires before the error callback,
                // with the intercepted flag still false.
                mCancelHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStarted) {
                            stop();
                            onError("Did not receive sms.");
                        }
                    }
                }, mReportTimeout);
            } else {
                onError("Cannot intercept verification code due to missing permissions.");
            }
        }
    }

    @Override
    public void stop() {
        if (mStarted) {
            // Passing null removes every pending post on this handler, including the timeout.
            mCancelHandler.removeCallbacksAndMessages(null);
            if (mRegisteredContentObserver) {
                mContentResolver.unregisterContentObserver(mSmsHistoryObserver);
                mRegisteredContentObserver = false;
            }
            if (mRegisteredBroadcastReceiver) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; ignoring it lets teardown and the completion callback still run.
                try {
                    mContext.unregisterReceiver(mSmsReceiver);
                } catch (IllegalArgumentException e) {
                }
                mRegisteredBroadcastReceiver = false;
            }
            mStarted = false;
        }
        // This runs on every call, even when not started, so each extra stop call reports
        // completion again.
        mListener.onCodeInterceptionCompleted(mIntercepted, false, null);
    }

    void onSmsMessage(String message, String origin) {
        String code = mTemplateMatcher.codeFromMessage(message);
        if (code != null) {
            mListener.onCodeIntercepted(code, origin);
            // The flag is set before stop so the completion callback reports that a code was
            // found.
            mIntercepted = true;
            stop();
        }
    }

    void checkSmsHistory() {
        if (mStarted) {
            // The time is taken before the read, so the next window starts when this read began
            // rather than after it.
            long now = System.currentTimeMillis();
            List<String> messages = mSmsHistoryReader.readMessagesSince(mLastLogReadTime);
            mLastLogReadTime = now;
            for (final String msg : messages) {
                // The first matching message stops interception; later ones are not reported.
                if (!mStarted) {
                    break;
                }
                onSmsMessage(msg, "log");
            }
        }
    }

    /**
     * Wraps the text in a CodeInterceptionException and passes it to the listener; nothing is
     * stopped here.
     */
    private void onError(String errorMessage) {
        mListener.onCodeInterceptionError(new CodeInterceptionException(errorMessage));
    }
}
