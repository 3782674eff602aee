// Stand-in for Google Mobile Ads' LoadAdError (not served here): the "no ad" answer of every load.
package p3;

public class m_2 extends b_2 {
}
