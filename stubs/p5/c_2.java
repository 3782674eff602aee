// Stand-in for the UMP SDK's ConsentInformation (not served here): the consent request (a)
// completes without error, from the main thread's queue as the SDK answers, and the status (d)
// is then OBTAINED (3), so ads may be requested (c) and no privacy options form is required (b).
// What the user agreed to is read from the IABTCF values in the default SharedPreferences
// (ConsentStatus), which the stand-in leaves alone.
package p5;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    public enum c_3 {
        UNKNOWN, REQUIRED, NOT_REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(e_2 formError);
    }

    public void a(Activity activity, d_2 parameters, OnConsentInfoUpdateSuccessListener onSuccess,
                  OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public c_3 b() {
        return c_3.NOT_REQUIRED;
    }

    /**
     * This is true even before a() completes, while the SDK gives false until an update has set a
     * status that allows ads.
     */
    public boolean c() {
        return true;
    }

    public int d() {
        return 3;
    }
}
