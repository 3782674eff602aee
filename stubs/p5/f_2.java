// Stand-in for the UMP SDK's UserMessagingPlatform (not served here): a = getConsentInformation;
// b = loadAndShowConsentFormIfRequired and c = showPrivacyOptionsForm, whose forms close without
// error, from the main thread's queue as the SDK answers.
package p5;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    private static final c_2 consentInformation = new c_2();

    public static c_2 a(Context context) {
        return consentInformation;
    }

    public static void b(Activity activity, b_2.a_2 onDismissed) {
        new Handler(Looper.getMainLooper()).post(() -> onDismissed.a(null));
    }

    public static void c(Activity activity, b_2.a_2 onDismissed) {
        new Handler(Looper.getMainLooper()).post(() -> onDismissed.a(null));
    }
}
