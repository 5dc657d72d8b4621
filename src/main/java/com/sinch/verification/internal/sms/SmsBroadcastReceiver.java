package com.sinch.verification.internal.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS to the interceptor. The parts of a long message are joined into one text.
 */
class SmsBroadcastReceiver extends BroadcastReceiver {
    private final SmsInterceptor mInterceptor;

    SmsBroadcastReceiver(SmsInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        StringBuilder message = new StringBuilder();
        for (Object pdu : pdus) {
            message.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
        }
        mInterceptor.onSmsMessage(message.toString(), "broadcast");
    }
}
