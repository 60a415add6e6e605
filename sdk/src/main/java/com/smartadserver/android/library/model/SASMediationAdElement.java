/*
 * Holds the details of one mediation ad. Setters fill in the SDK name, adapter class name, format
 * type, insertion id, placement configuration map, tracking URLs, viewability events, ad-loaded
 * pixels, raw response string and size, and getters return them unchanged. It implements
 * SASAdElementInfo by returning itself as the selected mediation ad and null for extra parameters
 * and bidding price. No setter validates or copies its argument, so the object shares the maps,
 * lists and arrays passed to it with the caller.
 */
package com.smartadserver.android.library.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.components.viewability.SASViewabilityTrackingEvent;
import com.smartadserver.android.library.headerbidding.SASBiddingAdPrice;
import com.smartadserver.android.library.mediation.SASMediationAdContent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * This class represents mediation information.
 */

public class SASMediationAdElement implements SASAdElementInfo {

	//------------------------------------------------------------------------------
	// Static attributes
	//------------------------------------------------------------------------------

	/**
	 * use to declare a size that is not defined.
	 */
	public static final int AD_SIZE_NOT_DEFINED = 0;

	//------------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------------

	@NonNull
    private String mediationSDKName = "";
    /**
     * Starts as an empty string rather than null, so getMediationAdapterClassName keeps its
     * non-null promise before any setter runs.
     */
    @NonNull
    private String mediationAdapterClassName = "";
    /**
     * Defaults to UNKNOWN instead of null, so getFormatType can return a non-null value even if
     * setFormatType is never called.
     */
    @NonNull
    private SASFormatType mFormatType = SASFormatType.UNKNOWN;
    @Nullable
    private String adResponseString = null;
    @Nullable
	private SASMediationAdContent mediationAdContent;
    /**
     * Left at 0 until setInsertionId or the deprecated setInsertionID assigns it, since both write
     * this one field.
     */
    private int mInsertionId;

	/**
	 * Null until set; the getter returns this same map instance, so changes made through it are
	 * visible here.
	 */
	@Nullable
	private HashMap<String, String> mPlacementConfigHashMap;

    @Nullable
    private String mImpressionUrl;
    @Nullable
    private String mClickCountUrl;
    /**
     * Stored by reference; null means no viewability events were given.
     */
    @Nullable
    private SASViewabilityTrackingEvent[] viewabilityTrackingEvents;

	@Nullable
	private ArrayList<String> adLoadedTrackingPixels = null;

	//------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------

	/**
	 * Get the mediation SDK name
	 *
	 * @return mediation SDK name
	 */
	@NonNull
	public String getMediationSDKName() {
		return mediationSDKName;
	}

	public void setMediationSDKName(@NonNull String mMediationSDKName) {
		this.mediationSDKName = mMediationSDKName;
	}

	@Override
	public int getInsertionId() {
		return mInsertionId;
	}

	public void setInsertionId(int insertionID) {
		this.mInsertionId = insertionID;
	}

	@Deprecated
	public int getInsertionID() {
		// Delegates to getInsertionId, so the deprecated and current names always read the same
		// field.
		return getInsertionId();
	}

	@Deprecated
	public void setInsertionID(int insertionID) {
		this.setInsertionId(insertionID);
	}

	@Nullable
	public HashMap<String, String> getPlacementConfigHashMap() {
		return mPlacementConfigHashMap;
	}

	public void setPlacementConfigHashMap(@Nullable HashMap<String, String> placementConfigHashMap) {
		this.mPlacementConfigHashMap = placementConfigHashMap;
	}

	@NonNull
	public String getMediationAdapterClassName() {
		return mediationAdapterClassName;
	}

	public void setMediationAdapterClassName(@NonNull String mMediationAdapterClassName) {
		this.mediationAdapterClassName = mMediationAdapterClassName;
	}

    @Override
    @Nullable
	public SASMediationAdElement getSelectedMediationAd() {
		// The element is its own selected mediation ad, so code written against SASAdElementInfo
		// gets this very object back.
		return this;
	}

    @NonNull
	@Override
	public SASFormatType getFormatType() {
		return mFormatType;
	}

	public void setFormatType(@NonNull SASFormatType formatType) {
		this.mFormatType = formatType;
	}

	@Nullable
	public String getImpressionUrl() {
		return mImpressionUrl;
	}

	public void setImpressionUrl(@Nullable String mImpressionUrl) {
		this.mImpressionUrl = mImpressionUrl;
	}

    @Nullable
	public String getClickCountUrl() {
		return mClickCountUrl;
	}

    public void setClickCountUrl(@Nullable String mClickCountUrl) {
		this.mClickCountUrl = mClickCountUrl;
	}

    @Nullable
    public SASViewabilityTrackingEvent[] getViewabilityTrackingEvents() {
        return viewabilityTrackingEvents;
    }

    public void setViewabilityTrackingEvents(@Nullable SASViewabilityTrackingEvent[] viewabilityTrackingEvents) {
        this.viewabilityTrackingEvents = viewabilityTrackingEvents;
    }

	@Nullable
	public ArrayList<String> getAdLoadedTrackingPixels() {
		return adLoadedTrackingPixels;
	}

	public void setAdLoadedTrackingPixels(@Nullable ArrayList<String> adLoadedTrackingPixels) {
		this.adLoadedTrackingPixels = adLoadedTrackingPixels;
	}

    @Nullable
	public SASMediationAdContent getMediationAdContent() {
		return mediationAdContent;
	}

	public void setMediationAdContent(@Nullable SASMediationAdContent mediationAdContent) {
		this.mediationAdContent = mediationAdContent;
	}

	//------------------------------------------------------------------------------
	// Getters / Setters
	//------------------------------------------------------------------------------

    private int mWidth = AD_SIZE_NOT_DEFINED;
    /**
     * Width and height both start at AD_SIZE_NOT_DEFINED (0), so a 0 read back means either no
     * size was set or a size of 0 was set explicitly.
     */
    private int mHeight = AD_SIZE_NOT_DEFINED;

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setAdResponseString(@Nullable String adResponseString) {
        // Kept exactly as given; getAdResponseString returns this same value.
        this.adResponseString = adResponseString;

    }

    @Override
    @Nullable
    public String getAdResponseString() {
        return adResponseString;
    }

	@Override
	@Nullable
	public HashMap<String, Object> getExtraParameters() {
		// Always null, because this element holds no extra parameters of its own.
		return null;
	}

	@Nullable
	@Override
	public SASBiddingAdPrice getBiddingAdPrice() {
		// Always null, because this element carries no bidding price.
		return null;
	}
}
