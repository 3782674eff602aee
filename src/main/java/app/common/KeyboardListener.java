/*
 * Declares a callback for changes in soft-keyboard visibility.
 */
package app.common;

/**
 * Told when the soft keyboard opens (true) or closes (false).
 */
public interface KeyboardListener {
    void onVisibilityChanged(boolean open);
}
