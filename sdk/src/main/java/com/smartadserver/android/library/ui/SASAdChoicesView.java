package com.smartadserver.android.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.mediation.SASMediationAdContent;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.res.SASBitmapResources;
import com.smartadserver.android.library.util.SASUtil;

/**
 * View that contains the AdChoices ad view used in native advertising.
 */
public class SASAdChoicesView extends FrameLayout {

    /**
     * Default AdChoices / Privacy Policy url
     */
    private final static String AD_CHOICES_URL = "https://adserver.example/end-users-privacy-policy/";


    /**
     * ImageView that contains the AdChoices logo (if no delegate has been set)
     */
    @NonNull
    private ImageView adChoiceImageView;


    /**
     * Optional AdChoices View that will be displayed instead of the default one. Typically provided by mediation ad networks.
     */
    @Nullable
    private View delegateAdChoiceView;


    /**
     * Related NativeAdElement field
     */
    @Nullable
    private SASNativeAdElement nativeAdElement;


    /**
     * Constructor
     *
     * @param context Context
     */
    public SASAdChoicesView(@NonNull Context context) {
        super(context);

        initialize();
    }


    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   Attributes
     */
    public SASAdChoicesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }


    /**
     * Sets an optional View than will be displayed instead of the default AdChoices logo
     *
     * @param adChoiceView A new AdChoices View than will be displayed instead of the default AdChoices logo
     */
    public void setDelegateAdChoiceView(@Nullable View adChoiceView) {
        // The old delegate is removed before the swap, so this view holds at most one delegate
        // child.
        if (delegateAdChoiceView != null) {
            removeView(delegateAdChoiceView);
        }
        delegateAdChoiceView = adChoiceView;

        if (delegateAdChoiceView != null) {
            addView(delegateAdChoiceView);
            // INVISIBLE hides the default logo but keeps its layout space, so the frame keeps the
            // logo's size.
            adChoiceImageView.setVisibility(INVISIBLE);
        } else {
            adChoiceImageView.setVisibility(VISIBLE);
        }
    }


    /**
     * Initializes the view.
     */
    private void initialize() {

        // -- initialize the adChoiceImageView
        adChoiceImageView = new ImageView(getContext());
        BitmapDrawable d = new BitmapDrawable(getResources(), SASBitmapResources.AD_CHOICES_ICON);
        adChoiceImageView.setImageDrawable(d);
        adChoiceImageView.setBackgroundColor(Color.WHITE);
        // This is public, so a caller that replaced the logo's click listener can put the default
        // one back.
        restoreClickListener();

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The 3 goes through getDimensionInPixels so the padding follows the view's resources.
        int padding = SASUtil.getDimensionInPixels(3, getResources());
        adChoiceImageView.setPadding(padding, padding, padding, padding);
        addView(adChoiceImageView, flp);
    }

  
    /**
     * Re-initializes the click listener of the AdChoices logo.
     */
    public void restoreClickListener() {
        adChoiceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdChoicesUrl();
            }
        });
    }


    /**
     * Set the related {@link SASNativeAdElement}
     *
     * @param nativeAdElement The related {@link SASNativeAdElement}
     */
    public void setNativeAdElement(@Nullable SASNativeAdElement nativeAdElement) {
        this.nativeAdElement = nativeAdElement;
    }


    /**
     * Get the AdChoices Url
     *
     * @return The AdChoices Url
     */
    @NonNull
    public String getAdChoicesUrl() {
        // The default URL is used when there is no element, or when the mediation content is
        // missing.
        String adChoicesUrl = AD_CHOICES_URL;
        if (nativeAdElement != null) {
            if (nativeAdElement.getSelectedMediationAd() != null) {
                SASMediationAdContent mediationAdContent = nativeAdElement.getSelectedMediationAd().getMediationAdContent();
                if (mediationAdContent != null && mediationAdContent.getNativeAdContent() != null) {
                    // The mediation URL is taken as is, even when null or empty. openAdChoicesUrl
                    // guards against that.
                    adChoicesUrl = mediationAdContent.getNativeAdContent().getAdChoicesUrl();
                }
            } else {
                // A direct ad overrides the default only with a non-empty privacy URL.
                if (nativeAdElement.getPrivacyUrl() != null && !nativeAdElement.getPrivacyUrl().isEmpty()) {
                    adChoicesUrl = nativeAdElement.getPrivacyUrl();
                }
            }
        }

        return adChoicesUrl;
    }


    /**
     * Opens an Intent to the AdChoices site
     */
    private void openAdChoicesUrl() {
        String adChoicesUrl = getAdChoicesUrl();
        if (adChoicesUrl != null && adChoicesUrl.length() > 0) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adChoicesUrl));
            // Any launch failure is swallowed, for example when no app can open the URL.
            try {
                Context ctx = getContext();
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(ctx instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
            } catch (Exception e) {
                // Ignore intent failures
            }
        }
    }

}
