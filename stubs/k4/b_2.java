// Stand-in for Google Mobile Ads' RewardItem.
package k4;

/**
 * No getAmount or getType, unlike the library's RewardItem.
 */
public interface b_2 {
}
