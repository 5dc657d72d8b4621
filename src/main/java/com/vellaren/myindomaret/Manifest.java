package com.vellaren.myindomaret;

/**
 * Constants for permissions declared under this package's name.
 */
public final class Manifest {

	/** 
	 * Permission for sending push notifications. 
	 * If an application requires a permission, 
	 * users must grant the permission before they can use the application. 
	 * To build a permission name, append the GCM-assigned package name 
	 * with "permission.C2D_MESSAGE".
	 * 
	 * Important: 
	 * Your application must declare a permission based on its package name, 
	 * so that only your application can register to receive your push messages. 
	 * If it doesn't, another application could register to receive them, 
	 * and your push messages would not go to the proper destination.
	 * 
	 */    
	public static final class permission {
		/**
		 * The package name followed by ".permission.C2D_MESSAGE", as the note above requires. It
		 * has to match the permission declared in the app manifest.
		 */
		public static final String C2D_MESSAGE = "com.vellaren.myindomaret.permission.C2D_MESSAGE";
	}
}
