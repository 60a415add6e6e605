/*
 * Adds the native fields (texts, image URLs, pixel URLs, ids) to the common ad data and makes app
 * views clickable as the ad. registerView either hands the view to the selected mediation ad's
 * native content or installs click listeners itself. In the second case it keeps the clickable
 * views per registered view so that unregisterView can remove them. A click runs in a fixed order:
 * the click count pixel, then either the app's ClickHandler or opening clickUrl, then the
 * OnClickListener. Both view methods read getSelectedMediationAd at call time, so the selected
 * mediation ad must stay the same between registering and unregistering a view.
 */
package com.smartadserver.android.library.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.network.SCSPixelManager;
import com.smartadserver.android.library.mediation.SASMediationNativeAdContent;

import java.util.HashMap;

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

    /**
     * Holds the application context when there is one, so the ad keeps no reference to an Activity
     * passed in; the pixel manager uses it.
     */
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

    /**
     * 0 when the response lacks inventoryId or networkId.
     */
    private long inventoryId;
    /**
     * Epoch ms; the parser uses the current time when the response gives none.
     */
    private long adCallDate;
    private int networkId;

    @Nullable
    private ClickHandler clickHandler;
    @Nullable
    private OnClickListener onClickListener;

    /**
     * The clickable views of each registered view.
     */
    @NonNull
    private final HashMap<View, View[]> registeredViews = new HashMap<>();

    public SASNativeAdElement(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Set here, but the parser's readAdElement replaces it with the response's format.
        setFormatType(SASFormatType.NATIVE);
    }

    /**
     * Counts a click on this native ad by calling its click count pixel.
     */
    public void triggerClickCount() {
        // A null or empty URL fires no pixel, and the click still goes on without being counted.
        if (clickCountUrl != null && clickCountUrl.length() > 0) {
            SCSPixelManager.getSharedInstance(context).callPixel(clickCountUrl, true);
        }
    }

    /**
     * Registers the app's view of this native ad: a click on it (or on its clickable views) is a click on the ad.
     * For a mediated ad, the view is handed to the mediation native ad content.
     *
     * @param view           the view that renders the native ad
     * @param clickableViews the views that take the clicks, null for the view itself
     */
    public void registerView(@NonNull View view, @Nullable View[] clickableViews) {
        // A mediated ad takes the view as is: nothing is stored in registeredViews, and
        // unregisterView takes the same path.
        SASMediationNativeAdContent mediationNativeAdContent = getMediationNativeAdContent();
        if (mediationNativeAdContent != null) {
            mediationNativeAdContent.registerView(view, clickableViews);
            return;
        }
        // With no clickable views, the registered view itself takes the clicks, and with an empty
        // array no view gets a listener. Registering the same view again replaces its map entry.
        View[] views = clickableViews != null ? clickableViews : new View[]{view};
        registeredViews.put(view, views);
        for (View clickableView : views) {
            // Each clickable view's own click listener is replaced, so a listener the app set on
            // it before no longer runs.
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerClickCount();
                    // A ClickHandler takes over opening the ad, but the count pixel has already
                    // fired and the OnClickListener still runs after it.
                    if (clickHandler != null) {
                        clickHandler.handleClick(v, SASNativeAdElement.this);
                    } else if (getClickUrl() != null && getClickUrl().length() > 0) {
                        // Opened with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets the start work when
                        // the view's context is not an Activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            v.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no installed app can open the click url
                        }
                    }
                    if (onClickListener != null) {
                        onClickListener.onNativeAdClick(v, SASNativeAdElement.this);
                    }
                }
            });
        }
    }

    /**
     * Unregisters a view given to {@link #registerView(View, View[])}: its clicks are no longer the ad's.
     *
     * @param view the registered view
     */
    public void unregisterView(@NonNull View view) {
        SASMediationNativeAdContent mediationNativeAdContent = getMediationNativeAdContent();
        if (mediationNativeAdContent != null) {
            mediationNativeAdContent.unregisterView(view);
            return;
        }
        // A view that was never registered, or was already removed, gives null and nothing
        // changes.
        View[] views = registeredViews.remove(view);
        if (views != null) {
            for (View clickableView : views) {
                // Clearing the listeners ends the link between the views' clicks and this ad.
                clickableView.setOnClickListener(null);
            }
        }
    }

    /**
     * @return the native content of the selected mediation ad, null for a direct ad
     */
    @Nullable
    private SASMediationNativeAdContent getMediationNativeAdContent() {
        SASMediationAdElement mediationAd = getSelectedMediationAd();
        // Null unless a mediation ad is selected and its content exists; in that case it is the
        // content's native part, which may itself be null.
        return mediationAd != null && mediationAd.getMediationAdContent() != null
                ? mediationAd.getMediationAdContent().getNativeAdContent() : null;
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

    /**
     * Read at click time, so setting or clearing it after registerView takes effect on the next
     * click.
     */
    public void setClickHandler(@Nullable ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Nullable
    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Also read at click time, and it runs after the count pixel and the click handling.
     */
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
