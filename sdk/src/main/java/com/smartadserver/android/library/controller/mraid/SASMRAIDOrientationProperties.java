package com.smartadserver.android.library.controller.mraid;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO that stores the properties of the "setOrientationProperties" MRAID 2.0 functionality.
 */
@SuppressWarnings("WeakerAccess,unused")
public class SASMRAIDOrientationProperties {

    //JSON property names
    public static final String ALLOW_ORIENTATION_CHANGE_PROPERTY = "allowOrientationChange";
    public static final String FORCE_ORIENTATION_PROPERTY = "forceOrientation";

    //forceOrientation properties:
    public static final String NONE = "none";
    public static final String PORTRAIT = "portrait";
    public static final String LANDSCAPE = "landscape";

    public boolean allowOrientationChange = true;

    @NonNull
    public String forceOrientation = NONE;

    /**
     * Update the {@link SASMRAIDOrientationProperties} with a JSON string
     *
     * @param allowOrientationChangeJSONString the JSON string to parse to set the allowed orientation properties
     * @throws JSONException the JSON parsing error
     */
    public void updateFromJSON(@NonNull String allowOrientationChangeJSONString) throws JSONException {
        JSONObject jsonObject = new JSONObject(allowOrientationChangeJSONString);

        // Each key falls back to its current value when absent, so repeated calls only overwrite
        // the keys that are present.
        allowOrientationChange = jsonObject.optBoolean(ALLOW_ORIENTATION_CHANGE_PROPERTY, allowOrientationChange);
        // The value is not checked against NONE, PORTRAIT or LANDSCAPE; any other string is stored
        // as it is.
        forceOrientation = jsonObject.optString(FORCE_ORIENTATION_PROPERTY, forceOrientation);
    }

    /**
     * @return a JSON string representing the allowed orientation properties
     */
    @NonNull
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ALLOW_ORIENTATION_CHANGE_PROPERTY, allowOrientationChange);
            jsonObject.put(FORCE_ORIENTATION_PROPERTY, forceOrientation);
            return jsonObject.toString();
        } catch (JSONException je) {
            // The caller gets an empty string instead of an exception, so the result may not parse
            // as JSON.
            return "";
        }
    }
}
