/*
 * Declares the app's custom permission names as string constants grouped under permission.
 */
package com.app.ggma;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.app.ggma.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.app.ggma.permission.MAPS_RECEIVE";
	}
}
