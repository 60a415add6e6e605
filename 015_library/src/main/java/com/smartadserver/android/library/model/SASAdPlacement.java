package com.smartadserver.android.library.model;

import androidx.annotation.Nullable;

/**
 * This class encapsulates all data required to build an ad request.
 */
public class SASAdPlacement {

    //region Publicly available pre-defined placements for test/demo purpose
    public final static SASAdPlacement MRAID_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "663262", 15140, "");
    /**
     * These constants pass the page as a String, so they use the page-name constructors. pageId
     * stays -1 and usesPageName() returns true.
     */
    public final static SASAdPlacement VIDEO_READ_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "663530", 15140, "");
    public final static SASAdPlacement VIDEO_READ_360_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "977588", 15140, "");
    public final static SASAdPlacement PARALLAX_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "663531", 15140, "");
    public final static SASAdPlacement MRAID_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808, "663264", 12167, "");
    public final static SASAdPlacement VIDEO_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808, "977590", 12167, "");
    public final static SASAdPlacement VIDEO_360_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808, "977595", 12167, "");
    public final static SASAdPlacement REWARDED_VIDEO_TEST_PLACEMENT = new SASAdPlacement(104808, "795153", 12167, "rewardedvideo");
    public final static SASAdPlacement NATIVE_COVER_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "977584", 15140, "");
    public final static SASAdPlacement NATIVE_ICON_COVER_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "977585", 15140, "");
    public final static SASAdPlacement NATIVE_ICON_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "720265", 15140, "");
    public final static SASAdPlacement NATIVE_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "977587", 15140,"");
    public final static SASAdPlacement VIDEO_NATIVE_TEST_PLACEMENT = new SASAdPlacement(104808, "692588", 15140, "");

    /**
     * These three placements share site, page and format and differ only by keyword targeting.
     * Keyword targeting is part of internalKey, so they stay distinct as Map or Set keys.
     */
    public final static SASAdPlacement INAPP_BIDDING_BANNER = new SASAdPlacement(104808, "1160279", 85867, "banner-inapp-bidding");
    public final static SASAdPlacement INAPP_BIDDING_INTERSTITIAL = new SASAdPlacement(104808, "1160279", 85867, "interstitial-inapp-bidding");
    public final static SASAdPlacement INAPP_BIDDING_REWARDED = new SASAdPlacement(104808, "1160279", 85867, "rewarded-inapp-bidding");
    //endregion

    //region Constructors
    /**
     * Constructor of SASAdPlacement, using a page Id instead of a page name.
     * A page Id is a numeric identifier of a page as defined on the Smart server.
     *
     * @param siteId the site id
     * @param pageId the page id
     * @param formatId the format id
     * @param keywordTargeting the keywordTargeting
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, String keywordTargeting) {
        // The shorter constructors default to no supply chain object and master true.
        this(siteId, pageId, formatId, keywordTargeting, null, true);
    }

    /**
     * Constructor of SASAdPlacement, using a page Id instead of a page name.
     * A page Id is a numeric identifier of a page as defined on the Smart server.
     *
     * @param siteId the site id
     * @param pageId the page id
     * @param formatId the format id
     * @param keywordTargeting the keywordTargeting
     * @param supplyChainObjectString the supply chain object string
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, String keywordTargeting, @Nullable String supplyChainObjectString) {
        this(siteId, pageId, formatId, keywordTargeting, supplyChainObjectString, true);
    }

    /**
     * Constructor of SASAdPlacement, using a page Id instead of a page name.
     * A page Id is a numeric identifier of a page as defined on the Smart server.
     *
     * @param siteId the site id
     * @param pageId the page id
     * @param formatId the format id
     * @param keywordTargeting the keywordTargeting
     * @param supplyChainObjectString
     * @param master
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, String keywordTargeting, @Nullable String supplyChainObjectString, boolean master) {
        // The page-id constructors never assign pageName, so it keeps its "" default and
        // usesPageName() returns false.
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
        this.supplyChainObjectString = supplyChainObjectString;

        // This must run after every field is assigned, because equals, hashCode and toString read
        // only internalKey. No setters exist, so the key never goes stale.
        updateInternalKey();
    }

    /**
     * Constructor of SASAdPlacement, with a page name instead of a page id.
     * A page name is a string qualified identifier of a page as defined on the Smart server. It is usually of the form NETWORKNAME/SITENAME/PAGENAME/POSITIONNAME.
     *
     * @param siteId the site id
     * @param pageName the page name
     * @param formatId the format id
     * @param keywordTargeting the keywordTargeting
     */
    public SASAdPlacement(long siteId, String pageName, long formatId, String keywordTargeting) {
        this(siteId, pageName, formatId, keywordTargeting, null, true);
    }

    /**
     * Constructor of SASAdPlacement, with a page name instead of a page id.
     * A page name is a string qualified identifier of a page as defined on the Smart server. It is usually of the form NETWORKNAME/SITENAME/PAGENAME/POSITIONNAME.
     *
     * @param siteId the site id
     * @param pageName the page name
     * @param formatId the format id
     * @param keywordTargeting the keywordTargeting
     * @param supplyChainObjectString the supply chain object string
     */
    public SASAdPlacement(long siteId, String pageName, long formatId, String keywordTargeting, @Nullable String supplyChainObjectString) {
        this(siteId, pageName, formatId, keywordTargeting, supplyChainObjectString, true);
    }

    /**
     * Constructor of SASAdPlacement, with a page name instead of a page id.
     * A page name is a string qualified identifier of a page as defined on the Smart server. It is usually of the form NETWORKNAME/SITENAME/PAGENAME/POSITIONNAME.
     *
     * @param siteId the site id
     * @param pageName the page name
     * @param formatId the format id
     * @param keywordTargeting the keywordTargeting
     * @param supplyChainObjectString
     * @param master
     */
    public SASAdPlacement(long siteId, String pageName, long formatId, String keywordTargeting, @Nullable String supplyChainObjectString, boolean master) {
        // The page-name constructors never assign pageId, so it keeps -1. A null or empty pageName
        // makes usesPageName() return false even here.
        this.siteId = siteId;
        this.pageName = pageName;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
        this.supplyChainObjectString = supplyChainObjectString;

        updateInternalKey();
    }
    //endregion

    //region Getters
    /**
     * @return the keyword targeting of this SASAdPlacement
     */
    public String getKeywordTargeting() {
        return keywordTargeting;
    }

    /**
     * @return the site id of this SASAdPlacement
     */
    public long getSiteId() {
        return siteId;
    }

    /**
     * @return the page name of this SASAdPlacement ; empty string if page id is used instead.
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * @return the page id of this SASAdPlacement; -1 if page name is used instead.
     */
    public long getPageId() {
        return pageId;
    }

    /**
     * @return the format id of this SASAdPlacement
     */
    public long getFormatId() {
        return formatId;
    }

    /**
     * @return the supply chain object string of this SASAdPlacement.
     */
    @Nullable
    public String getSupplyChainObjectString() {
        return supplyChainObjectString;
    }


    /**
     * This is true unless the six-argument constructor was given false. The key renders it as
     * "master" or "slave".
     */
    public boolean isMaster() {
        return master;
    }

    /**
     * @return true if this SASAdPlacement contains a page name, false if it contains a page id.
     */
    public boolean usesPageName() {
        // The null check is needed because a page-name constructor may be passed null.
        return pageName != null && !pageName.isEmpty();
    }
    //endregion

    // Overrides to use SASAdPlacement in Map / Set data structures
    //region Object overrides
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SASAdPlacement) {
            SASAdPlacement otherPlacement = (SASAdPlacement)obj;
            // Equality compares only the built key. Placements built from equal field values are
            // equal even when one used a page id and the other a page name with different text.
            return internalKey.equals(otherPlacement.internalKey);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return internalKey.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return internalKey;
    }
    //endregion

    // region Private
    private void updateInternalKey() {
        // For MRAID_BANNER_TEST_PLACEMENT this gives "104808/-1/663262/15140//master/". A null
        // supply chain object and an empty one produce the same key. A null pageName or
        // keywordTargeting becomes "null" through string concatenation.
        internalKey = siteId + "/" + pageId + "/" + pageName + "/" + formatId + "/" + keywordTargeting + "/" + (master ? "master" : "slave") + "/" + (supplyChainObjectString != null ? supplyChainObjectString : "");
    }
    //endregion


    //region Members
    private long siteId = -1;
    /**
     * "" and -1 mark whichever of page name or page id is not in use.
     */
    private String pageName = "";
    private long pageId = -1;

    private long formatId = -1;
    private String keywordTargeting = "";
    private String internalKey;
    @Nullable
    private String supplyChainObjectString = null;
    private boolean master = true;
    //endregion

}
