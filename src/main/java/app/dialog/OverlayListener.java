/*
 * Declares a callback for an overlay being shown or hidden.
 */
package app.dialog;

/**
 * Told when an overlay is attached (true) or removed (false).
 */
public interface OverlayListener {
	void onVisibilityChanged(boolean visible);
}
