// Stand-in for the UMP SDK's ConsentForm; a_2 = OnConsentFormDismissedListener.
package p5;

public class b_2 {
    public interface a_2 {
        void a(e_2 formError);
    }
}
