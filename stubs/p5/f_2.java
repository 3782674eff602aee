// Stand-in for the UMP SDK's UserMessagingPlatform (not served here): a = getConsentInformation;
// b = loadAndShowConsentFormIfRequired and c = showPrivacyOptionsForm, whose forms close at once
// without error.
package p5;

import android.app.Activity;
import android.content.Context;

public class f_2 {
    private static final c_2 consentInformation = new c_2();

    public static c_2 a(Context context) {
        return consentInformation;
    }

    public static void b(Activity activity, b_2.a_2 onDismissed) {
        onDismissed.a(null);
    }

    public static void c(Activity activity, b_2.a_2 onDismissed) {
        onDismissed.a(null);
    }
}
