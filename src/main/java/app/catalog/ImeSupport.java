/*
 * Provides a static hook that does nothing, called before the keyboard's hint locales are set.
 */
package app.catalog;

/**
 * Called before the keyboard's hint locales are set. The hint API exists on every version the app
 * runs on (API 24 and up), so there is nothing to prepare.
 */
public abstract class ImeSupport {
	public static void prepare() {
	}
}
