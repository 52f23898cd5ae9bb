/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package org.fs.letsgo;

public final class Manifest{
	
	public static final class permission{
		public static final String C2D_MESSAGE = "org.fs.letsgo.permission.C2D_MESSAGE";
	}

}
