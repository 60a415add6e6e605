/*
 * Holds the parsed data of one ad: its identity and format, the HTML or script to render, the
 * click and impression URLs, timing, price, reward, mediation candidates and, for a video ad, the
 * video read from its VAST. It is a plain mutable bean: the parser fills it through the setters,
 * and the getters hand back the stored objects themselves, so arrays and maps are shared, not
 * copied. The native and keyword bidding ads extend it.
 */
package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.headerbidding.SASBiddingAdPrice;

import java.util.HashMap;

/**
 * Data model of an ad, as read from the ad server response by the SASAdElementJSONParser.
 */
public class SASAdElement implements SASAdElementInfo {

    /**
     * -1 when the response gives no insertion id (the ad call callbacks then read the X-SMRT-I header).
     */
    private int insertionId = -1;

    /**
     * Starts as UNKNOWN and is replaced by the response's format, while SASNativeAdElement sets
     * NATIVE in its constructor.
     */
    @NonNull
    private SASFormatType formatType = SASFormatType.UNKNOWN;

    /**
     * Raw JSON values by key, as copied from extraParameters, or null when the response has none.
     */
    @Nullable
    private HashMap<String, Object> extraParameters;

    /**
     * The JSON text the ad was read from; for a mediation candidate, this is only that candidate's
     * JSON.
     */
    @Nullable
    private String adResponseString;

    @Nullable
    private SASBiddingAdPrice biddingAdPrice;

    /**
     * The candidate the ad is shown through. When it is set, SASNativeAdElement routes view
     * registration to its native content.
     */
    @Nullable
    private SASMediationAdElement selectedMediationAd;

    /**
     * Null when the response holds no mediation candidates.
     */
    @Nullable
    private SASMediationAdElement[] candidateMediationAds;

    @Nullable
    private String htmlContents;

    @Nullable
    private String scriptUrl;

    @Nullable
    private String clickUrl;

    /**
     * The ad's own URLs followed by those of its VAST, in that order, when the ad has a VAST.
     */
    @Nullable
    private String[] impressionUrls;

    /**
     * Set when the response carried a VAST, and its presence makes getCreativeType report a video
     * ad.
     */
    @Nullable
    private SASNativeVideoAdElement nativeVideoAdElement;

    /**
     * Time to live of the ad in ms.
     */
    private long timeToLive;

    /**
     * Display duration of the ad in ms, 0 or less for no automatic close.
     */
    private int adDuration;

    private boolean displayInterstitialViewOnCurrentActivity;

    @Nullable
    private SASReward reward;

    public SASAdElement() {
    }

    @Override
    public int getInsertionId() {
        return insertionId;
    }

    public void setInsertionId(int insertionId) {
        this.insertionId = insertionId;
    }

    @NonNull
    @Override
    public SASFormatType getFormatType() {
        return formatType;
    }

    public void setFormatType(@NonNull SASFormatType formatType) {
        this.formatType = formatType;
    }

    @Nullable
    @Override
    public HashMap<String, Object> getExtraParameters() {
        // Returns the stored map itself, which callers share with the ad.
        return extraParameters;
    }

    public void setExtraParameters(@Nullable HashMap<String, Object> extraParameters) {
        this.extraParameters = extraParameters;
    }

    @Nullable
    @Override
    public String getAdResponseString() {
        return adResponseString;
    }

    public void setAdResponseString(@Nullable String adResponseString) {
        this.adResponseString = adResponseString;
    }

    @Nullable
    @Override
    public SASBiddingAdPrice getBiddingAdPrice() {
        return biddingAdPrice;
    }

    public void setBiddingAdPrice(@Nullable SASBiddingAdPrice biddingAdPrice) {
        this.biddingAdPrice = biddingAdPrice;
    }

    @Nullable
    @Override
    public SASMediationAdElement getSelectedMediationAd() {
        return selectedMediationAd;
    }

    public void setSelectedMediationAd(@Nullable SASMediationAdElement selectedMediationAd) {
        this.selectedMediationAd = selectedMediationAd;
    }

    @Nullable
    public SASMediationAdElement[] getCandidateMediationAds() {
        return candidateMediationAds;
    }

    /**
     * Null means no candidates, and the parser never stores an empty array.
     */
    public void setCandidateMediationAds(@Nullable SASMediationAdElement[] candidateMediationAds) {
        this.candidateMediationAds = candidateMediationAds;
    }

    @Nullable
    public String getHtmlContents() {
        return htmlContents;
    }

    public void setHtmlContents(@Nullable String htmlContents) {
        this.htmlContents = htmlContents;
    }

    @Nullable
    public String getScriptUrl() {
        return scriptUrl;
    }

    public void setScriptUrl(@Nullable String scriptUrl) {
        this.scriptUrl = scriptUrl;
    }

    @Nullable
    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(@Nullable String clickUrl) {
        this.clickUrl = clickUrl;
    }

    @Nullable
    public String[] getImpressionUrls() {
        // Returns the stored array itself, so changes to it are seen by the ad.
        return impressionUrls;
    }

    public void setImpressionUrls(@Nullable String[] impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    /**
     * The video of a video ad (rewarded video), read from its VAST, or null for an HTML ad.
     */
    @Nullable
    public SASNativeVideoAdElement getNativeVideoAdElement() {
        return nativeVideoAdElement;
    }

    public void setNativeVideoAdElement(@Nullable SASNativeVideoAdElement nativeVideoAdElement) {
        this.nativeVideoAdElement = nativeVideoAdElement;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        // Expects ms, which the parser gets by multiplying the response's seconds by 1000.
        this.timeToLive = timeToLive;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(int adDuration) {
        this.adDuration = adDuration;
    }

    public boolean isDisplayInterstitialViewOnCurrentActivity() {
        return displayInterstitialViewOnCurrentActivity;
    }

    public void setDisplayInterstitialViewOnCurrentActivity(boolean displayInterstitialViewOnCurrentActivity) {
        this.displayInterstitialViewOnCurrentActivity = displayInterstitialViewOnCurrentActivity;
    }

    /**
     * The reward granted once a rewarded video ad has been watched, or null.
     */
    @Nullable
    public SASReward getReward() {
        return reward;
    }

    public void setReward(@Nullable SASReward reward) {
        this.reward = reward;
    }

    /**
     * A short description of the creative, for logs.
     */
    @NonNull
    protected String getCreativeType() {
        // Depends only on whether a VAST video was read, not on the format type.
        return nativeVideoAdElement != null ? "video ad" : "html ad";
    }
}
