package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASFormatType;

/**
 * The <code>SASBannerView</code> class represents a view that <br/>
 * renders a banner ad.<br/>
 * It can be integrated in a layout, either programmatically or through a XML definition.
 */
public class SASBannerView extends SASAdView {

	/**
	 * Default constructor.
	 *
	 * @param context The Android application context.
	 */
	public SASBannerView(@NonNull Context context) {
		super(context);

		init();
	}


	/**
	 * Constructor with attributes.<br/>
	 * Required when creating a {@link SASBannerView} in an XML file.
	 *
	 * @param context The Android application context.
	 * @param attrs   The attributes.
	 */
	public SASBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * Initializes the view.
	 */
	private void init() {

		// add own listeners (AdResponseHandler and State listener)
		proxyAdResponseHandler = new AdResponseHandler() {
			@Override
			public void adLoadingCompleted(@NonNull SASAdElement adElement) {

				synchronized (SASBannerView.this) {
					if (bannerListener != null) {
						bannerListener.onBannerAdLoaded(SASBannerView.this, adElement);
					}
				}
			}

			@Override
			public void adLoadingFailed(@NonNull Exception exception) {

				synchronized (SASBannerView.this) {
					if (bannerListener != null) {
						bannerListener.onBannerAdFailedToLoad(SASBannerView.this, exception);
					}
				}
			}
		};

		// This maps the numeric state types 0 to 3 to banner listener callbacks. Any other type is
		// ignored.
		OnStateChangeListener proxyOnStateChangeListener = new OnStateChangeListener() {

			// This is per-listener state, so a collapse is reported only if an expand came before
			// it.
			private boolean isExpanded = false;

			@Override
			public void onStateChanged(@NonNull StateChangeEvent stateChangeEvent) {
				synchronized (SASBannerView.this) {
					// The measurement session is looked up on every event and may be null. In that
					// case only the listener is notified.
					SCSOpenMeasurementManager.AdViewSession adViewSession = SCSOpenMeasurementManager.getInstance().getSession(getMeasuredAdView());
					switch (stateChangeEvent.getType()) {

						case 0: // expanded

							isExpanded = true;
							if (adViewSession != null) {
								// The expanded state is reported to open measurement as full
								// screen, and undone on collapse.
								adViewSession.onVideoFullScreen(true);
							}

							if (bannerListener != null) {
								bannerListener.onBannerAdExpanded(SASBannerView.this);
							}
							break;

						case 1: // collapsed

							// A collapse without a prior expand sends neither the measurement
							// change nor onBannerAdCollapsed.
							if (isExpanded) {
								if (adViewSession != null) {
									adViewSession.onVideoFullScreen(false);
								}

								if (bannerListener != null) {
									bannerListener.onBannerAdCollapsed(SASBannerView.this);
								}
							}

							// The flag is reset even when nothing was reported.
							isExpanded = false;
							break;

						case 2: // closed

							if (bannerListener != null) {
								bannerListener.onBannerAdClosed(SASBannerView.this);
							}
							break;

						case 3: // resized

							if (bannerListener != null) {
								bannerListener.onBannerAdResized(SASBannerView.this);
							}
							break;
					}
				}
			}
		};

		addStateChangeListener(proxyOnStateChangeListener);
	}


	/**
	 * Notifies the listener that an ad click happened.
	 */
	@Override
	public synchronized void markAdOpened() {
		// The parent handles the open first, and only then is the listener told of the click.
		super.markAdOpened();

		if (bannerListener != null) {
			bannerListener.onBannerAdClicked(SASBannerView.this);
		}
	}


	/**
	 * Sets the interval between banner refreshes.
	 *
	 * @param refreshInterval the refresh interval.
	 */
	public void setRefreshInterval(int refreshInterval) {
		setRefreshIntervalImpl(refreshInterval);
	}


	/**
	 * Installs a view as a loader while the ad is loading.<br/>
	 * Asynchronous: can be called from any thread, but will be executed on UI thread.
	 *
	 * @param loaderView The loader view to be installed.
	 */
	@Override
	public void installLoaderView(@Nullable final View loaderView) {

		// A null loader is ignored. The add is posted to the UI thread, so it may happen after
		// this returns.
		if (loaderView != null) {

			executeOnUIThread(new Runnable() {
				@Override
				public void run() {
					addView(loaderView);
				}
			});
		}
	}


	/**
	 * Removes the loader view.<br/>
	 * Asynchronous: can be called from any thread, but will be executed on UI thread.
	 *
	 * @param loaderView The loader view to be removed.
	 */
	@Override
	public void removeLoaderView(@Nullable final View loaderView) {

		if (loaderView != null) {

			executeOnUIThread(new Runnable() {
				@Override
				public void run() {
					// The view is only removed if it is still a child, so removing a loader twice
					// or one never added does nothing.
					if (indexOfChild(loaderView) > -1) {
						removeView(loaderView);
					}
				}
			});
		}
	}


	/**
	 * Sets the Margin top during parallax.<br/>
	 *
	 * @param parallaxMarginTop The Margin top val during parallax.
	 */
	@Override
	public void setParallaxMarginTop(int parallaxMarginTop) {
		super.setParallaxMarginTop(parallaxMarginTop);
	}


	/**
	 * Sets the Margin bottom during parallax.<br/>
	 *
	 * @param parallaxMarginBottom The Margin bottom val during parallax.
	 */
	@Override
	public void setParallaxMarginBottom(int parallaxMarginBottom) {
		super.setParallaxMarginBottom(parallaxMarginBottom);
	}


	/**
	 * Fires a video event in the current ad.
	 * <p>
	 * Must be called by the client application each time a video event occurs in a BannerAd.
	 *
	 * @param videoEvent the video event type.
	 */
	@Override
	public synchronized void fireVideoEvent(int videoEvent) {

		// The parent handles the event first, and then the listener receives the same event value.
		super.fireVideoEvent(videoEvent);

		if (bannerListener != null) {
			bannerListener.onBannerAdVideoEvent(SASBannerView.this, videoEvent);
		}
	}


	/**
	 * Sets the parallax offset value.
	 *
	 * @param parallaxOffset the offset.
	 */
	@Override
	public void setParallaxOffset(int parallaxOffset) {
		super.setParallaxOffset(parallaxOffset);
	}


	/**
	 * Get the current {@link BannerListener} provided
	 *
	 * @return The current {@link BannerListener} or null
	 */
	@Nullable
	public BannerListener getBannerListener() {
		return bannerListener;
	}


	/**
	 * Sets a {@link BannerListener} for this view
	 *
	 * @param bannerListener The {@link BannerListener} to set on this view.
	 */
	public synchronized void setBannerListener(@Nullable BannerListener bannerListener) {
		// Synchronized with the proxy handlers, which read this field under the same lock.
		this.bannerListener = bannerListener;
	}


	@NonNull
	@Override
	public SASFormatType getExpectedFormatType() {
		// A banner view always expects the BANNER format, whatever ad is requested.
		return SASFormatType.BANNER;
	}


	/**
	 * Listener for Banner events
	 */
	public interface BannerListener {

		/**
		 * Called when the ad is loaded successfully.
		 *
		 * @param bannerView The banner that loaded an ad.
		 * @param adElement  The loaded ad element.
		 */
		void onBannerAdLoaded(@NonNull SASBannerView bannerView, @NonNull SASAdElement adElement);


		/**
		 * Called when an ad request failed.
		 *
		 * @param bannerView The banner that failed to load an ad.
		 * @param exception  The exception that occurred when the ad request failed.
		 */
		void onBannerAdFailedToLoad(@NonNull SASBannerView bannerView, @NonNull Exception exception);


		/**
		 * Called when an ad wants to begin a user action (e.g. click on the ad, play a video).
		 *
		 * @param bannerView The banner that opened an ad.
		 */
		void onBannerAdClicked(@NonNull SASBannerView bannerView);


		/**
		 * Called when the ad is expanding.
		 *
		 * @param bannerView The banner that expanded.
		 */
		void onBannerAdExpanded(@NonNull SASBannerView bannerView);


		/**
		 * Called when the ad is collapsing after having been expanded.
		 *
		 * @param bannerView The banner that is currently collapsing.
		 */
		void onBannerAdCollapsed(@NonNull SASBannerView bannerView);


		/**
		 * Called when the ad is resizing.
		 *
		 * @param bannerView The banner that is currently resizing.
		 */
		void onBannerAdResized(@NonNull SASBannerView bannerView);


		/**
		 * Called when the ad is closing.
		 *
		 * @param bannerView The banner that is currently closing.
		 */
		void onBannerAdClosed(@NonNull SASBannerView bannerView);


		/**
		 * Called when video events occur in the current ad.
		 *
		 * @param bannerView The banner that is concerned by the event.
		 * @param videoEvent The video event.
		 */
		void onBannerAdVideoEvent(@NonNull SASBannerView bannerView, int videoEvent);
	}


	private static final String TAG = SASBannerView.class.getSimpleName();

	@Nullable
	private BannerListener bannerListener;


	/**
	 * Identifier to use with {@link SASBannerView#setParallaxOffset(int)}
	 * to have the offset calculated automatically.
	 */
	static public final int SAS_PARALLAX_AUTOMATIC_OFFSET = Integer.MAX_VALUE;
}
