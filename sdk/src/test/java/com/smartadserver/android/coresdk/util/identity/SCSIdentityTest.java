/*
 * Checks how the identity reads the advertising id, and how it decides whether ids and location
 * may be sent from the consent keys in the default shared preferences. Each test builds
 * SCSIdentity once and queries it again after each preference commit, so its answers follow what
 * is stored at call time rather than at construction. Consent comes from TCF keys, from GPP keys
 * that carry TCF and US privacy sections, or from their absence.
 */
package com.smartadserver.android.coresdk.util.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.smartadserver.android.coresdk.CoreTestServer;
import com.smartadserver.android.coresdk.util.SCSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCSIdentityTest {

    private static final String TCF = "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA";
    /**
     * Vendor consent bits stored next to the purpose consents. The tests change only the purpose
     * bits.
     */
    private static final String VENDOR_45 = "00000000000000000000000000000000000000000000100";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Writes below use commit, which stores synchronously, so the next check already reads the new
     * values.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void readsTheAdvertisingIdThroughThePlatformProxy() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // no Google Play services here: the Huawei proxy reads the device's id
        Settings.Global.putString(resolver, "pps_oaid", "5f1b-ad-id");
        Settings.Global.putString(resolver, "pps_track_limit", "true");
        Settings.Secure.putString(resolver, "advertising_id", "5f1b-ad-id");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        // The advertising id is not available right after initSDK. The looper is idled and the id
        // is then polled for up to 5000 ms.
        SCSUtil.initSDK(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CoreTestServer.waitFor(() -> "5f1b-ad-id".equals(SCSUtil.getAdvertisingID(context)), 5000));
        // A null custom id keeps the advertising id as the id type, while a non-null one switches
        // it to CUSTOM_ID.
        SCSIdentity identity = new SCSIdentity(context, null);
        assertEquals("5f1b-ad-id", identity.getAdvertisingId());
        assertEquals(SCSIdentityInterface.Type.ADVERTISING_ID, identity.getIdType());
        // The limit-tracking settings written above make isTrackingLimited true.
        assertTrue(identity.isTrackingLimited());
        assertEquals(SCSIdentityInterface.Type.CUSTOM_ID, new SCSIdentity(context, "member-7").getIdType());
    }

    @Test
    public void tcfGppAndCcpaStringsDecideWhetherIdsAndLocationMaySend() {
        // With no consent stored at all, both ids and location are allowed.
        SCSIdentity identity = new SCSIdentity(context, null);
        assertTrue(identity.canSendIDs());
        assertTrue(identity.canSendLocation());

        preferences.edit().putString("IABTCF_TCString", TCF).putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", "1111111111").putString("IABTCF_VendorConsents", VENDOR_45).commit();
        assertTrue(identity.canSendIDs());
        // A 0 in the fourth purpose place is enough to deny ids.
        preferences.edit().putString("IABTCF_PurposeConsents", "1110111111").commit();
        assertFalse(identity.canSendIDs());

        // The GPP header lists sections 2 and 6, with full TCF purpose consents and the US string
        // 1YNN. The TCF purpose key still holds the denying value, so the allowed results below
        // come from the GPP keys.
        preferences.edit().putString("IABGPP_HDR_GppString", "DBABMA~" + TCF + "~1YNN").putString("IABGPP_GppSID", "2_6")
                .putInt("IABGPP_HDR_Version", 1).putString("IABGPP_2_String", TCF).putString("IABGPP_6_String", "1YNN")
                .putString("IABGPP_TCFEU2_PurposesConsent", "1111111111").putString("IABGPP_TCFEU2_VendorConsent", VENDOR_45)
                .putString("IABGPP_TCFEU2_SpecialFeatureOptIns", "1").commit();
        assertTrue(identity.canSendIDs());
        assertTrue(identity.canSendLocation());
        // Setting the special feature opt-in to 0 and the US section to 1YYN denies both ids and
        // location.
        preferences.edit().putString("IABGPP_TCFEU2_SpecialFeatureOptIns", "0").putString("IABGPP_6_String", "1YYN").commit();
        assertFalse(identity.canSendIDs());
        assertFalse(identity.canSendLocation());
    }

    @Test
    public void badlyStoredConsentIsRestrictiveForIdsOnly() {
        SCSIdentity identity = new SCSIdentity(context, null);
        // GDPR applies but no TCF string is stored, so ids are denied.
        preferences.edit().putInt("IABTCF_gdprApplies", 1).commit();
        assertFalse(identity.canSendIDs());

        // a TCF string without its consents, then an invalid one, deny ids
        preferences.edit().putString("IABTCF_TCString", TCF).commit();
        assertFalse(identity.canSendIDs());
        preferences.edit().putString("IABTCF_TCString", "not a TCF string!").putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", VENDOR_45).commit();
        // The string does not parse, so even full purpose and vendor consents do not allow ids.
        assertFalse(identity.getTcfString().isValid());
        assertFalse(identity.canSendIDs());

        // a GPP string whose TCF section is missing falls back on the TCF string; location stays allowed
        preferences.edit().putString("IABTCF_TCString", TCF).putString("IABGPP_HDR_GppString", "DBABMA~" + TCF)
                .putString("IABGPP_GppSID", "2").putInt("IABGPP_HDR_Version", 1).commit();
        // The section list holds only 2, and no TCF section is stored under the GPP keys. The
        // valid IABTCF_TCString with the purpose and vendor consents stored earlier allows ids
        // again.
        assertTrue(identity.canSendIDs());
        assertTrue(identity.canSendLocation());
    }
}
