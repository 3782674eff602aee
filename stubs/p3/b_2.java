// Stand-in for Google Mobile Ads' AdError (not served here).
package p3;

/**
 * Carries no code or message, unlike the library's AdError.
 */
public class b_2 {
}
