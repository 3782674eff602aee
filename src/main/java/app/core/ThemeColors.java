/*
 * Provides the app's colour palette: fixed constants, plus a background, font and theme colour
 * read lazily from Prefs, with lighter and darker shades derived from them. Each stored colour is
 * cached in a static field where 0 means not loaded, so a stored colour of 0 is read from Prefs
 * again on every call. Shade getters compare the colour they last derived from with the current
 * one and recompute the whole group when it differs. Saving a colour through this class is
 * therefore enough for its shades to follow.
 */
package app.core;

import android.graphics.Color;

public abstract class ThemeColors {
	
	public final static int WHITE = Color.argb(255, 255, 255, 255);
	public final static int TRANSPARENT = Color.argb(0, 0, 0, 0);
	public final static int DEFAULT_FONT_COLOR = Color.argb(255, 10, 10, 10);
	public final static int DEFAULT_BACK_COLOR = Color.argb(255, 250, 250, 250);
	public final static int LIGHT_GREY = Color.argb(255, 230, 230, 230);
	public final static int GREEN = Color.argb(255, 12, 195, 32);
	public final static int RED = Color.argb(255, 192, 23, 22);
	public final static int TRANSLUCENT_WHITE = Color.argb(255/5, 251, 251, 251);
	public final static int GOLD = Color.argb(255, 255, 223,0);
	public final static int TRANSLUCENT_RED = Color.argb(200, 240, 10, 5);
	public final static int TRANSLUCENT_BLACK = Color.argb(120, 10, 10, 10);

	private final static int DEFAULT_THEME_COLOR = Color.argb(255, 000,130,153);


	
	private static int cachedFontColor = 0;
	/**
	 * Background read from Prefs; 0 means not read yet.
	 */
	private static int backColorCache = 0;
	/**
	 * Background the current back and font shades were derived from; starting at 0, it forces a
	 * refresh on the first shade request.
	 */
	private static int cachedBackColor = 0;
	/**
	 * Theme colour the current theme shades were derived from; 0 until the first refresh.
	 */
	private static int cachedThemeColor = 0;
	private static int backColorDark = 0;
	private static int backColorLight = 0;
	private static int fontColorDark = 0;
	private static int fontColorLight = 0;
	private static int fontColorDarkest = 0;
	private static int backColorDarker = 0;
	private static int themeColorDark = 0;
	private static int themeColorLight = 0;

	/**
	 * Adjusts a color by specified brightness.
	 */
	public static int adjustBrightness(final int hexColor, final float brightness) {
		// Change the hexColor into HSV
		final float[] hsv = new float[3];
		Color.colorToHSV(hexColor, hsv);
		// Adjust the brightness value
		hsv[2] += brightness;

		// Clamped to the 0..1 range of HSV value, e.g. 0.95 + 0.10 becomes 1.
		if (hsv[2] < 0) {
			hsv[2] = 0;
		}

		if (hsv[2] > 1) {
			hsv[2] = 1;
		}
		return Color.HSVToColor(hsv);
	}

	/**
	 * Adjusts a color by a relative brightness: the amount is added to bright
	 * colors and subtracted from dark colors.
	 */
	public static int adjustBrightnessRelative(final int hexColor, final float brightness) {
		// Change the hexColor into HSV
		final float[] hsv = new float[3];
		// Colours whose value is above 0.5 move by +brightness and the rest by -brightness, so a
		// negative amount pushes a shade toward the middle: value 0.9 with -0.05 gives 0.85, and
		// value 0.2 with -0.05 gives 0.25.
		Color.colorToHSV(hexColor, hsv);
		// Adjust the brightness value
		hsv[2] += brightness * (hsv[2] > .5 ? 1 : -1);

		if (hsv[2] < 0) {
			hsv[2] = 0;
		}

		if (hsv[2] > 1) {
			hsv[2] = 1;
		}
		return Color.HSVToColor(hsv);
	}

	public static int getFontColorDarkest() {
		if (cachedBackColor != getBackColor())
			refreshBackColors();
		return fontColorDarkest;
	}

	/**
	 * Replaces only the alpha channel; alpha must be in 0..255 as Color.argb expects.
	 */
	public static int withAlpha(final int alpha,final int color) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * Reads Prefs once and then serves the cached value; saveBackColor keeps the cache in step.
	 */
	public static int getBackColor() {
		if(backColorCache==0) {
			backColorCache = Prefs.getInt("backColor", DEFAULT_BACK_COLOR);
		}
		return backColorCache;
	}

	/**
	 * Like the other shade getters, refreshes the whole group when the background has changed, so
	 * the first call computes every shade.
	 */
	public static int getBackColorDark() {
		if (cachedBackColor != getBackColor())
			refreshBackColors();
		return backColorDark;
	}

	public static int getBackColorLight() {
		if (cachedBackColor != getBackColor())
			refreshBackColors();
		return backColorLight;
	}
	public static int getFontColor() {
		if(cachedFontColor == 0) {
			cachedFontColor = Prefs.getInt("fontColor", DEFAULT_FONT_COLOR);
		}
		return cachedFontColor;
	}

	public static int getFontColorLight() {
		if (cachedBackColor != getBackColor()) // Refresh color data if changes detected
			ThemeColors.refreshBackColors();
		return fontColorLight;
	}

	public static int getFontColorDark() {
		if (cachedBackColor != getBackColor()) // Refresh color data if changes detected
			ThemeColors.refreshBackColors();
		return ThemeColors.fontColorDark;
	}


	public static int getBackColorDarker() {
		if (cachedBackColor != getBackColor()) // Refresh color data if changes detected
			ThemeColors.refreshBackColors();
		return ThemeColors.backColorDarker;
	}

	private static int themeColorCache = 0;

	/**
	 * Reads Prefs once and then serves the cached value; saveThemeColor keeps the cache in step.
	 */
	public static int getThemeColor() {
		if(themeColorCache == 0) {
			themeColorCache = Prefs.getInt("themeColor", DEFAULT_THEME_COLOR);
		}
		return themeColorCache;
	}

	public static int getThemeColorDark() {
		if (cachedThemeColor != getThemeColor()) // Refresh color data if changes detected
			ThemeColors.refreshThemeColors();
		return ThemeColors.themeColorDark;
	}

	public static int getThemeColorLight() {
		if (cachedThemeColor != getThemeColor()) // Refresh color data if changes detected
			ThemeColors.refreshThemeColors();
		return ThemeColors.themeColorLight;
	}

	/**
	 * True while the light default background is in use, for example after setNightMode(true) or
	 * before any background has been saved.
	 */
	public static boolean isDefaultBackColor() {
		return getBackColor() == DEFAULT_BACK_COLOR;
	}

	private static void saveBackColor(final int color) {
		backColorCache = color;
		Prefs.saveInt("backColor", color);
	}

	private static void saveFontColor(final int color) {
		cachedFontColor = color;
		Prefs.saveInt("fontColor", color);
	}

	/**
	 * true selects the light defaults, dark text on a light background; false selects a dark grey
	 * background and reuses the light default background colour as the font colour. The shades
	 * follow on the next shade getter because the background changed.
	 */
	public static void setNightMode(final boolean perm) {
		if(perm) {
			saveFontColor(DEFAULT_FONT_COLOR);
			saveBackColor(DEFAULT_BACK_COLOR);
		} else {
			saveFontColor(DEFAULT_BACK_COLOR);
			saveBackColor(Color.argb(255, 41, 41, 41));
		}
	}

	/**
	 * Works out all back and font shades in one pass. Only the background is compared, so the font
	 * shades are recomputed only when the background changes.
	 */
	private static void refreshBackColors() {
		ThemeColors.cachedBackColor = getBackColor();
		ThemeColors.backColorLight = adjustBrightnessRelative(getBackColor(), +.05f);
		ThemeColors.backColorDark = adjustBrightnessRelative(getBackColor(), -.05f);
		ThemeColors.backColorDarker = adjustBrightnessRelative(getBackColor(), -.15f);

		ThemeColors.fontColorDark = adjustBrightnessRelative(getFontColor(), -.10f);
		ThemeColors.fontColorLight = adjustBrightnessRelative(getFontColor(), +.10f);
		ThemeColors.fontColorDarkest = adjustBrightnessRelative(getFontColor(), -.25f);
	}

	/**
	 * Updates the cache and Prefs together; the theme shades follow on the next shade getter
	 * because cachedThemeColor no longer matches.
	 */
	public static void saveThemeColor(final int color) {
		ThemeColors.themeColorCache = color;
		Prefs.saveInt("themeColor", color);
	}

	/**
	 * Uses the absolute adjustBrightness, unlike the back and font shades, so Light is never
	 * darker and Dark never lighter than the theme colour, and the two are equal to it only when
	 * clamped.
	 */
	private static void refreshThemeColors() {
		ThemeColors.cachedThemeColor = getThemeColor();
		ThemeColors.themeColorLight = adjustBrightness(getThemeColor(), 0.10f);
		ThemeColors.themeColorDark = adjustBrightness(getThemeColor(), -0.10f);
	}

}
