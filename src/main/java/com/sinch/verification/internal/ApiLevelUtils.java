/*
 * Static checks that compare the device's SDK level with fixed Android releases, each returning
 * true for that release or any later one.
 */
package com.sinch.verification.internal;

import android.os.Build;

public class ApiLevelUtils {

	public static boolean isApi17OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static boolean isApi18OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	public static boolean isApi21OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isApi22OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}


}
