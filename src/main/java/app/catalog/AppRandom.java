package app.catalog;

import java.util.Random;

/**
 * The one random source the word games draw from.
 */
public final class AppRandom {
    public static final Random random = new Random();
}
