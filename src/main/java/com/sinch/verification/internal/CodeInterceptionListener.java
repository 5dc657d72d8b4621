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
	 * @param code the verification code (as a string)
	 * @param source where the code was read from
	 */
	void onCodeIntercepted(String code, String source);
	
	/**
	 * Callback that reports conclusion of code interception operation.
	 * Reports whether the code was successfully read and whether it had already been processed.
	 *
	 * @param success whether verification code was automatically intercepted
	 * @param alreadyProcessed whether the code had already been processed
	 * @param metadata detailed interception process metadata
	 */
	void onCodeInterceptionCompleted(boolean success, boolean alreadyProcessed, JSONObject metadata);
	
	/**
	 * Called when there was an error during verification code read.
	 * 
	 * @param e exception that was caught
	 */
	void onCodeInterceptionError(Exception e);
}
