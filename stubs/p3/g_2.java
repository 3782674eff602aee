// Stand-in for Google Mobile Ads' AdRequest and AdRequest.Builder (a_2, g() = build).
package p3;

public class g_2 {
    public static class a_2 {
        public g_2 g() {
            return new g_2();
        }
    }
}
