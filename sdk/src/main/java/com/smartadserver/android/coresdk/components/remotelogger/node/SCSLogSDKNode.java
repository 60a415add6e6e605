/*
 * Gathers SDK, app, device, identity and consent facts into one map in the constructor, then
 * converts it through SCSUtil.mapToSortedJSONObject. getName and getJSONObject expose the root key
 * and that object. Required values are always written and optional strings only when they are not
 * null. Each consent framework's group of keys is written only when its consent string is present.
 * A conversion failure is logged and leaves the JSON object null.
 */
package com.smartadserver.android.coresdk.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSConstants.RemoteLogging;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.gppstring.SCSGppString;
import com.smartadserver.android.coresdk.util.identity.SCSIdentityInterface;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log node describing the SDK, the host app, the device and the user's identity and consent.
 */
public class SCSLogSDKNode extends SCSLogNode {

    /**
     * Whether the SDK is the app's primary ad SDK.
     */
    public enum SdkImplementationType {
        PRIMARY,
        SECONDARY
    }

    @Nullable
    private JSONObject jsonNode;

    /**
     * Each consent framework's validity flag and version enum are read only when its consent
     * string is non-null; otherwise they are ignored and produce no keys.
     */
    public SCSLogSDKNode(@NonNull String name, @NonNull String version, int versionId, boolean useManualBaseUrl,
                         @NonNull String coreVersion, @Nullable String appName, @Nullable String appVersion,
                         @Nullable String bundleId, @Nullable String deviceName, @Nullable String platformVersion,
                         @NonNull SCSIdentityInterface.Type uidType, boolean uidLimitedTracking,
                         @Nullable String gppString, @Nullable String gppSidString, @NonNull SCSGppString.GppVersion gppVersion, boolean gppValid,
                         @Nullable String tcfString, boolean tcfValid, @NonNull SCSTcfString.TcfVersion tcfVersion,
                         @Nullable String ccpaString, boolean ccpaValid, @NonNull SCSCcpaString.CcpaVersion ccpaVersion,
                         int connectionType, @NonNull SdkImplementationType implementationType) {
        HashMap<String, Object> nodeMap = new HashMap<>();
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_NAME, name);
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_VERSION, version);
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_VERSION_ID, versionId);
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_USE_MANUAL_BASE_URL, useManualBaseUrl);
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_CORE_VERSION, coreVersion);
        putIfNotNull(nodeMap, RemoteLogging.JSON_KEY_SDK_APP_NAME, appName);
        putIfNotNull(nodeMap, RemoteLogging.JSON_KEY_SDK_APP_VERSION, appVersion);
        putIfNotNull(nodeMap, RemoteLogging.JSON_KEY_SDK_BUNDLE_ID, bundleId);
        putIfNotNull(nodeMap, RemoteLogging.JSON_KEY_SDK_DEVICE_NAME, deviceName);
        // The platform name is a constant, so it is present in every node whatever the arguments.
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_PLATFORM_NAME, RemoteLogging.JSON_VALUE_SDK_PLATFORM_NAME);
        putIfNotNull(nodeMap, RemoteLogging.JSON_KEY_SDK_PLATFORM_VERSION, platformVersion);
        // Starts from the unknown value, so any identity type other than ADVERTISING_ID and
        // CUSTOM_ID is logged as unknown.
        String uidTypeValue = RemoteLogging.JSON_VALUE_SDK_USER_ID_TYPE_UNKNOWN;
        if (uidType == SCSIdentityInterface.Type.ADVERTISING_ID) {
            uidTypeValue = RemoteLogging.JSON_VALUE_SDK_USER_ID_TYPE_ADVERTISING_ID;
        } else if (uidType == SCSIdentityInterface.Type.CUSTOM_ID) {
            uidTypeValue = RemoteLogging.JSON_VALUE_SDK_USER_ID_TYPE_CUSTOM_ID;
        }
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_USER_ID_TYPE, uidTypeValue);
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_USER_ID_LIMITED_TRACKING, uidLimitedTracking);
        // The GPP group needs a GPP string. Within it, the SID string stays optional while version
        // and validity are always written, so a null gppSidString gives three GPP keys instead of
        // four. Versions are written as their numeric getValue, not as enum names.
        if (gppString != null) {
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_GPP_STRING, gppString);
            putIfNotNull(nodeMap, RemoteLogging.JSON_KEY_SDK_GPP_SID_STRING, gppSidString);
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_GPP_VERSION, gppVersion.getValue());
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_GPP_VALID, gppValid);
        }
        // A null TCF string drops tcfValid and tcfVersion as well; CCPA below follows the same
        // rule.
        if (tcfString != null) {
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_GDPR_CONSENT_STRING, tcfString);
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_GDPR_TCF_STRING_VALID, tcfValid);
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_GDPR_TCF_VERSION, tcfVersion.getValue());
        }
        if (ccpaString != null) {
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_USPRIVACY_CCPA_STRING, ccpaString);
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_USPRIVACY_CCPA_STRING_VALID, ccpaValid);
            nodeMap.put(RemoteLogging.JSON_KEY_SDK_USPRIVACY_CCPA_VERSION, ccpaVersion.getValue());
        }
        // The connection type is written as the int it was given, with no mapping.
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_DEVICE_CONNECTION_TYPE, connectionType);
        // Lowercased with Locale.ROOT, so PRIMARY is written as "primary" whatever the device
        // language.
        nodeMap.put(RemoteLogging.JSON_KEY_SDK_IMPLEMENTATION_TYPE, implementationType.name().toLowerCase(Locale.ROOT));
        try {
            jsonNode = SCSUtil.mapToSortedJSONObject(nodeMap);
        } catch (JSONException e) {
            SCSLog.getSharedInstance().logDebug("SCSLogSDKNode", "Error while creating the SCSLogSDKNode");
        }
    }

    /**
     * Omits absent values instead of storing them as null, so no key in the node ever maps to
     * null.
     */
    private static void putIfNotNull(@NonNull HashMap<String, Object> map, @NonNull String key, @Nullable Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    @NonNull
    public String getName() {
        return RemoteLogging.JSON_KEY_ROOT_SDK;
    }

    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
