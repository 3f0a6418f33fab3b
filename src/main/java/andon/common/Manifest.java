/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant inside the nested permission
 * class.
 */
package andon.common;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "andon.common.permission.C2D_MESSAGE";
	}
}
