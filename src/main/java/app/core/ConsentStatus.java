/*
 * Reads IAB TCF consent strings that a consent platform writes to the app's default
 * SharedPreferences, not the "app_settings" file that Prefs uses. From them it judges whether the
 * stored choices meet a fixed set of purpose and vendor requirements. Each public method re-reads
 * preferences from the given Context, so results follow the latest stored values. isConsentValid
 * needs consent for purpose 1 and for vendor 755. Each of purposes 2, 7, 9 and 10 must also be
 * covered by either consent or legitimate interest.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import android.preference.PreferenceManager;

// Helper for checking consent status from SharedPreferences
public class ConsentStatus {
    private static ConsentStatus instance = null;
    private SharedPreferences preferences;

    public static ConsentStatus getInstance() {
        if (instance == null) instance = new ConsentStatus();
        return instance;
    }

    private ConsentStatus() {
    }

    /**
     * Reads a TCF bit string by 1-based position. For "0110", positions 2 and 3 are true, position
     * 1 is false, and position 5 is past the end, so also false. A null or empty string grants
     * nothing.
     */
    private boolean hasConsent(String consentString, int index) {
        if (consentString == null) return false;
        if (consentString.length() < index) return false;

        return consentString.charAt(index - 1) == '1';
    }

    /**
     * True only when every listed purpose bit is '1' and the vendor also has consent. An empty
     * list reduces to vendorConsent alone.
     */
    private boolean hasAllPurposeConsents(List<Integer> purposeIds, String purposeConsents,
                                          boolean vendorConsent) {
        for (int purposeId : purposeIds) if (!hasConsent(purposeConsents, purposeId)) return false;
        return vendorConsent;
    }

    /**
     * Each listed purpose must be covered, either by its legitimate-interest bit plus vendor
     * legitimate interest or by its consent bit plus vendor consent. Example: purpose 7 with only
     * its consent bit set passes if vendor consent is true. An empty list returns true.
     */
    private boolean hasAnyLegitimateInterest(List<Integer> purposeIds, String purposeConsents,
                                             String purposeLegitimateInterests,
                                             boolean vendorConsent, boolean vendorLegitimateInterest) {
        for (int purposeId : purposeIds) {
            boolean hasPurposeLegitimateInterest =
                    hasConsent(purposeLegitimateInterests, purposeId) && vendorLegitimateInterest;
            boolean hasPurposeConsent = hasConsent(purposeConsents, purposeId) && vendorConsent;
            if (!hasPurposeLegitimateInterest && !hasPurposeConsent) return false;
        }
        return true;
    }

    public boolean isConsentValid(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
        // Both vendor checks read position 755 of their strings; an absent key yields "", which
        // reads as false.
        boolean hasGoogleVendorConsent = hasConsent(vendorConsents, 755);
        boolean hasGoogleVendorLegitimateInterest = hasConsent(vendorLegitimateInterests, 755);

        List<Integer> requiredPurposeConsents = new ArrayList<>();
        requiredPurposeConsents.add(1);

        List<Integer> requiredPurposeLegitimateInterests = new ArrayList<>();
        requiredPurposeLegitimateInterests.add(2);
        requiredPurposeLegitimateInterests.add(7);
        requiredPurposeLegitimateInterests.add(9);
        requiredPurposeLegitimateInterests.add(10);

        // With no stored strings the first check is already false, so missing data counts as
        // invalid.
        return hasAllPurposeConsents(requiredPurposeConsents, purposeConsents, hasGoogleVendorConsent) &&
                hasAnyLegitimateInterest(requiredPurposeLegitimateInterests, purposeConsents,
                        purposeLegitimateInterests, hasGoogleVendorConsent, hasGoogleVendorLegitimateInterest);
    }

    /**
     * Only tests that the purpose-consent string is non-empty, not what it grants.
     */
    public boolean hasConsentData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        return !purposeConsents.isEmpty();
    }

    /**
     * True when the consent platform has stored that GDPR applies to this user.
     */
    public boolean needsConsent(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return preferences.getInt("IABTCF_gdprApplies", 0) == 1;
    }
}
