// Stand-in for the UMP SDK's ConsentRequestParameters; a_2 = its Builder, a() = build.
package p5;

public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
