/*
 * Stand-in for Huawei Mobile Services' ads identifier (no registry here serves HMS). It reads the
 * device's advertising id and limit-tracking flag from the system settings that HMS keeps
 * ("pps_oaid", "pps_track_limit") and fails, as HMS does, where the device has none.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
        if (id == null) {
            throw new IOException("Huawei Mobile Services are not available on this device");
        }
        boolean limited = "true".equals(Settings.Global.getString(context.getContentResolver(), "pps_track_limit"));
        return new Info(id, limited);
    }
}
