/*
 * Holds one static integer resource id that other code can read.
 */
package app.resources;

public abstract class ResourceIds {
	public static int resId = 2131623984;
}
