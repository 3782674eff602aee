/*
 * Singleton around a consent-information object obtained once through f_2.a, from the first
 * Context passed to getInstance. requestConsent sends a request built with d_2.a_2 to that object.
 * On the success path it goes on to showPrivacyForm, which hands the same callback to f_2.b. On
 * the failure path the e_2 value reaches the callback directly. The other methods pass the
 * object's readings and the privacy-options call straight through.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import p5.b_2;
import p5.c_2;
import p5.d_2;
import p5.e_2;
import p5.f_2;

public class ConsentManager {
    public interface ConsentCallback {
        void onResult(e_2 error);
    }

    private static ConsentManager instance;
    private final c_2 consentInformation;

    private ConsentManager(Context context) {
        consentInformation = f_2.a(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canInitAds() {
        return consentInformation.c();
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
        final d_2 consentRequestParams = new d_2.a_2().a();
        consentInformation.a(activity,
                consentRequestParams,
                () -> showPrivacyForm(activity, callback),
                callback::onResult
        );
    }

    public int getConsentFormStatus() {
        return consentInformation.d();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.b() == c_2.c_3.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, b_2.a_2 callback) {
        f_2.c(activity, callback);
    }

    private static void showPrivacyForm(
            Activity activity,
            ConsentCallback callback
    ) {
        f_2.b(activity, callback::onResult);
    }
}
