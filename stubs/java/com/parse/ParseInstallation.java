/*
 * Stand-in for the push service's SDK (com.parse): the device's installation, saved nowhere, as
 * there is no push server here.
 */
package com.parse;

public class ParseInstallation {

    private static final ParseInstallation current = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return current;
    }

    public void saveInBackground() {
        if (Parse.applicationId == null) {
            throw new IllegalStateException("Parse.initialize must be called first");
        }
    }
}
