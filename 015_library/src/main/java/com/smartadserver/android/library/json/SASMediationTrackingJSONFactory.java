package com.smartadserver.android.library.json;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static class used to generate mediation tracking json.
 */
public class SASMediationTrackingJSONFactory {
    /**
     * Mediation tracking item public data structure class.
     */
    public static class MediationLogItem {
        int insertionId;
        long responseTime;
        @NonNull
        String status;
        int positionInWaterFall;
        @NonNull
        String SDKName;

        /**
         * Constructor.
         *
         * @param insertionId         insertion identifier
         * @param responseTime        time between now and mediation ad call
         * @param status              status (success, error, ...)
         * @param positionInWaterFall position in the mediation water fall
         * @param SDKName             name of the SDK used for mediation
         */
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
     * Factory method to generate mediation tracking json
     *
     * @param inventoryId           the inventory identifier
     * @param adCallDate            timestamp of the call for an ad
     * @param mediationLogItemList  the list of mediation log items
     * @param sasSDKVersion         the current SAS SDK version
     * @param sasNetworkId          the network identifier of the call
     * @return the generated json
     */
    @NonNull
    public static JSONObject createTrackingJSON(long inventoryId, @NonNull long adCallDate, @NonNull List<MediationLogItem> mediationLogItemList, int sasSDKVersion, int sasNetworkId){

        // The result is all-or-nothing: any JSONException drops this partly filled object, and an
        // empty one is returned instead.
        JSONObject finalJSON = new JSONObject();

        try {
            finalJSON.put("inventoryId", inventoryId);
            finalJSON.put("adCallDate", adCallDate);

            JSONArray mediationArray = new JSONArray();
            // An empty list gives "mediation": [], and items keep the list order. One item could
            // become
            // {"insertionId":12,"respTimeInMsecs":250,"status":"success","position":0,"sdk":{"name":"X"}}.
            for(MediationLogItem logItem : mediationLogItemList){
                JSONObject mediationJSON = new JSONObject();
                mediationJSON.put(INSERTION_ID_KEY, logItem.insertionId);
                mediationJSON.put(RESP_TIME_IN_MSECS_KEY, logItem.responseTime);
                // JSONObject.put with a null value removes the key, so a null status or SDK name
                // leaves that key out instead of failing.
                mediationJSON.put(STATUS_KEY, logItem.status);
                mediationJSON.put(POSITION_KEY, logItem.positionInWaterFall);
                // specific adapter name
                JSONObject sdkJSON = new JSONObject();
                sdkJSON.put(SDK_NAME_KEY, logItem.SDKName);
                mediationJSON.put(SDK_KEY, sdkJSON);
                mediationArray.put(mediationJSON);
            }
            finalJSON.put(MEDIATION_KEY, mediationArray);

            // Dynamic SAS info
            JSONObject sasJSON = new JSONObject();
            // The SAS block is added last, so a failure here still returns an empty object, never
            // one that lacks "sas".
            sasJSON.put(SAS_SDK_VERSION_KEY, sasSDKVersion);
            sasJSON.put("networkId", sasNetworkId);
            finalJSON.put(SAS_KEY, sasJSON);

        } catch (JSONException e){
            // An empty object signals failure, since a successful build always holds inventoryId,
            // adCallDate, mediation and sas.
            e.printStackTrace();
            // Invalid JSON, return an empty one.
            return new JSONObject();
        }

        return finalJSON;
    }
}
