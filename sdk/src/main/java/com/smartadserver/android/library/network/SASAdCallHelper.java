/*
 * Turns an SASAdRequest into an OkHttp POST request. The JSON body is built from the remote
 * configuration, the placement, the request's own options, an optional third-party bidder, app and
 * SDK info, and the user's consent strings and ids. buildRequest reads the shared SASConfiguration
 * once and passes it to buildJSON, so the body and the query parameters come from the same
 * configuration object. buildJSON fills the object in a fixed order in which later keys overwrite
 * earlier ones, and putIdentity adds the privacy data last. The only state kept between calls is
 * the time of the last built request.
 */
package com.smartadserver.android.library.network;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSAppUtil;
import com.smartadserver.android.coresdk.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.coresdk.util.gppstring.SCSGppString;
import com.smartadserver.android.coresdk.util.identity.SCSIdentity;
import com.smartadserver.android.coresdk.util.tcfstring.SCSTcfString;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdRequest;
import com.smartadserver.android.library.model.sellerdefinedobject.SASSellerDefinedObject;
import com.smartadserver.android.library.thirdpartybidding.SASBidderAdapter;
import com.smartadserver.android.library.util.SASConfiguration;
import com.smartadserver.android.library.util.SASLibraryInfo;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ad call requests: a JSON POST to the "ac" path of the request's base URL, with the configuration's
 * additional GET parameters in the query string. Keeps the timestamp of the last ad call.
 */
public class SASAdCallHelper {

    /**
     * Appended as one more path segment after the path of the request's base URL.
     */
    private static final String AD_CALL_PATH = "ac";

    /**
     * The UTF-8 charset in this media type is the encoding RequestBody uses to turn the JSON
     * string into bytes.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    @NonNull
    private final Context context;

    /**
     * System time of the last ad call built, 0 before the first one.
     */
    private long lastCallTimestamp;

    public SASAdCallHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * @return the timestamp (System time) of the last ad call built by this helper
     */
    public long getLastCallTimestamp() {
        return lastCallTimestamp;
    }

    /**
     * Builds the HTTP request of an ad call.
     *
     * @param adRequest the parameters of the ad call
     * @return the request, and the JSON it sends
     */
    @NonNull
    public Pair<Request, String> buildRequest(@NonNull SASAdRequest adRequest) {
        SASConfiguration configuration = SASConfiguration.getSharedInstance();
        // The JSON is serialized before the URL is parsed. HttpUrl.get throws
        // IllegalArgumentException on an invalid base URL, so in that case no request is returned
        // and lastCallTimestamp keeps its previous value.
        String json = buildJSON(adRequest, configuration).toString();

        HttpUrl.Builder urlBuilder = HttpUrl.get(adRequest.getBaseUrl()).newBuilder().addPathSegment(AD_CALL_PATH);
        // OkHttp percent-encodes each configured GET key and value; a key that is already in the
        // base URL's query is added again, not replaced.
        for (Map.Entry<String, String> parameter : configuration.getAdCallAdditionalParametersGET().entrySet()) {
            urlBuilder.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .post(RequestBody.create(JSON_MEDIA_TYPE, json))
                .build();

        // Set only once the request is fully built, so it records the last call that was actually
        // prepared.
        lastCallTimestamp = System.currentTimeMillis();
        // The JSON string is returned next to the request so the caller has the exact body without
        // reading it back out of the RequestBody.
        return new Pair<>(request, json);
    }

    @NonNull
    private JSONObject buildJSON(@NonNull SASAdRequest adRequest, @NonNull SASConfiguration configuration) {
        JSONObject json = new JSONObject();
        try {
            // additional POST parameters of the (remote) configuration first, so that the call's own values win
            for (Map.Entry<String, Object> parameter : configuration.getAdCallAdditionalParametersPOST().entrySet()) {
                // JSONObject.wrap turns collections, maps and arrays into JSON arrays and objects,
                // so nested configuration values are sent as JSON structures.
                json.put(parameter.getKey(), JSONObject.wrap(parameter.getValue()));
            }

            SASAdPlacement placement = adRequest.getAdPlacement();
            // From here on, org.json's put with a null value removes the key. A null from the
            // placement therefore both omits the key and drops any configuration parameter of the
            // same name: for example, a null supply chain string sends no schain at all.
            json.put("siteid", placement.getSiteId());
            // Exactly one of pgname and pgid is sent, chosen by usesPageName().
            if (placement.usesPageName()) {
                json.put("pgname", placement.getPageName());
            } else {
                json.put("pgid", placement.getPageId());
            }
            json.put("fmtid", placement.getFormatId());
            // Sent as the single letter m for a master call and s otherwise.
            json.put("master", placement.isMaster() ? "m" : "s");
            json.put("tgt", placement.getKeywordTargeting());
            json.put("schain", placement.getSupplyChainObjectString());
            // Null or empty seller-defined lists come back as null, so sda and sdc are then left
            // out of the body.
            json.put("sda", sellerDefinedObjectsToJSON(placement.getSellerDefinedAudiences()));
            json.put("sdc", sellerDefinedObjectsToJSON(placement.getSellerDefinedContents()));
            if (placement.getContentUrl() != null) {
                json.put("contentUrl", placement.getContentUrl().toString());
            }
            Map<Object, Object> mediationExtraParameters = placement.getMediationExtraParameters();
            if (mediationExtraParameters != null) {
                JSONObject extras = new JSONObject();
                // Keys and values are both turned into strings. A key 5 with the value true gives
                // "5": "true", and a null value gives the string "null", not a JSON null.
                for (Map.Entry<Object, Object> entry : mediationExtraParameters.entrySet()) {
                    extras.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                json.put("mediationExtraParameters", extras);
            }

            if (adRequest.getExpectedFormatType() != null) {
                json.put("expectedFormatType", adRequest.getExpectedFormatType().getValue());
            }
            json.put("isRefresh", adRequest.isRefreshRequest());
            json.put("ext", adRequest.getExtraParameters());
            json.put("securedTransactionToken", adRequest.getSecuredTransactionToken());

            // in-app bidding: a price is asked for, in the given currency
            if (adRequest.isBidderManagerRequest()) {
                json.put("hb", true);
                json.put("hbcur", adRequest.getBidderManagerCurrency());
            }
            SASBidderAdapter bidderAdapter = adRequest.getBidderAdapter();
            if (bidderAdapter != null) {
                JSONObject bidder = new JSONObject();
                bidder.put("name", bidderAdapter.getAdapterName());
                // Sent as the enum constant's name, for example Price.
                bidder.put("competitionType", bidderAdapter.getCompetitionType().name());
                bidder.put("ssp", bidderAdapter.getWinningSSPName());
                bidder.put("creativeId", bidderAdapter.getWinningCreativeId());
                bidder.put("price", bidderAdapter.getPrice());
                bidder.put("currency", bidderAdapter.getCurrency());
                bidder.put("keyword", bidderAdapter.getKeyword());
                bidder.put("dealId", bidderAdapter.getDealId());
                json.put("bidder", bidder);
            }

            SCSAppUtil appUtil = SCSAppUtil.getSharedInstance(context);
            json.put("appName", appUtil.getAppName());
            json.put("bundleId", appUtil.getPackageName());
            json.put("appVersion", appUtil.getAppVersion());
            json.put("sdkVersion", SASLibraryInfo.getSharedInstance().getVersion());
            // Taken while the body is built, so it is a little earlier than the lastCallTimestamp
            // set afterwards in buildRequest.
            json.put("timestamp", System.currentTimeMillis());

            // Identity keys are put last, so they overwrite any configuration parameter of the
            // same name.
            putIdentity(json, configuration.getIdentity());
        } catch (JSONException e) {
            // put() only fails on non finite numbers, which none of these values is
        }
        return json;
    }

    /**
     * Adds the consent strings, and the ids only where the consent allows them.
     */
    private static void putIdentity(@NonNull JSONObject json, @NonNull SCSIdentity identity) throws JSONException {
        SCSTcfString tcfString = identity.getTcfString();
        if (tcfString != null) {
            // Each consent string is sent only when the identity has one; otherwise its key is
            // absent.
            json.put("gdpr_consent", tcfString.getTcfString());
        }
        SCSGppString gppString = identity.getGppString();
        if (gppString != null) {
            json.put("gpp", gppString.getGppString());
            // The GPP string and its section ids are always sent together.
            json.put("gpp_sid", gppString.getGppSidString());
        }
        SCSCcpaString ccpaString = identity.getCcpaString();
        if (ccpaString != null) {
            json.put("us_privacy", ccpaString.getCcpaString());
        }
        boolean trackingLimited = identity.isTrackingLimited();
        // lat is always present, as true or false, even when the ids are withheld.
        json.put("lat", trackingLimited);
        // For example, with canSendIDs true and tracking limited, only custid is sent. With
        // canSendIDs false, neither uid nor custid is sent, whatever lat says.
        if (identity.canSendIDs()) {
            if (!trackingLimited) {
                json.put("uid", identity.getAdvertisingId());
            }
            json.put("custid", identity.getCustomId());
        }
    }

    @Nullable
    private static JSONArray sellerDefinedObjectsToJSON(@Nullable List<? extends SASSellerDefinedObject> objects) {
        if (objects == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (SASSellerDefinedObject object : objects) {
            // Objects whose toJSONObject returns null are skipped instead of adding a JSON null to
            // the array.
            JSONObject objectJSON = object.toJSONObject();
            if (objectJSON != null) {
                array.put(objectJSON);
            }
        }
        // An array left empty, for example because every object gave null, is returned as null, so
        // the key is omitted rather than sent as [].
        return array.length() > 0 ? array : null;
    }
}
