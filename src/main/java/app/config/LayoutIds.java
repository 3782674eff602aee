/*
 * Holds the menu layout resource id in a non-final static field.
 */
package app.config;

public abstract class LayoutIds {

    public static int menuLayout = R.layout.menu;

}
