package com.smartadserver.android.library.mediation;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.model.SASNativeVideoAdElement;

/**
 * <p>A generic interface that represents the content of a native ad.</p>
 *
 * <p>You can use this interface on a SDK adapter to make available to the Smart Display SDK the content of a native ad fetched the 3rd part SDK for rendering.</p>
 */
public interface SASMediationNativeAdContent  {

    /**
     * The title of the native ad.
     *
     * @return a nonnull string representing the title of the native ad.
     */
    @NonNull
    String getTitle();

    /**
     * The sub-title of the native ad (if any).
     *
     * @return a nonnull string, empty if no sub-title available.
     */
    @NonNull
    String getSubTitle();

    /**
     * The body content of the native ad.
     *
     * @return a nonnull string with the body content of the native ad.
     */
    @NonNull
    String getBody();

    /**
     * The url of the icon content of the native ad (if any).
     *
     * @return a nonnull string, empty if no url available.
     */
    @NonNull
    String getIconUrl();

    /**
     * The width in dpi of the icon image content.
     *
     * @return an int representing the width in dpi of the icon image content. Should return 0 if not set.
     */
    int getIconWidth();

    /**
     * The height in dpi of the icon image content.
     *
     * @return an int representing the height in dpi of the icon image content. Should return 0 if not set.
     */
    int getIconHeight();

    /**
     * The url of the cover image content of the native ad.
     *
     * @return a nonnull string with the url of the cover image content of the native ad.
     */
    @NonNull
    String getCoverImageUrl();

    /**
     * The width in dpi of the cover image content.
     *
     * @return an int representing the width in dpi of the cover content. Should return 0 if not set.
     */
    int getCoverImageWidth();

    /**
     * The height in dpi of the cover image content.
     *
     * @return an int representing the height in dpi of the cover content. Should return 0 if not set.
     */
    int getCoverImageHeight();

    /**
     * The rating of the native ad. Expressed in a floating point value between 0.0 and 5.0.
     *
     * @return a float representing the rating value of the native as between 0.0 and 5.0. Should return 0 if no rating is available.
     */
    float getRating();

    /**
     * The call to action to display in the button of the native ad.
     *
     * @return a nonnull string with the call to action value of the native ad. Returns an empty string if not set.
     */
    @NonNull
    String getCallToAction();

    /**
     * The sponsored message to display in the header of the native ad.
     *
     * @return a nonnull string with the sponsored message of the native ad. Returns an empty string if not set.
     */
    @NonNull
    String getSponsoredMessage();

    /**
     * The video element of the native ad if any.
     *
     * @return a valid {@link SASNativeVideoAdElement}, or null if no video element was set for the native ad.
     */
    @Nullable SASNativeVideoAdElement getMediaElement();

    /**
     * The native ad media view of the native ad if any.
     *
     * @param context an android context.
     * @return a view, or null. Media element may be a image or video element depending on the implementation of the response
     * and the actual type of media set to the native ad.
     */
    @Nullable View getMediaView(@NonNull Context context);

    /**
     * To prepare a view from the SDK adapter for the Smart Display native ad renderer and to register the event layer.
     *
     * @param view         the view that will be displayed
     * @param clickableView the view you want a click event to trigger webview (can be null)
     */
    void registerView(@NonNull View view, @Nullable View[] clickableView);

    /**
     * To unregister the view if the ad is to be unloaded.
     * @param view the view to unregister
     */
    void unregisterView(@NonNull View view);

    /**
     * The Ad Choices url of the native ad.
     * @return a non null string that represents the Ad Choices url of the native ad.
     */
    @NonNull String getAdChoicesUrl();
}
