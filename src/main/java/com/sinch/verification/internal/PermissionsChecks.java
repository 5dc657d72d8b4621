package com.sinch.verification.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for providing checks for various permission-based features.
 */
public class PermissionsChecks {
	
	/**
	 * These strings are JSON keys used by permissionsAsJson, not Android permission names. The
	 * last one names the signal-level check rather than a permission.
	 */
	public static final String PERMISSION_READ_PHONE_STATE = "READ_PHONE_STATE";
    public static final String PERMISSION_READ_CALL_LOG = "READ_CALL_LOG";
    public static final String PERMISSION_CALL_PHONE = "CALL_PHONE";
    public static final String PERMISSION_READ_SMS = "READ_SMS";
    public static final String PERMISSION_RECEIVE_SMS = "RECEIVE_SMS";
    public static final String PERMISSION_ACCESS_NETWORK_STATE = "ACCESS_NETWORK_STATE";
    public static final String PERMISSION_GET_CELL_SIGNAL_LEVEL = "getCellularSignalLevel";

	
	/**
	 * Check if SMS interception can happen (read/intercept and store verification code or
	 * load the log and parse code from the log).
	 * @param context the current context.
	 * @return <code>true</code> if SMS auto-interception is possible, <code>false</code> otherwise.
	 */
	public static boolean canDoSmsInterception(final Context context) {
		// Either permission is enough: RECEIVE_SMS catches new messages, and READ_SMS reads those
		// already stored.
		return canInterceptSms(context) || canReadSmsLog(context);
	}
	
	/**
	 * Check if flash call interception can happen (read/intercept and store verification code or
	 * load the log and parse code from the log).
	 * @param context the current context.
	 * @return <code>true</code> if flash call auto-interception is possible, <code>false</code> otherwise.
	 */
	public static boolean canDoFlashCallInterception(final Context context) {
		// Either READ_PHONE_STATE for live calls or READ_CALL_LOG for past calls is enough.
		return canInterceptCalls(context) || canReadCallLog(context);
	}
	
	/**
	 * Check if incoming calls can be intercepted (read number from which the call arrives in order
	 * to hang up).
	 * 
	 * @param context  the current context
	 * @return <code>true</code> if calls can be intercepted, <code>false</code> otherwise
	 */
	public static boolean canInterceptCalls(final Context context) {
	    return hasPermission(Manifest.permission.READ_PHONE_STATE, context);
	}
	
	/**
	 * Check if the SIM card subscriptions can be read (typically: read card mcc and mnc).
	 * 
	 * @param context the current context
	 * @return <code>true</code> if SIM card subscriptions can be read, <code>false</code> otherwise
	 */
	public static boolean canReadSimSubscriptions(final Context context) {
		// Same permission as canInterceptCalls, so granting READ_PHONE_STATE enables both checks
		// together.
		return hasPermission(Manifest.permission.READ_PHONE_STATE, context);
	}

	/**
	 * Check if the call log can be read.
	 * 
	 * @param context the current context
	 * @return <code>true</code> if call log can be read, <code>false</code> otherwise
	 */
	public static boolean canReadCallLog(final Context context) {
		return hasPermission(Manifest.permission.READ_CALL_LOG, context);
	}
	
	/**
	 * Check if calls can be hung up.
	 * 
	 * @param context the current context
	 * @return <code>true</code> if calls can be hung up, <code>false</code> otherwise
	 */
	public static boolean canHangUpCalls(final Context context) {
		return hasPermission(Manifest.permission.CALL_PHONE, context);
	}
	
	/**
	 * Check if incoming SMS can be intercepted (read only the new SMS so it can be parsed).
	 * 
	 * @param context the current context
	 * @return <code>true</code> if incoming SMS can be intercepted, <code>false</code> otherwise
	 */
	public static boolean canInterceptSms(final Context context) {
	    return hasPermission(Manifest.permission.RECEIVE_SMS, context);
	}
	
	/**
	 * Check if SMS log can be read: typically, at startup, load the SMS log and try to parse the
	 * verification code from there.
	 * 
	 * @param context the current context
	 * @return <code>true</code> if SMS log messages can be read, <code>false</code> otherwise
	 */
	public static boolean canReadSmsLog(final Context context) {
	    return hasPermission(Manifest.permission.READ_SMS, context);
	}
	
	/**
	 * Check if network state can be accessed.
	 * 
	 * @param context the current context
	 * @return <code>true</code> if network state can be accessed, <code>false</code> otherwise
	 */
	public static boolean canAccessNetworkState(final Context context) {
	    return hasPermission(Manifest.permission.ACCESS_NETWORK_STATE, context);
	}
	
	/**
	 * Check if the cellular signal level can be obtained.
	 * 
	 * @param context the current context
	 * @return <code>true</code> if the cellular signal level can be obtained, <code>false</code> otherwise
	 */
	public static boolean canGetCellSignalLevel(final Context context) {
	    // True when either the coarse or the fine location permission is granted.
	    return (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context) 
	    	 || hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, context));
	}

	/**
	 * Get a JSON object that represents the list of the <strong>host application's</strong>
	 * permissions related to verification
	 * @param context the current context
	 * @return a JSON object with permission values
	 * @throws JSONException in case something unexpected happens
	 */
	public static JSONObject permissionsAsJson(final Context context) throws JSONException {
        JSONObject root = new JSONObject();
        // Each value comes from the matching check, so it is true only if that permission is
        // currently granted.
        root.put(PERMISSION_READ_PHONE_STATE, PermissionsChecks.canInterceptCalls(context));
        root.put(PERMISSION_READ_CALL_LOG, PermissionsChecks.canReadCallLog(context));
        root.put(PERMISSION_CALL_PHONE, PermissionsChecks.canHangUpCalls(context));        
        root.put(PERMISSION_READ_SMS, PermissionsChecks.canReadSmsLog(context));
        root.put(PERMISSION_RECEIVE_SMS, PermissionsChecks.canInterceptSms(context));
        root.put(PERMISSION_ACCESS_NETWORK_STATE, PermissionsChecks.canAccessNetworkState(context));
        // True when either location permission is granted.
        root.put(PERMISSION_GET_CELL_SIGNAL_LEVEL, PermissionsChecks.canGetCellSignalLevel(context));
        return root;
	}

	/**
	 * During an IPC call this also accepts a permission held by the calling process. Otherwise it
	 * checks this app. On API 23 and later, a runtime permission counts only once the user has
	 * granted it.
	 */
	private static boolean hasPermission(final String permission, final Context context) {
		return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

}
