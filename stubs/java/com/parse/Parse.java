/*
 * Stand-in for the push service's SDK (com.parse), which no registry serves in a version with
 * PushService.setDefaultPushCallback. It holds only the members the app calls, and keeps them here.
 */
package com.parse;

import android.content.Context;

public class Parse {

    static Context context;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.context = context.getApplicationContext();
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
