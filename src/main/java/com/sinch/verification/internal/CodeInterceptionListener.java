package com.sinch.verification.internal;

import org.json.JSONObject;

/**
 * Callbacks for automatic code reading. They report a code that was found, the final outcome with
 * its metadata, or an error.
 */
public interface CodeInterceptionListener {
	
	/**
	 * Called when the verification code was successfully intercepted (automatically read).
	 *
	 * @param number the number the call was received from (or to, for outgoing calls)
	 * @param code the verification code (as a string)
	 */
	void onCodeIntercepted(String number, String code);
	
	/**
	 * Callback that reports conclusion of code interception operation.
	 * Reports whether automatic code interception was attempted and, if so, whether code was
	 * successfully read.
	 *
	 * @param attempted whether automatic code interception was attempted
	 * @param interceptedCode whether verification code was automatically intercepted
	 * @param metadata detailed interception process metadata
	 */
	void onCodeInterceptionCompleted(boolean attempted, boolean interceptedCode, JSONObject metadata);
	
	/**
	 * Called when there was an error during verification code read.
	 * 
	 * @param e exception that was caught
	 */
	void onCodeInterceptionError(Exception e);
}
