/*
 * Builds the tracking payload for one ad call as a JSONObject. The top level holds inventoryId and
 * adCallDate, a "mediation" array with one entry per MediationLogItem, and a "sas" object with the
 * SDK version and networkId. createTrackingJSON reads the items' package-visible fields directly.
 * Any JSONException makes it return an empty object instead, so the result is never null.
 */
package com.smartadserver.android.library.json;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory to create a JSON object representing SAS and mediation tracking data
 */
public class SASMediationTrackingJSONFactory {

    /**
     * One waterfall attempt as it will be logged. createTrackingJSON reads these fields directly,
     * without getters.
     */
    public static class MediationLogItem {
        int insertionId;
        long responseTime;
        @NonNull String status;
        int positionInWaterFall;
        @NonNull String SDKName;

        public MediationLogItem(int insertionId, long responseTime, @NonNull String status, int positionInWaterFall, @NonNull String SDKName) {
            this.insertionId = insertionId;
            this.responseTime = responseTime;
            this.status = status;
            this.positionInWaterFall = positionInWaterFall;
            this.SDKName = SDKName;
        }
    }

    private static String MEDIATION_KEY = "mediation";

    private static String INSERTION_ID_KEY = "insertionId";
    private static String RESP_TIME_IN_MSECS_KEY = "respTimeInMsecs";
    private static String STATUS_KEY = "status";

    private static String POSITION_KEY = "position";

    private static String SDK_KEY = "sdk";
    private static String SDK_NAME_KEY = "name";

    private static String SAS_KEY = "sas";
    private static String SAS_SDK_VERSION_KEY = "sdkversion";


    /**
     * Returns an object shaped like {"inventoryId":…, "adCallDate":…, "mediation":[…],
     * "sas":{"sdkversion":…, "networkId":…}}. An empty list still writes "mediation" as an empty
     * array.
     */
    @NonNull
    public static JSONObject createTrackingJSON(long inventoryId, long adCallDate, @NonNull List<MediationLogItem> mediationLogItemList, int sasSdkVersion, int networkId) {
        JSONObject finalJSON = new JSONObject();
        try {
            finalJSON.put("inventoryId", inventoryId);
            finalJSON.put("adCallDate", adCallDate);

            JSONArray mediationArray = new JSONArray();
            // Array entries keep the list's iteration order, so waterfall order is preserved in
            // the output.
            for (MediationLogItem logItem : mediationLogItemList) {
                JSONObject mediationJSON = new JSONObject();
                mediationJSON.put(INSERTION_ID_KEY, logItem.insertionId);
                mediationJSON.put(RESP_TIME_IN_MSECS_KEY, logItem.responseTime);
                mediationJSON.put(STATUS_KEY, logItem.status);
                mediationJSON.put(POSITION_KEY, logItem.positionInWaterFall);
                // The SDK name is nested in its own object under "sdk" instead of being written as
                // a flat field of the entry.
                JSONObject sdkJSON = new JSONObject();
                sdkJSON.put(SDK_NAME_KEY, logItem.SDKName);
                mediationJSON.put(SDK_KEY, sdkJSON);
                mediationArray.put(mediationJSON);
            }

            finalJSON.put(MEDIATION_KEY, mediationArray);

            JSONObject sasJSON = new JSONObject();
            sasJSON.put(SAS_SDK_VERSION_KEY, sasSdkVersion);
            sasJSON.put("networkId", networkId);
            finalJSON.put(SAS_KEY, sasJSON);
            
        } catch (JSONException e) {
            e.printStackTrace();
            // The partly filled object is discarded, so callers get either the complete payload or
            // an empty object.
            finalJSON = new JSONObject();
        }
        return finalJSON;
    }
}
