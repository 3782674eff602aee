package app.dialog;

/**
 * onBackPressed returns true when the press was not handled.
 */
public interface Overlay {
	boolean onBackPressed();
	boolean isShowing();
	boolean isDisplayed();
}
