/*
 * Turns the JSON answer of an ad call into a SASAdElement, a SASKeywordBiddingAdElement or a
 * SASNativeAdElement. Both public entry points first turn the time left into an expiry date, then
 * fill the common fields through readAdElement and check the format against what the caller
 * expects. Last, they parse any VAST through the core SDK's VAST parser with whatever time
 * remains. Mediation candidates are read into SASMediationAdElement objects, and their presence
 * turns off the format check because each candidate has its own format. Bad JSON, a wrong format,
 * a late answer and an unusable VAST each end in an exception rather than a partial ad.
 */
package com.smartadserver.android.library.json;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSTimeUtil;
import com.smartadserver.android.coresdk.vast.SCSVastAd;
import com.smartadserver.android.coresdk.vast.SCSVastCompanionAdCreative;
import com.smartadserver.android.coresdk.vast.SCSVastLinearCreative;
import com.smartadserver.android.coresdk.vast.SCSVastManager;
import com.smartadserver.android.coresdk.vast.SCSVastMediaFile;
import com.smartadserver.android.coresdk.vast.SCSVastParsingException;
import com.smartadserver.android.coresdk.vast.SCSVastTimeoutException;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdPrice;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASKeywordBiddingAdElement;
import com.smartadserver.android.library.model.SASMediationAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.model.SASReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answer of an ad call into an ad model.
 * <p>
 * Keys read: insertionId, format (a {@link SASFormatType} value), html, scriptUrl, clickUrl, impressionUrls,
 * ttl and adDuration (seconds), displayOnCurrentActivity, extraParameters (kept as given), price {cpm, currency},
 * reward {currency, amount}, keywordBidding {bidderName} (a keyword bidding win, read as a SASKeywordBiddingAdElement),
 * vast (the VAST XML of a video ad), mediation (an array of candidates: sdkName, adapterClassName, format,
 * insertionId, placementConfig, impressionUrl, clickCountUrl, width, height) and, for native ads, inventoryId,
 * networkId, adCallDate and native {title, subtitle, body, iconUrl, coverImageUrl, callToAction, privacyUrl,
 * clickCountUrl, noAdUrl, vast}.
 */
public class SASAdElementJSONParser {

    /**
     * The class cannot be instantiated, so all parsing goes through the static methods.
     */
    private SASAdElementJSONParser() {
    }

    /**
     * Reads an ad of the expected format.
     *
     * @param json               the ad call answer
     * @param timeout            time left (ms) before the ad call expires
     * @param remoteLoggerManager the remote logger of the ad call
     * @param expectedFormatType the format the placement expects
     */
    @NonNull
    public static SASAdElement adFromJsonString(@NonNull String json, long timeout, @NonNull SASRemoteLoggerManager remoteLoggerManager,
                                                @Nullable SASFormatType expectedFormatType)
            throws SASAdTimeoutException, JSONException, SASInvalidFormatTypeException, SASVASTParsingException {
        // Same as the full overload with isBiddingResponse false, so the format check applies.
        return adFromJsonString(json, timeout, false, remoteLoggerManager, expectedFormatType);
    }

    /**
     * Reads an ad.
     *
     * @param json                the ad call answer
     * @param timeout             time left (ms) before the ad call expires
     * @param isBiddingResponse   true for the answer of an in-app bidding call, whose format is checked by the bidding
     *                            manager itself
     * @param remoteLoggerManager the remote logger of the ad call
     * @param expectedFormatType  the format the placement expects
     */
    @NonNull
    public static SASAdElement adFromJsonString(@NonNull String json, long timeout, boolean isBiddingResponse,
                                                @NonNull SASRemoteLoggerManager remoteLoggerManager, @Nullable SASFormatType expectedFormatType)
            throws SASAdTimeoutException, JSONException, SASInvalidFormatTypeException, SASVASTParsingException {
        // The expiry is computed before any parsing, so a timeout of 0 or less fails at once. For
        // example, a timeout of 2000 ms taken at time T gives an expiry of T + 2000, the limit
        // that readVast later measures against.
        long expiry = checkedExpiry(timeout);
        JSONObject root = new JSONObject(json);
        // a keyword bidding win: the third party bidder renders the ad
        JSONObject keywordBidding = root.optJSONObject("keywordBidding");
        // The keyword bidding object is handed to the SASKeywordBiddingAdElement constructor, and
        // either way readAdElement fills the common fields next.
        SASAdElement adElement = keywordBidding != null ? new SASKeywordBiddingAdElement(keywordBidding) : new SASAdElement();
        readAdElement(root, json, adElement);

        // The format is checked only for a direct ad: bidding answers, calls with no expected
        // format and answers with mediation candidates all skip the check. It runs before the VAST
        // is parsed, so a mismatch fails without the VAST work.
        if (!isBiddingResponse && expectedFormatType != null && adElement.getCandidateMediationAds() == null
                && adElement.getFormatType() != expectedFormatType) {
            throw new SASInvalidFormatTypeException("The ad received has a " + adElement.getFormatType() + " format whereas "
                    + expectedFormatType + " is expected by the placement. Please check that your placement is correct.");
        }

        // An absent or empty vast key means an HTML ad, and only a non-empty one is parsed into
        // the video part.
        String vast = root.optString("vast", "");
        if (vast.length() > 0) {
            readVast(vast, expiry, remoteLoggerManager, adElement);
        }
        return adElement;
    }

    /**
     * Reads a native ad.
     *
     * @param context             the context that the native ad uses to call its pixels
     * @param json                the ad call answer
     * @param timeout             time left (ms) before the ad call expires
     * @param remoteLoggerManager the remote logger of the ad call
     */
    @NonNull
    public static SASNativeAdElement nativeAdFromJsonString(@NonNull Context context, @NonNull String json, long timeout,
                                                            @Nullable SASRemoteLoggerManager remoteLoggerManager)
            throws SASAdTimeoutException, JSONException, SASVASTParsingException, SASInvalidFormatTypeException {
        // As in adFromJsonString, the expiry is fixed before parsing, so the VAST below gets only
        // the time still left.
        long expiry = checkedExpiry(timeout);
        JSONObject root = new JSONObject(json);
        SASNativeAdElement nativeAdElement = new SASNativeAdElement(context);
        // readAdElement overwrites the NATIVE format set by the SASNativeAdElement constructor
        // with the response's format, which is UNKNOWN when the key is absent. So an answer
        // without a format fails the check below unless it has mediation candidates.
        readAdElement(root, json, nativeAdElement);
        if (nativeAdElement.getCandidateMediationAds() == null && nativeAdElement.getFormatType() != SASFormatType.NATIVE) {
            throw new SASInvalidFormatTypeException("The ad received has a " + nativeAdElement.getFormatType()
                    + " format whereas a NATIVE ad is expected. Please check that your placement is correct.");
        }
        // optLong and optInt give 0 when inventoryId or networkId is absent, and adCallDate falls
        // back to the current time in ms.
        nativeAdElement.setInventoryId(root.optLong("inventoryId"));
        nativeAdElement.setNetworkId(root.optInt("networkId"));
        nativeAdElement.setAdCallDate(root.optLong("adCallDate", System.currentTimeMillis()));

        JSONObject nativeJSON = root.optJSONObject("native");
        // a native answer holds the native fields, or only mediation candidates
        if (nativeJSON == null && nativeAdElement.getCandidateMediationAds() == null) {
            throw new JSONException("No native ad fields in the ad response");
        }
        if (nativeJSON != null) {
            nativeAdElement.setTitle(optString(nativeJSON, "title"));
            nativeAdElement.setSubtitle(optString(nativeJSON, "subtitle"));
            nativeAdElement.setBody(optString(nativeJSON, "body"));
            nativeAdElement.setIconUrl(optString(nativeJSON, "iconUrl"));
            nativeAdElement.setCoverImageUrl(optString(nativeJSON, "coverImageUrl"));
            nativeAdElement.setCallToAction(optString(nativeJSON, "callToAction"));
            nativeAdElement.setPrivacyUrl(optString(nativeJSON, "privacyUrl"));
            nativeAdElement.setClickCountUrl(optString(nativeJSON, "clickCountUrl"));
            nativeAdElement.setNoAdUrl(optString(nativeJSON, "noAdUrl"));
            // A native ad may carry its own VAST inside the native object. It is parsed against
            // the same expiry and attached as the video of the native ad.
            String vast = nativeJSON.optString("vast", "");
            if (vast.length() > 0) {
                readVast(vast, expiry, remoteLoggerManager, nativeAdElement);
            }
        } else {
            // With only mediation candidates, the no-ad pixel URL is read from the root object
            // instead of the native object.
            nativeAdElement.setNoAdUrl(optString(root, "noAdUrl"));
        }
        return nativeAdElement;
    }

    /**
     * @return the expiry date of the ad call, from the time left
     * @throws SASAdTimeoutException when no time is left
     */
    private static long checkedExpiry(long timeout) throws SASAdTimeoutException {
        // A timeout of zero counts as expired, not as no limit.
        if (timeout <= 0) {
            throw new SASAdTimeoutException("Ad response received after the ad call timeout");
        }
        return System.currentTimeMillis() + timeout;
    }

    /**
     * Reads the fields common to all ads.
     */
    private static void readAdElement(@NonNull JSONObject root, @NonNull String json, @NonNull SASAdElement adElement) throws JSONException {
        adElement.setAdResponseString(json);
        // Uses -1 when the key is absent, the same default that the SASAdElement field starts
        // with.
        adElement.setInsertionId(root.optInt("insertionId", -1));
        // The format is an int key mapped through SASFormatType.valueOf, and when the key is
        // absent, UNKNOWN's own value is used.
        adElement.setFormatType(SASFormatType.valueOf(root.optInt("format", SASFormatType.UNKNOWN.getValue())));
        adElement.setHtmlContents(optString(root, "html"));
        adElement.setScriptUrl(optString(root, "scriptUrl"));
        adElement.setClickUrl(optString(root, "clickUrl"));
        JSONArray impressionUrls = root.optJSONArray("impressionUrls");
        if (impressionUrls != null) {
            // The array is copied into a String[] entry by entry with getString, so the impression
            // URLs keep the response order.
            String[] urls = new String[impressionUrls.length()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = impressionUrls.getString(i);
            }
            adElement.setImpressionUrls(urls);
        }
        // ttl and adDuration come in seconds and are stored in ms, so a ttl of 300 gives 300000;
        // absent keys give 0.
        adElement.setTimeToLive(root.optLong("ttl") * 1000);
        adElement.setAdDuration(root.optInt("adDuration") * 1000);
        adElement.setDisplayInterstitialViewOnCurrentActivity(root.optBoolean("displayOnCurrentActivity"));

        // Values are copied as the JSON values themselves (strings, numbers, nested JSONObjects),
        // not turned into Java maps or lists.
        JSONObject extraParameters = root.optJSONObject("extraParameters");
        if (extraParameters != null) {
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = extraParameters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, extraParameters.get(key));
            }
            adElement.setExtraParameters(map);
        }

        JSONObject price = root.optJSONObject("price");
        if (price != null) {
            // A missing cpm or currency throws JSONException from getDouble or getString. An
            // IllegalArgumentException from SASBiddingAdPrice is rethrown as JSONException, so a
            // bad price fails the whole parse with one exception type.
            try {
                adElement.setBiddingAdPrice(new SASBiddingAdPrice(price.getDouble("cpm"), price.getString("currency")));
            } catch (IllegalArgumentException e) {
                throw new JSONException("Invalid price: " + e.getMessage());
            }
        }

        JSONObject reward = root.optJSONObject("reward");
        if (reward != null) {
            // Once a reward object exists, both currency and amount are required, and either one
            // missing throws JSONException.
            adElement.setReward(new SASReward(reward.getString("currency"), reward.getDouble("amount")));
        }

        JSONArray mediation = root.optJSONArray("mediation");
        // An empty mediation array is treated like no array: the candidates stay null, so the
        // format checks still apply.
        if (mediation != null && mediation.length() > 0) {
            SASMediationAdElement[] candidates = new SASMediationAdElement[mediation.length()];
            for (int i = 0; i < candidates.length; i++) {
                // Candidates keep the response order, and one candidate without adapterClassName
                // throws and fails the whole ad.
                candidates[i] = mediationAdFromJSON(mediation.getJSONObject(i));
            }
            adElement.setCandidateMediationAds(candidates);
        }
    }

    @NonNull
    private static SASMediationAdElement mediationAdFromJSON(@NonNull JSONObject candidate) throws JSONException {
        // Only adapterClassName is required. The other keys fall back to empty, -1, UNKNOWN, null
        // or AD_SIZE_NOT_DEFINED.
        SASMediationAdElement mediationAd = new SASMediationAdElement();
        mediationAd.setMediationSDKName(candidate.optString("sdkName", ""));
        mediationAd.setMediationAdapterClassName(candidate.getString("adapterClassName"));
        mediationAd.setFormatType(SASFormatType.valueOf(candidate.optInt("format", SASFormatType.UNKNOWN.getValue())));
        mediationAd.setInsertionId(candidate.optInt("insertionId", -1));
        mediationAd.setImpressionUrl(optString(candidate, "impressionUrl"));
        mediationAd.setClickCountUrl(optString(candidate, "clickCountUrl"));
        mediationAd.setWidth(candidate.optInt("width", SASMediationAdElement.AD_SIZE_NOT_DEFINED));
        mediationAd.setHeight(candidate.optInt("height", SASMediationAdElement.AD_SIZE_NOT_DEFINED));
        // The candidate keeps its own JSON as its response string, not the whole response.
        mediationAd.setAdResponseString(candidate.toString());
        // The placement config map is always set, and it is empty when the key is absent; each
        // value goes through getString.
        HashMap<String, String> placementConfig = new HashMap<>();
        JSONObject placementConfigJSON = candidate.optJSONObject("placementConfig");
        if (placementConfigJSON != null) {
            Iterator<String> keys = placementConfigJSON.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                placementConfig.put(key, placementConfigJSON.getString(key));
            }
        }
        mediationAd.setPlacementConfigHashMap(placementConfig);
        return mediationAd;
    }

    /**
     * @return the string value of the key, or null when it is absent or empty
     */
    @Nullable
    private static String optString(@NonNull JSONObject json, @NonNull String key) {
        // Absent keys and empty strings both become null, so callers test one case. For example,
        // "html": "" gives a null htmlContents.
        String value = json.optString(key, "");
        return value.length() > 0 ? value : null;
    }

    /**
     * Reads the video of a VAST into the ad, through the core's VAST parser: the media file to play, its tracking and viewability events and
     * clicks, and the HTML companion as end card.
     */
    private static void readVast(@NonNull String vast, long expiry, @Nullable SASRemoteLoggerManager remoteLoggerManager, @NonNull SASAdElement adElement)
            throws SASVASTParsingException, SASAdTimeoutException {
        SCSVastAd vastAd;
        try {
            // Gives the VAST parser only the time still left: with an expiry of T + 2000 and 500
            // ms spent so far, it gets 1500 ms. Core exceptions are mapped to the SDK's own
            // timeout and VAST exceptions.
            vastAd = SCSVastManager.parseVast(vast, expiry - System.currentTimeMillis(), remoteLoggerManager);
        } catch (SCSVastTimeoutException e) {
            throw new SASAdTimeoutException("VAST parsing timeout", e);
        } catch (SCSVastParsingException e) {
            throw new SASVASTParsingException("Invalid VAST: " + e.getMessage(), e);
        }
        // Only the first linear creative is used. A VAST with no linear creative, or whose first
        // creative has no suitable media file, throws.
        SCSVastMediaFile mediaFile = vastAd.getLinearCreatives().isEmpty() ? null : vastAd.getLinearCreatives().get(0).getMostSuitableMediaFile();
        if (mediaFile == null) {
            throw new SASVASTParsingException("No playable media file in the VAST");
        }
        SCSVastLinearCreative linear = vastAd.getLinearCreatives().get(0);
        SASNativeVideoAdElement video = new SASNativeVideoAdElement();
        video.setVideoUrl(mediaFile.getUrl());
        // The duration is parsed only when the creative gives one; otherwise the video duration is
        // left unset.
        if (linear.getDuration() != null) {
            video.setVideoDuration(SCSTimeUtil.parseDurationTimeOffset(linear.getDuration()));
        }
        video.setClickThroughUrl(linear.getClickThroughUrl());
        video.setClickTrackingUrls(linear.getClickTrackingUrlList());
        video.setTrackingEvents(linear.getTrackingEventList());
        video.setViewabilityEvents(vastAd.getViewabilityEvents());
        // The first companion with an HTML resource URL becomes the end card, and later companions
        // are not read.
        for (SCSVastCompanionAdCreative companion : vastAd.getCompanionCreatives()) {
            if (companion.getHTMLResourceUrl() != null) {
                video.setEndCardHtml(companion.getHTMLResourceUrl());
                break;
            }
        }
        adElement.setNativeVideoAdElement(video);

        // the VAST impressions are the ad's impressions
        ArrayList<String> impressionUrls = new ArrayList<>(vastAd.getImpressionUrlList());
        // The ad's own impression URLs go first, then the VAST ones, so own [a] and VAST [v1, v2]
        // give [a, v1, v2]. With no own URLs, the list holds only the VAST ones.
        if (adElement.getImpressionUrls() != null) {
            impressionUrls.addAll(0, Arrays.asList(adElement.getImpressionUrls()));
        }
        adElement.setImpressionUrls(impressionUrls.toArray(new String[0]));
    }
}
