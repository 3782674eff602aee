/*
 * Holds the dialog layout resource id in a non-final static field.
 */
package app.config;

public abstract class DialogIds {
    public static int dialogLayout = R.layout.dialog;
}
