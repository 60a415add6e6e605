package com.smartadserver.android.library.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.remotelogger.node.SCSLogNode;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.library.util.logging.SASLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the media (VPAID or VAST) information of an ad (object contains no information by default).
 * If the information are correct then the log node is stored in the {@link #jsonNode} otherwise the log node is discarded
 */
public class SASLogMediaNode extends SCSLogNode {

    @Nullable
    private JSONObject jsonNode;

    /**
     * Chosen media type enum.
     * <p>
     * Native means that the media is loaded directly in the ad view.
     * <p>
     * VPAID means the media is loaded in the ad player (VAST container).
     */
    public enum MediaType {
        /**
         * The int values are written under type and container, not the names: NATIVE is 0 and
         * VPAID is 1. Changing a value changes what existing logs mean.
         */
        NATIVE(0),
        VPAID(1);

        private int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Container type enum for a media: either none or VAST
     */
    public enum ContainerType {
        /**
         * NONE is written as 0 and VAST as 1.
         */
        NONE(0),
        VAST(1);

        private int value;

        ContainerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Constructor
     *
     * @param mediaType     the chosen media type
     * @param containerType the container type
     * @param mediaUrl      the media url
     * @param bitrate       the media bitrate
     * @param width         the media width
     * @param height        the media height
     * @param duration      the media duration
     * @param failingMedias the failing medias, if any
     * @param passbacks     the passbacks, if any
     */
    public SASLogMediaNode(@NonNull MediaType mediaType, @NonNull ContainerType containerType, @NonNull String mediaUrl,
                           long bitrate, long width, long height, long duration, @Nullable List<String> failingMedias,
                           @Nullable List<String> passbacks) {
        // create a Map from parameters => Map will be sorted by keys
        HashMap<String, Object> logObjectJSON = new HashMap<>();
        logObjectJSON.put("type", mediaType.getValue());
        logObjectJSON.put("container", containerType.getValue());
        logObjectJSON.put("url", mediaUrl);
        logObjectJSON.put("bitrate", bitrate);
        logObjectJSON.put("height", height);
        logObjectJSON.put("width", width);
        logObjectJSON.put("duration", duration);

        // only add non empty lists
        if (failingMedias != null && failingMedias.size() > 0) {
            JSONArray failingMediasJson = new JSONArray();
            for (String media : failingMedias) {
                failingMediasJson.put(media);
            }
            logObjectJSON.put("failingMedias", failingMediasJson);
        }
        if (passbacks != null && passbacks.size() > 0) {
            JSONArray passbacksJson = new JSONArray();
            for (String passback : passbacks) {
                passbacksJson.put(passback);
            }
            logObjectJSON.put("passbacks", passbacksJson);
        }

        // The seven scalar keys are always put, so a stored object holds at least seven entries. A
        // JSONException leaves jsonNode null and the node carries no data.
        try {
            // convert Map to JSON Object
            JSONObject jsonObject = SCSUtil.mapToSortedJSONObject(logObjectJSON);
            // only store a non empty object
            if (jsonObject.length() > 0) {
                jsonNode = jsonObject;
            }
        } catch (JSONException e) {
            // invalid object => node ignored = declare object to be null
            SASLog.getSharedInstance().logDebug("SASLogMediaNode", "Error while creating the SASLogMediaNode");
        }
    }

    /**
     * Gets the name of this node, i.e. "media" for {@link SASLogMediaNode}.
     */
    @Override
    @NonNull
    public String getName() {
        return "media";
    }

    /**
     * Get the json object of this node. Result is null in case of invalid or empty data
     */
    @Override
    @Nullable
    public JSONObject getJSONObject() {
        return jsonNode;
    }
}
