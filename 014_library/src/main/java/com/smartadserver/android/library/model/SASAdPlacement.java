package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * <p>
 * Data Model class used to identify the position in which an ad is be displayed in an application or a web site.
 */

public class SASAdPlacement {

    //------------------------------------------------------------------------------
    // Default constants
    //------------------------------------------------------------------------------

    /**
     * The placement to use to get test ads in mraid banners.
     */
    public static final SASAdPlacement MRAID_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808L, "663262", 15140, "", null, true);

    /**
     * The placement to use to get test ads in video read (non-360) banners.
     */
    public static final SASAdPlacement VIDEO_READ_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808L, "663530", 15140, "", null, true);

    /**
     * The placement to use to get test ads in video read 360 banners.
     */
    public static final SASAdPlacement VIDEO_READ_360_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808L, "977588", 15140, "", null, true);

    /**
     * The placement to use to get test parallax banners.
     */
    public static final SASAdPlacement PARALLAX_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808L, "663531", 15140, "", null, true);

    /**
     * The placement to use to get test ads in mraid interstitials.
     */
    public static final SASAdPlacement MRAID_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808L, "663264", 12167, "", null, true);

    /**
     * The placement to use to get test ads in video (non-360) interstitials.
     */
    public static final SASAdPlacement VIDEO_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808L, "977590", 12167, "", null, true);

    /**
     * The placement to use to get test ads in 360 videos.
     */
    public static final SASAdPlacement VIDEO_360_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808L, "977595", 12167, "", null, true);

    /**
     * The placement to use to get test rewarded videos.
     */
    public static final SASAdPlacement REWARDED_VIDEO_TEST_PLACEMENT = new SASAdPlacement(104808L, "795153", 12167, "rewardedvideo", null, true);

    /**
     * The placement to use to get test ads in native cover text ads.
     */
    public static final SASAdPlacement NATIVE_COVER_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808L, "977584", 15140, "", null, true);

    /**
     * The placement to use to get test ads in native cover icon text ads.
     */
    public static final SASAdPlacement NATIVE_ICON_COVER_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808L, "977585", 15140, "", null, true);

    /**
     * The placement to use to get test ads in native icon text ads.
     */
    public static final SASAdPlacement NATIVE_ICON_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808L, "720265", 15140, "", null, true);

    /**
     * The placement to use to get test ads in native text ads.
     */
    public static final SASAdPlacement NATIVE_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808L, "977587", 15140, "", null, true);

    /**
     * The placement to use to get test ads in video native ads.
     */
    public static final SASAdPlacement VIDEO_NATIVE_TEST_PLACEMENT = new SASAdPlacement(104808L, "692588", 15140, "", null, true);



    /**
     * All three in-app bidding placements share the site, page name and format. They differ only
     * in keyword targeting, which is enough to give each its own internal key, so none of them
     * equals another.
     */
    public static final SASAdPlacement INAPP_BIDDING_BANNER = new SASAdPlacement(104808L, "1160279", 85867L, "banner-inapp-bidding", null, true);
    public static final SASAdPlacement INAPP_BIDDING_INTERSTITIAL = new SASAdPlacement(104808L, "1160279", 85867L, "interstitial-inapp-bidding", null, true);
    public static final SASAdPlacement INAPP_BIDDING_REWARDED = new SASAdPlacement(104808L, "1160279", 85867L, "rewarded-inapp-bidding", null, true);


    //------------------------------------------------------------------------------
    // Private members
    //------------------------------------------------------------------------------

    private long siteId = -1;
    /**
     * Stays empty when a pageId constructor is used, so usesPageName() then returns false.
     */
    @NonNull
    private String pageName = "";
    /**
     * Stays -1 when a pageName constructor is used, and the key then carries -1 in the page id
     * segment.
     */
    private long pageId = -1;
    private long formatId = -1;
    @Nullable
    private final String keywordTargeting;
    @Nullable
    private final String supplyChainObjectString;
    /**
     * Always overwritten by both primary constructors, and every delegating constructor passes
     * true.
     */
    private boolean master = true;
    @NonNull
    private String internalKey = "";
    /**
     * Part of the internal key, so setting it changes equals() and hashCode().
     */
    @Nullable
    private Map<Object, Object> mediationExtraParameters;
    /**
     * Also enters the internal key once set through setContentUrl().
     */
    @Nullable
    private URL contentUrl = null;

    //------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------

    /**
     * Constructor for a SASAdPlacement using the legacy pageName parameter.
     * <p>
     * <b>Please note that this constructor is maintained for legacy purpose. Please use
     * {@link #SASAdPlacement(long, long, long, String)} if you know the associated pageId.</b>
     *
     * @param siteId                The site ID as given by your Smart AdServer account.
     * @param pageName              The name of the page as set up in your Smart AdServer account.
     * @param formatId              The format ID you want to get ad from. It MUST match the expected ad format for an ad unit.
     * @param keywordTargeting      One of more keywords separated by a "+".
     * @param supplyChainObjectString The stringified version of the SupplyChain object describing the sellers in the supply chain for an impression
     * @param master                Whether or not the following ads are coming from the master.
     */
    public SASAdPlacement(long siteId, @NonNull String pageName, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString, boolean master) {
        this.siteId = siteId;
        this.pageName = pageName;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
        this.supplyChainObjectString = supplyChainObjectString;
        // Must stay the last statement because the key reads every field assigned above. Mediation
        // parameters and content URL are still null here, so they add no segment.
        updateInternalKey();
    }

    /**
     * Constructor for a SASAdPlacement using the preferred pageId parameter.
     *
     * @param siteId                The site ID as given by your Smart AdServer account.
     * @param pageId              The id of the page as set up in your Smart AdServer account.
     * @param formatId              The format ID you want to get ad from. It MUST match the expected ad format for an ad unit.
     * @param keywordTargeting      One of more keywords separated by a "+".
     * @param supplyChainObjectString The stringified version of the SupplyChain object describing the sellers in the supply chain for an impression
     * @param master                Whether or not the following ads are coming from the master.
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString, boolean master) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
        this.supplyChainObjectString = supplyChainObjectString;
        // Same ordering rule as the pageName constructor. pageName is still "" here, so its
        // segment is empty, e.g. "1/5//2/null/master".
        updateInternalKey();
    }

    /**
     * Constructor for a SASAdPlacement using the preferred pageId parameter, as master.
     *
     * @param siteId                The site ID as given by your Smart AdServer account.
     * @param pageId              The id of the page as set up in your Smart AdServer account.
     * @param formatId              The format ID you want to get ads from. It MUST match the expected ad format for an ad unit.
     * @param keywordTargeting      One of more keywords separated by a "+".
     * @param supplyChainObjectString The stringified version of the SupplyChain object describing the sellers in the supply chain for an impression
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString) {
        // Delegates with master set to true.
        this(siteId, pageId, formatId, keywordTargeting, supplyChainObjectString, true);
    }

    /**
     * Constructor for a SASAdPlacement using the legacy pageName parameter, as master.
     * <p>
     * <b>Please note that this constructor is maintained for legacy purpose. Please use
     * {@link #SASAdPlacement(long, long, long, String, String)} if you know the associated pageId.</b>
     *
     * @param siteId                The site ID as given by your Smart AdServer account.
     * @param pageName              The name of the page as set up in your Smart AdServer account.
     * @param formatId              The format ID you want to get ads from. It MUST match the expected ad format for an ad unit.
     * @param keywordTargeting      One of more keywords separated by a "+".
     * @param supplyChainObjectString The stringified version of the SupplyChain object describing the sellers in the supply chain for an impression
     */
    public SASAdPlacement(long siteId, @NonNull String pageName, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString) {
        this(siteId, pageName, formatId, keywordTargeting, supplyChainObjectString, true);
    }

    /**
     * Constructor for a SASAdPlacement using the preferred pageId parameter, as master and without supplyChain.
     *
     * @param siteId                The site ID as given by your Smart AdServer account.
     * @param pageId              The id of the page as set up in your Smart AdServer account.
     * @param formatId              The format ID you want to get ads from. It MUST match the expected ad format for an ad unit.
     * @param keywordTargeting      One of more keywords separated by a "+".
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, @Nullable String keywordTargeting) {
        // A null supply chain adds no segment to the key. An empty string would add a trailing
        // "/", giving a different key.
        this(siteId, pageId, formatId, keywordTargeting, null, true);
    }

    /**
     * Constructor for a SASAdPlacement using the legacy pageName parameter, as master and without supplyChain.
     * <p>
     * <b>Please note that this constructor is maintained for legacy purpose. Please use
     * {@link #SASAdPlacement(long, long, long, String)} if you know the associated pageId.</b>
     *
     * @param siteId                The site ID as given by your Smart AdServer account.
     * @param pageName              The name of the page as set up in your Smart AdServer account.
     * @param formatId              The format ID you want to get ads from. It MUST match the expected ad format for an ad unit.
     * @param keywordTargeting      One of more keywords separated by a "+".
     */
    public SASAdPlacement(long siteId, @NonNull String pageName, long formatId, @Nullable String keywordTargeting) {
        this(siteId, pageName, formatId, keywordTargeting, null, true);
    }

    // ------------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------------

    /**
     * Update internal private key used for comparison between ad placements.
     */
    private void updateInternalKey() {
        // Key layout is site/page id/page name/format/keywords/master-or-slave, then the optional
        // supply chain, mediation map and content URL. For siteId 1, pageName "home", formatId 2,
        // null keywords and master true this gives "1/-1/home/2/null/master". A null keyword
        // string prints as "null", while "" leaves an empty segment, so those two placements are
        // not equal. The map is rendered with its toString() at the moment this runs.
        internalKey = siteId + "/" + pageId + "/" + pageName + "/" + formatId + "/" + this.keywordTargeting + "/" + (master ? "master" : "slave") + (supplyChainObjectString != null ? "/" + supplyChainObjectString : "") + (mediationExtraParameters != null? "/" + mediationExtraParameters.toString() : "") + (contentUrl != null? "/" + contentUrl.toString() : "");
    }

    /**
     * Get the keyword targeting.
     *
     * @return The keyword targeting here, as given to the constructor of this SASAdPlacement object.
     */
    @Nullable
    public String getKeywordTargeting() {
        return keywordTargeting;
    }


    /**
     * Get the site id.
     *
     * @return The site id, as given to the constructor of this SASAdPlacement object.
     */
    public long getSiteId() {
        return siteId;
    }



    /**
     * Get the master/slave status.
     *
     * @return True if this placement is considered as master, false otherwise.
     */
    public boolean isMaster() {
        return master;
    }

    /**
     * Get the page name.
     *
     * @return The page name, as given to the constructor of this SASAdPlacement object.
     */
    @NonNull
    public String getPageName() {
        return pageName;
    }

    /**
     * Checks if this {@link SASAdPlacement} uses {@link com.smartadserver.android.library.model.SASAdPlacement#pageName} or {@link com.smartadserver.android.library.model.SASAdPlacement#pageId}.
     *
     * @return True if {@link com.smartadserver.android.library.model.SASAdPlacement#pageName} is used, false if {@link com.smartadserver.android.library.model.SASAdPlacement#pageId} is used.
     */
    public boolean usesPageName() {
        // Only a non-empty name counts, so a pageName constructor given "" reports false.
        return pageName != null && !pageName.isEmpty();
    }

    /**
     * Get the page id.
     *
     * @return The page id, as given to the constructor of this SASAdPlacement object.
     */
    public long getPageId() {
        return pageId;
    }

    /**
     * Get the format id.
     *
     * @return The format id, as given to the constructor of this SASAdPlacement object.
     */
    public long getFormatId() {
        return formatId;
    }

    /**
     * Get the SupplyChain object
     *
     * @return The stringified version of SupplyChain object, as given to the constructor of this SASAdPlacement object.
     */
    @Nullable
    public String getSupplyChainObjectString() {
        return supplyChainObjectString;
    }

    /**
     * Sets the extra parameters that can be sent to mediation adapters.
     *
     * @param mediationExtraParameters As a map of keywords/values.
     */
    public void setMediationExtraParameters(@Nullable Map<Object, Object> mediationExtraParameters) {
        this.mediationExtraParameters = mediationExtraParameters;

        // Recompute the key because the map takes part in equality. Later changes to the same
        // map's contents are not reflected until this setter is called again. Calling it on a
        // placement already held as a hash key changes that placement's hash code.
        updateInternalKey();

    }

    /**
     * Gets the extra parameters that can be sent to mediation adapters
     *
     * @return A map of keywords/values.
     */
    @Nullable
    public Map<Object, Object> getMediationExtraParameters() {
        return mediationExtraParameters;
    }


    /**
     * Sets the content url of the page containing the ad placement.
     *
     * @param contentUrl The content url of the page containing the ad placement.
     */
    public void setContentUrl(@Nullable URL contentUrl) {
        this.contentUrl = contentUrl;

        // Same rule as for mediation parameters: the URL becomes part of the key, so equality and
        // hash code change with it.
        updateInternalKey();
    }


    /**
     * Get the content url of the page containing the ad placement.
     *
     * @return The content url of the page containing the ad placement.
     */
    @Nullable
    public URL getContentUrl() {
        return contentUrl;
    }

    //------------------------------------------------------------------------------
    // Overrides
    //------------------------------------------------------------------------------

    @Override
    @NonNull
    public String toString() {
        // Returns the comparison key itself, so its format is both the debug text and the equality
        // rule.
        return internalKey;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        // Null or any non-placement object gives false. Subclass instances are compared by key
        // too.
        if (obj instanceof SASAdPlacement) {
            SASAdPlacement otherPlacement = (SASAdPlacement) obj;
            equals = internalKey.equals(otherPlacement.internalKey);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Built from the same key as equals(), so equal placements always share a hash code.
        return internalKey.hashCode();
    }

}
