package com.smartadserver.android.coresdk.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Abstract class which represents a node of a log, made of a name and an optional JSONObject.
 */
public abstract class SCSLogNode {
    /**
     * Get the name of the node.
     * @return NonNull String corresponding to the node name.
     */
    @NonNull
    public abstract String getName();

    /**
     * Get the corresponding JSONObject of the node, if any.
     * @return Nullable JSONObject of the node, containing all additional details about the node.
     */
    @Nullable
    public abstract JSONObject getJSONObject();

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Any subclass can equal any other if name and JSON text match.
        if (!(obj instanceof SCSLogNode)) {
            return false;
        }

        SCSLogNode that = (SCSLogNode) obj;
        // JSON objects are compared by their string representation
        return getName().equals(that.getName()) && (getJSONObject() != null
                ? that.getJSONObject() != null && getJSONObject().toString().equals(that.getJSONObject().toString())
                : that.getJSONObject() == null);
    }

    /**
     * Hash uses the same name and JSON string that equals compares, so equal nodes hash alike.
     */
    @Override
    public int hashCode() {
        JSONObject jsonObject = getJSONObject();
        return Arrays.hashCode(new Object[]{getName(), jsonObject != null ? jsonObject.toString() : null});
    }
}
