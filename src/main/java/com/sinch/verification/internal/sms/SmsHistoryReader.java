package com.sinch.verification.internal.sms;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads received messages from the SMS log. Needs the READ_SMS permission.
 */
class SmsHistoryReader {
    private static final String MESSAGE_TYPE_INBOX = "1";

    private final ContentResolver mContentResolver;
    private final Uri mSmsUri;

    SmsHistoryReader(ContentResolver contentResolver, Uri smsUri) {
        mContentResolver = contentResolver;
        mSmsUri = smsUri;
    }

    /**
     * @param since time in milliseconds since the epoch, as the log dates its messages
     * @return the bodies of the messages received after that time, oldest first
     */
    List<String> readMessagesSince(long since) {
        List<String> messages = new ArrayList<String>();
        Cursor cursor = mContentResolver.query(mSmsUri, new String[]{"body"}, "date > ? AND type = ?",
                new String[]{String.valueOf(since), MESSAGE_TYPE_INBOX}, "date ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    messages.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return messages;
    }
}
