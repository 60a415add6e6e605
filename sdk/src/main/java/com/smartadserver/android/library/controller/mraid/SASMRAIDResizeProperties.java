package com.smartadserver.android.library.controller.mraid;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO that stores the properties of the "resize" MRAID 2.0 functionality.
 */
public class SASMRAIDResizeProperties {

    //JSON property names
    public static final String WIDTH_PROPERTY = "width";
    public static final String HEIGHT_PROPERTY = "height";
    public static final String CUSTOM_CLOSE_POSITION_PROPERTY = "customClosePosition";
    public static final String OFFSET_X_PROPERTY = "offsetX";
    public static final String OFFSET_Y_PROPERTY = "offsetY";
    public static final String ALLOW_OFFSCREEN_PROPERTY = "allowOffscreen";

    //customClosePosition properties:
    public static final String TOP_RIGHT = "top-right";
    public static final String TOP_LEFT = "top-left";
    public static final String BOTTOM_RIGHT = "bottom-right";
    public static final String BOTTOM_LEFT = "bottom-left";
    public static final String TOP_CENTER = "top-center";
    public static final String CENTER = "center";
    public static final String BOTTOM_CENTER = "bottom-center";
    public static final String NONE = "none";

    /**
     * Width and height stay at -1 until a JSON update supplies them, so -1 can be told apart from
     * a real size of 0.
     */
    public int width = -1;
    public int height = -1;

    @NonNull
    public String customClosePosition = TOP_RIGHT;

    public int offsetX = 0;
    public int offsetY = 0;

    public boolean allowOffscreen = true;

    /**
     * Update the resize properties values with a JSON string
     * @param resizePropertiesJSONString the JSON string to parse to set the resize properties
     * @throws JSONException the JSON parsing error
     */
    public void updateFromJSON(@NonNull String resizePropertiesJSONString) throws JSONException {
        JSONObject jsonObject = new JSONObject(resizePropertiesJSONString);

        // Keys missing from the JSON keep their current value, so a partial update leaves the
        // other properties untouched.
        width = jsonObject.optInt(WIDTH_PROPERTY, width);
        height = jsonObject.optInt(HEIGHT_PROPERTY, height);
        // The value is not checked against the position constants; an unknown string is stored and
        // later maps to index 1 in getCustomClosePositionAsInt.
        customClosePosition = jsonObject.optString(CUSTOM_CLOSE_POSITION_PROPERTY, customClosePosition);
        offsetX = jsonObject.optInt(OFFSET_X_PROPERTY, offsetX);
        offsetY = jsonObject.optInt(OFFSET_Y_PROPERTY, offsetY);
        allowOffscreen = jsonObject.optBoolean(ALLOW_OFFSCREEN_PROPERTY, allowOffscreen);
    }

    /**
     * @return a JSON string representing the resize properties
     */
    @NonNull
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(WIDTH_PROPERTY, width);
            jsonObject.put(HEIGHT_PROPERTY, height);
            jsonObject.put(CUSTOM_CLOSE_POSITION_PROPERTY, customClosePosition);
            jsonObject.put(OFFSET_X_PROPERTY, offsetX);
            jsonObject.put(OFFSET_Y_PROPERTY, offsetY);
            jsonObject.put(ALLOW_OFFSCREEN_PROPERTY, allowOffscreen);
            return jsonObject.toString();
        } catch (JSONException je) {
            // The caller gets an empty string instead of an exception, so the result may not parse
            // as JSON.
            return "";
        }
    }

    /**
     * Get the custom close button position index according to a JavaScript position string
     * @return a position index as an int (top-right by default)
     */
    public int getCustomClosePositionAsInt() {
        // Indices: top-left 0, top-right 1, bottom-left 2, bottom-right 3, top-center 4,
        // bottom-center 5, center 6. Any code reading this int must use the same numbering.
        // Top-right and any unrecognized string both give 1.
        int position = 1;
        if(TOP_LEFT.equals(customClosePosition)) {
            position = 0;
        }
        else if(TOP_CENTER.equals(customClosePosition)) {
            position = 4;
        }
        else if(BOTTOM_LEFT.equals(customClosePosition)) {
            position = 2;
        }
        else if(BOTTOM_CENTER.equals(customClosePosition)) {
            position = 5;
        }
        else if(BOTTOM_RIGHT.equals(customClosePosition)) {
            position = 3;
        }
        else if(CENTER.equals(customClosePosition)) {
            position = 6;
        }
            //NONE is treated like CENTER.
        else if(NONE.equals(customClosePosition)) {
            position = 6;
        }
        return position;
    }
}
