package com.smartadserver.android.library.controller.mraid;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO that stores the properties of the "expand" MRAID 2.0 functionality.
 */
public class SASMRAIDExpandProperties {

    //JSON property names
    public static final String WIDTH_PROPERTY = "width";
    public static final String HEIGHT_PROPERTY = "height";
    public static final String USE_CUSTOM_CLOSE_PROPERTY = "useCustomClose";
    public static final String IS_MODAL_PROPERTY  = "isModal";

    public int width = 0;
    public int height = 0;
    public boolean useCustomClose = false;

    /**
     * In reality, the isModal property should be constant to true
     */
    public boolean isModal = true;

    /**
     * Update the expand properties values with a JSON string
     * @param expandPropertiesJSONString the JSON string to parse to set the expand properties
     * @throws JSONException the JSON parsing error
     */
    public void updateFromJSON(@NonNull String expandPropertiesJSONString) throws JSONException {
        JSONObject jsonObject = new JSONObject(expandPropertiesJSONString);

        // Keys missing from the JSON keep their current value, so a partial update changes only
        // the keys it names. A numeric string such as "320" is accepted; a value that cannot be
        // read as a number keeps the current one.
        width = jsonObject.optInt(WIDTH_PROPERTY, width);
        height = jsonObject.optInt(HEIGHT_PROPERTY, height);
        useCustomClose = jsonObject.optBoolean(USE_CUSTOM_CLOSE_PROPERTY, useCustomClose);
        // isModal is reset to true on every update, whatever the JSON says, so an incoming
        // "isModal" key is ignored.
        isModal = true;
    }

    /**
     *
     * @return a JSON string representing the expand properties
     */
    @NonNull
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(WIDTH_PROPERTY, width);
            jsonObject.put(HEIGHT_PROPERTY, height);
            jsonObject.put(USE_CUSTOM_CLOSE_PROPERTY, useCustomClose);
            jsonObject.put(IS_MODAL_PROPERTY, isModal);
            return jsonObject.toString();
        } catch (JSONException je) {
            // The caller gets an empty string rather than an exception, so the result is not
            // always valid JSON.
            return "";
        }
    }
}
