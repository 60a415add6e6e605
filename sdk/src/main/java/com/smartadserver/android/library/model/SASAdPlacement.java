package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.model.sellerdefinedobject.SASSellerDefinedAudience;
import com.smartadserver.android.library.model.sellerdefinedobject.SASSellerDefinedContent;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Defines an ad placement.<br>
 * An ad placement is defined by a master/slave status, a site id, a page name or page id, a format id and a keyword chain (used for ad targeting).<br>
 * A master/slave status of true means the placement is master. On a given page, you can only have one master placement and several slave ones.<br>
 * See your documentation for more details about placements.<br>
 * There are two types of placement : static / light static and dynamic / heavy dynamic ones.<br>
 * <ul>
 * <li>Light static placements are defined only by a site id, a page name, a format id, a keyword chain and possibly by a SupplyChainObject.</li>
 * <li>Heavy dynamic placements are defined by a site id, a page id, a format id and a keyword chain.</li>
 * </ul>
 */
public class SASAdPlacement {

	/**
	 * Standard SAS test placement for mraid banner.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement MRAID_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "663262", 15140, "", null, true);

	/**
	 * Standard SAS test placement for read video banner.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement VIDEO_READ_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "663530", 15140, "", null, true);

	/**
	 * Standard SAS test placement for read 360 video banner.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement VIDEO_READ_360_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "977588", 15140, "", null, true);

	/**
	 * Standard SAS test placement for parallax effect banner.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
	public static final SASAdPlacement PARALLAX_BANNER_TEST_PLACEMENT = new SASAdPlacement(104808, "663531", 15140, "", null, true);

	/**
	 * Standard SAS test placement for mraid interstitial.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
	public static final SASAdPlacement MRAID_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808, "663264", 12167, "", null, true);

	/**
	 * Standard SAS test placement for video interstitial.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
	public static final SASAdPlacement VIDEO_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808, "977590", 12167, "", null, true);

	/**
	 * Standard SAS test placement for 360 video interstitial.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement VIDEO_360_INTERSTITIAL_TEST_PLACEMENT = new SASAdPlacement(104808, "977595", 12167, "", null, true);

	/**
	 * Standard SAS test placement for rewarded videos.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement REWARDED_VIDEO_TEST_PLACEMENT = new SASAdPlacement(104808, "795153", 12167, "rewardedvideo", null, true);

	/**
	 * Standard SAS test placement for native cover text ads.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement NATIVE_COVER_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "977584", 15140, "", null, true);

	/**
	 * Standard SAS test placement for native icon cover text ads.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement NATIVE_ICON_COVER_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "977585", 15140, "", null, true);

	/**
	 * Standard SAS test placement for native icon text ads.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement NATIVE_ICON_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "720265", 15140, "", null, true);

	/**
	 * Standard SAS test placement for native text ads.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement NATIVE_TEXT_TEST_PLACEMENT = new SASAdPlacement(104808, "977587", 15140, "", null, true);

	/**
	 * Standard SAS test placement for native video ads.<br>
	 * Use these placements only during development. It is only provided for convenience.
	 */
    public static final SASAdPlacement VIDEO_NATIVE_TEST_PLACEMENT = new SASAdPlacement(104808, "692588", 15140, "", null, true);

	/**
	 * Standard SAS test placements. Use these placements only during development. It is only provided for convenience.
	 */
	public static final SASAdPlacement INAPP_BIDDING_BANNER = new SASAdPlacement(104808, "1160279", 85867, "banner-inapp-bidding", null, true);

	/**
	 * Standard SAS test placements. Use these placements only during development. It is only provided for convenience.
	 */
	public static final SASAdPlacement INAPP_BIDDING_INTERSTITIAL = new SASAdPlacement(104808, "1160279", 85867, "interstitial-inapp-bidding", null, true);

	/**
	 * Standard SAS test placements. Use these placements only during development. It is only provided for convenience.
	 */
	public static final SASAdPlacement INAPP_BIDDING_REWARDED = new SASAdPlacement(104808, "1160279", 85867, "rewarded-inapp-bidding", null, true);


    /**
     * -1 marks an id that was not given. The page name constructors leave pageId at -1, and the
     * page id constructors leave pageName at "".
     */
    private long siteId = -1;
    @NonNull
    private String pageName = "";
    private long pageId = -1;
    private long formatId = -1;
    @Nullable
    private final String keywordTargeting;
    @Nullable
    private final String supplyChainObjectString;
    /**
     * Only the constructors assign this, so a placement never switches between master and slave
     * after creation.
     */
    private boolean master = true;
    @NonNull
    private String internalKey = "";
    @Nullable
	private Map<Object, Object> mediationExtraParameters;

	/**
	 * The url of the webpage where the ad will be displayed.<br>
	 * <br>
	 * Setting timely content url is optional, but the URL passed must be correct and should point to the webpage URL associated to this ad placement.<br>
	 * Please check your integration with your account manager to be sure that you really need to set this property.
	 */
    @Nullable
	private URL contentUrl = null;

	/**
	 * The seller defined audiences.
	 */
	@Nullable
	private List<SASSellerDefinedAudience> sellerDefinedAudiences = null;

	/**
	 * The seller defined content.
	 */
	@Nullable
	private List<SASSellerDefinedContent> sellerDefinedContents = null;


    /**
     * Create an ad placement, as master or slave, designed to produce light static ad calls, with a site id, a page name and a format id.<br>
     * The keywordTargeting parameter will then be used to produce the final keyword chain string to be used in ad calls.<br>
     * A master/slave status of true means the placement is master. On a given page, you can only have one master placement and several slave ones.<br>
     *
     * @param siteId                      a site ID.
     * @param pageName                    a page name.
     * @param formatId                    a format ID.
     * @param keywordTargeting            the ad targeting keyword to be used.
     * @param supplyChainObjectString     the Base64 representation of the schain object.
     * @param master                      whether the placement is a master or slave one.
     */
    public SASAdPlacement(long siteId, @NonNull String pageName, long formatId, @Nullable String keywordTargeting, @Nullable  String supplyChainObjectString, boolean master) {
        // The two page forms are exclusive per constructor. Only pageName is set here and pageId
        // keeps -1.
        this.siteId = siteId;
        this.pageName = pageName;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
        this.supplyChainObjectString = supplyChainObjectString;

        // This must run after every field is assigned, because the key reads all of them. The
        // optional parts are all still null here, so the key holds only the base fields.
        updateInternalKey();
    }


    /**
     * Create an ad placement, as master or slave, designed to produce heavy dynamic ad calls, with a site id, a page id and a format id.<br>
     * The keywordTargeting parameter will then be used to produce the final keyword chain string to be used in ad calls.<br>
     * A master/slave status of true means the placement is master. On a given page, you can only have one master placement and several slave ones.<br>
     *
     * @param siteId                      a site ID.
     * @param pageId                      a page ID.
     * @param formatId                    a format ID.
     * @param keywordTargeting            the ad targeting keyword to be used.
     * @param supplyChainObjectString     the Base64 representation of the schain object.
     * @param master                      whether the placement is a master or slave one.
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString, boolean master) {
        // Only pageId is set here, and pageName keeps its "" default.
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
        this.master = master;
        this.supplyChainObjectString = supplyChainObjectString;

        // The page id path leaves pageName at "", so the key carries an empty page segment.
        // usesPageName then returns false for this placement.
        updateInternalKey();
    }

    /**
     * Create a master ad placement, designed to produce heavy dynamic ad calls, with a site id, a page id, and a format id.<br>
     * The target parameter will then be used to produce the final target string to be used in ad calls.
     *
     * @param siteId                      a site ID.
     * @param pageId                      a page ID.
     * @param formatId                    a format ID.
     * @param keywordTargeting            the ad targeting keyword to be used.
     * @param supplyChainObjectString     the Base64 representation of the schain object.
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString) {
        // Shorthand overloads always create a master placement.
        this(siteId, pageId, formatId, keywordTargeting, supplyChainObjectString, true);
    }

    /**
     * Create a master placement, as master , designed to produce light static ad calls, with a site id, a page name, and a format id.<br>
     * The target parameter will then be used to produce the final target string to be used in ad calls.
     *
     * @param siteId                      a site ID.
     * @param pageName                    a page name.
     * @param formatId                    a format ID.
     * @param keywordTargeting            a custom targeting to be passed as keyword value to allow for ad level fine tuning.
     * @param supplyChainObjectString     the Base64 representation of the schain object.
     */
    public SASAdPlacement(long siteId, @NonNull String pageName, long formatId, @Nullable String keywordTargeting, @Nullable String supplyChainObjectString) {
        // Same default as the page id variant: the placement is master.
        this(siteId, pageName, formatId, keywordTargeting, supplyChainObjectString, true);
    }


    /**
     * Create a master ad placement, designed to produce heavy dynamic ad calls, with a site id, a page id, and a format id.<br>
     * The target parameter will then be used to produce the final target string to be used in ad calls.<br>
     *
     * @param siteId                    a site ID.
     * @param pageId                    a page ID.
     * @param formatId                  a format ID.
     * @param keywordTargeting          a custom targeting to be passed as keyword value to allow for ad level fine tuning.
     */
    public SASAdPlacement(long siteId, long pageId, long formatId, @Nullable String keywordTargeting) {
        // No supply chain string is given, so no schain part is appended to the key.
        this(siteId, pageId, formatId, keywordTargeting, null);
    }

    /**
     * Create a master placement, as master, designed to produce light static ad calls, with a site id, a page name, and a format id.<br>
     * The target parameter will then be used to produce the final target string to be used in ad calls.<br>
     *
     * @param siteId                      a site ID.
     * @param pageName          a page name.
     * @param formatId                    a format ID.
     * @param keywordTargeting            a custom targeting to be passed as keyword value to allow for ad level fine tuning.
     */
    public SASAdPlacement(long siteId, @NonNull String pageName, long formatId, @Nullable String keywordTargeting) {
        // No supply chain string is given, so the key ends at the master/slave part until a setter
        // adds more.
        this(siteId, pageName, formatId, keywordTargeting, null);
    }


    /**
     * Update the unique key of the placement, based on the placement's data.
     */
    private void updateInternalKey() {
        // This string is the placement's whole identity, since equals, hashCode and toString all
        // return or compare it. Any new field that should tell placements apart must be added
        // here, and any new setter must call this method afterwards. Otherwise two placements that
        // differ only in that field compare equal.
        internalKey = siteId + "/" + pageId + "/" + pageName + "/" + formatId + "/" + keywordTargeting + "/" + (master ? "master" : "slave") +
                (supplyChainObjectString != null ? "/" + supplyChainObjectString : "") +
                (mediationExtraParameters != null ? "/" + mediationExtraParameters : "") +
				(contentUrl != null ? "/" + contentUrl : "") +
				(sellerDefinedAudiences != null ? "/" + sellerDefinedAudiences : "") +
				(sellerDefinedContents != null ? "/" + sellerDefinedContents : "");
    }

    /**
     * Return the custom targeting of the current placement, if any.
     *
     * @return the custom targeting of the current placement, might be null.
     */
    @Nullable
    public String getKeywordTargeting() {
        return keywordTargeting;
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------------------------------------------------------------------------------



    /**
     * Return the site ID of the current placement.
     *
     * @return the site ID of the current placement.
     */
    public long getSiteId() {
        return siteId;
    }

    /**
     * Return the page name of the current placement.
     *
     * @return the page name of the current placement.
     */
    @NonNull
    public String getPageName() {
        return pageName;
    }

    /**
     * Return the page ID of the current placement.
     *
     * @return the page ID of the current placement.
     */
    public long getPageId() {
        return pageId;
    }

    /**
     * Return the format ID of the current placement.
     *
     * @return the format ID of the current placement.
     */
    public long getFormatId() {
        return formatId;
    }

    /**
     * Return the base64 representation of the supply chain object string.
     *
     * @return the base64 representation of the supply chain object string.
     */
    @Nullable
    public String getSupplyChainObjectString() {
        return supplyChainObjectString;
    }

	/**
	 * Set a custom list of {@link SASSellerDefinedAudience} objects.
	 *
	 * @param sellerDefinedAudiences the list of seller defined audience objects.
	 */
	public void setSellerDefinedAudiences(@Nullable List<SASSellerDefinedAudience> sellerDefinedAudiences) {
		// Only the list reference is stored, and the key is frozen from its toString at this
		// moment. Adding to or removing from the same list later does not change equals or
		// hashCode until a setter is called again.
		this.sellerDefinedAudiences = sellerDefinedAudiences;
		updateInternalKey();
	}

	/**
	 * Return the current list of seller defined audiences.<br>
	 * Note that the list of seller defined audiences is null if none have been defined.
	 *
	 * @return the current list of {@link SASSellerDefinedAudience}, might be null.
	 */
	@Nullable
	public List<SASSellerDefinedAudience> getSellerDefinedAudiences() {
		return sellerDefinedAudiences;
	}

	/**
	 * Set a custom list of {@link SASSellerDefinedContent} objects.
	 *
	 * @param sellerDefinedContents the list of seller defined content objects.
	 */
	public void setSellerDefinedContents(@Nullable List<SASSellerDefinedContent> sellerDefinedContents) {
		// The same rule applies here: later changes to this list are not reflected in the key
		// until a setter runs again.
		this.sellerDefinedContents = sellerDefinedContents;
		updateInternalKey();
	}

	/**
	 * Return the current list of seller defined contents.<br>
	 * Note that the list of seller defined contents is null if none have been defined.
	 *
	 * @return the current list of {@link SASSellerDefinedContent}, might be null.
	 */
	@Nullable
	public List<SASSellerDefinedContent> getSellerDefinedContents() {
		return sellerDefinedContents;
	}

	/**
     * Check if the current placement is master.<br>
     * To be valid, exactly one placement must be master (and several others might be slaves).
     *
     * @return true if the placement is master, false if it is slave.
     */
    public boolean isMaster() {
        return master;
    }

    /**
     * Check if the placement is a light static or heavy dynamic one.
     *
     * @return true for a light static placement, false for a heavy dynamic placement.
     */
    public boolean usesPageName() {
        // An empty name means the placement was built from a page id. The null test also covers a
        // caller passing null despite the annotation, in which case the key shows "null" as the
        // page name.
        return pageName != null && !pageName.isEmpty();
    }



	/**
	 * Return a set of custom user extra parameters to be used when enabling the mediation process of an ad.<br>
	 * This property might be modified by SDKs that are providing third party ad networks to the mediation capabilities, i.e. DFP, Facebook ...<br>
	 *
	 * @return a set of custom user extra parameters, might be null.
	 */
	@Nullable
	public Map<Object, Object> getMediationExtraParameters() {
		return mediationExtraParameters;
	}

	/**
	 * Set a set of custom user extra parameters to be used when enabling the mediation process of an ad.<br>
	 * This property might be modified by SDKs that are providing third party ad networks to the mediation capabilities, i.e. DFP, Facebook ...<br>
	 *
	 * @param mediationExtraParameters a set of custom user extra parameters.<br>
	 *                                 All the keys and values must implement toString() as it will be used to create a unique key of this ad placement.
	 */
	public void setMediationExtraParameters(@Nullable Map<Object, Object> mediationExtraParameters) {
		// The key is rebuilt from the map's toString now. Entries put into the same map afterwards
		// leave the key unchanged.
		this.mediationExtraParameters = mediationExtraParameters;
		updateInternalKey();
	}

	/**
	 * Get the content URL currently assigned to this ad placement.<br>
	 * See {@link #setContentUrl(URL)} for more informations.
	 *
	 * @return the content URL currently assigned to this ad placement.
	 */
	@Nullable
	public URL getContentUrl() {
		return contentUrl;
	}

	/**
	 * Set the url of the webpage where the ad will be displayed.<br>
	 * <br>
	 * Setting timely content url is optional, but the URL passed must be correct and should point to the webpage URL associated to this ad placement.<br>
	 * Please check your integration with your account manager to be sure that you really need to set this property.
	 *
	 * @param contentUrl the url of the webpage to use in this ad placement, can be null.
	 */
	public void setContentUrl(@Nullable URL contentUrl) {
		this.contentUrl = contentUrl;
		// The URL's toString is added to the key, so placements differing only by content URL
		// compare unequal. Passing null removes that part again.
		updateInternalKey();
	}

	@Override
    public boolean equals(Object obj) {
        // Equality ignores the runtime class and compares only the key string. A subclass instance
        // can therefore equal a plain placement built from the same data.
        if (obj instanceof SASAdPlacement) {
            SASAdPlacement otherPlacement = (SASAdPlacement) obj;
            // Both keys are never null, since the field starts as "" and is always rebuilt by
            // concatenation.
            return internalKey.equals(otherPlacement.internalKey);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash is taken from the current key, which every setter recomputes. A placement
        // stored in a HashMap or HashSet must not be changed through a setter while it is stored,
        // or it can no longer be found.
        return internalKey.hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        // Callers printing a placement get the same string used for equality, so logs show exactly
        // what makes two placements match.
        return internalKey;
    }
}
