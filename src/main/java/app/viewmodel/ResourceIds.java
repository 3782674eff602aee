/*
 * Holds one public, mutable static resource id.
 */
package app.viewmodel;

public abstract class ResourceIds {
    public static int resourceId = 2131230953;
}
