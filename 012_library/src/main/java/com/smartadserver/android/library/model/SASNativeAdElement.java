package com.smartadserver.android.library.model;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.network.SCSPixelManager;

/**
 * Data model of a native ad, as read from the ad server response by the SASAdElementJSONParser.
 * The app renders its fields (title, body, images, call to action) in its own views.
 */
public class SASNativeAdElement extends SASAdElement {

    /**
     * Handles a click on the native ad in place of the default behaviour.
     */
    public interface ClickHandler {
        /**
         * @param view            the clicked view, null when the click comes from a mediation ad
         * @param nativeAdElement the clicked native ad
         */
        void handleClick(@Nullable View view, @NonNull SASNativeAdElement nativeAdElement);
    }

    /**
     * Told of each click on the native ad.
     */
    public interface OnClickListener {
        /**
         * @param view            the clicked view, null when the click comes from a mediation ad
         * @param nativeAdElement the clicked native ad
         */
        void onNativeAdClick(@Nullable View view, @NonNull SASNativeAdElement nativeAdElement);
    }

    @NonNull
    private final Context context;

    @Nullable
    private String title;
    @Nullable
    private String subtitle;
    @Nullable
    private String body;
    @Nullable
    private String iconUrl;
    @Nullable
    private String coverImageUrl;
    @Nullable
    private String callToAction;
    @Nullable
    private String privacyUrl;
    @Nullable
    private String noAdUrl;
    @Nullable
    private String clickCountUrl;

    private long inventoryId;
    private long adCallDate;
    private int networkId;

    @Nullable
    private ClickHandler clickHandler;
    @Nullable
    private OnClickListener onClickListener;

    public SASNativeAdElement(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setFormatType(SASFormatType.NATIVE);
    }

    /**
     * Counts a click on this native ad by calling its click count pixel.
     */
    public void triggerClickCount() {
        if (clickCountUrl != null && clickCountUrl.length() > 0) {
            SCSPixelManager.getSharedInstance(context).callPixel(clickCountUrl, true);
        }
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    public void setBody(@Nullable String body) {
        this.body = body;
    }

    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(@Nullable String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Nullable
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(@Nullable String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    @Nullable
    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(@Nullable String callToAction) {
        this.callToAction = callToAction;
    }

    @Nullable
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(@Nullable String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    @Nullable
    public String getNoAdUrl() {
        return noAdUrl;
    }

    public void setNoAdUrl(@Nullable String noAdUrl) {
        this.noAdUrl = noAdUrl;
    }

    @Nullable
    public String getClickCountUrl() {
        return clickCountUrl;
    }

    public void setClickCountUrl(@Nullable String clickCountUrl) {
        this.clickCountUrl = clickCountUrl;
    }

    public long getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(long inventoryId) {
        this.inventoryId = inventoryId;
    }

    public long getAdCallDate() {
        return adCallDate;
    }

    public void setAdCallDate(long adCallDate) {
        this.adCallDate = adCallDate;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    @Nullable
    public ClickHandler getClickHandler() {
        return clickHandler;
    }

    public void setClickHandler(@Nullable ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Nullable
    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
