/*
 * Stand-in for the push service's SDK (com.parse): remembers which screen a push would open.
 * No push ever arrives here.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

    static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
