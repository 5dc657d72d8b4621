/*
 * Initializes Parse at process start, sets SplashScreenActivity as the activity opened from push
 * notifications, and saves this device's installation in the background.
 */
package com.vellaren.myindomaret;

import android.support.multidex.MultiDexApplication;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

public class MyVellarenApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        PushService.setDefaultPushCallback(this, SplashScreenActivity.class);
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
