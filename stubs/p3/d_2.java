// Stand-in for Google Mobile Ads' AdListener: l = onAdFailedToLoad.
package p3;

public abstract class d_2 {
    public void l(m_2 error) {
    }
}
