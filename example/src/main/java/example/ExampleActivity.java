/*
 * Sets up the library from the launching Intent's extras and shows one banner. It points the
 * shared SASConfiguration at the given base URL and configures it for the site id. It then builds
 * a LinearLayout holding a SASBannerView, attaches a listener that prints each banner event, and
 * loads the placement. Configuration must succeed before the banner is created; if it fails, the
 * Activity prints the error and shows no content at all.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.util.SASConfiguration;

/**
 * The host app's part, and no more: it configures the library against the ad server whose base URL
 * it is given, adds a banner to its layout, loads a placement and prints what the banner listener
 * reports.
 */
public class ExampleActivity extends Activity {

    /**
     * Keys that a launcher such as RunExample fills. The site id is read as an int and the format
     * id as a long, so they must be put with those types, or the readers fall back to their
     * default of 0.
     */
    public static final String EXTRA_BASE_URL = "baseUrl";
    public static final String EXTRA_SITE_ID = "siteId";
    public static final String EXTRA_PAGE_NAME = "pageName";
    public static final String EXTRA_FORMAT_ID = "formatId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing site id extra gives 0, and that same value is used both for configure and for
        // the placement below.
        int siteId = getIntent().getIntExtra(EXTRA_SITE_ID, 0);

        SASConfiguration configuration = SASConfiguration.getSharedInstance();
        // A missing base URL extra passes null here.
        configuration.setManualBaseUrl(getIntent().getStringExtra(EXTRA_BASE_URL));
        try {
            // Any exception from configure ends onCreate before setContentView, so no banner is
            // created and no ad call is made.
            configuration.configure(this, siteId);
        } catch (Exception e) {
            System.out.println("configure failed: " + e);
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        setContentView(layout);
        SASBannerView banner = new SASBannerView(this);
        // LinearLayout.LayoutParams takes pixels, so the banner is 320 by 50 pixels, not
        // density-independent units.
        layout.addView(banner, new LinearLayout.LayoutParams(320, 50));
        // Each callback only prints; the load result arrives either as onBannerAdLoaded with the
        // insertion id or as onBannerAdFailedToLoad with the exception.
        banner.setBannerListener(new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement) {
                System.out.println("onBannerAdLoaded: insertion " + adElement.getInsertionId());
            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e) {
                System.out.println("onBannerAdFailedToLoad: " + e);
            }

            @Override
            public void onBannerAdClicked(SASBannerView bannerView) {
                System.out.println("onBannerAdClicked");
            }

            @Override
            public void onBannerAdExpanded(SASBannerView bannerView) {
                System.out.println("onBannerAdExpanded");
            }

            @Override
            public void onBannerAdCollapsed(SASBannerView bannerView) {
                System.out.println("onBannerAdCollapsed");
            }

            @Override
            public void onBannerAdResized(SASBannerView bannerView) {
                System.out.println("onBannerAdResized");
            }

            @Override
            public void onBannerAdClosed(SASBannerView bannerView) {
                System.out.println("onBannerAdClosed");
            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent) {
                System.out.println("onBannerAdVideoEvent: " + videoEvent);
            }
        });
        // The placement reuses siteId, so the site configured above and the site requested always
        // match; a missing format id extra gives 0.
        banner.loadAd(new SASAdPlacement(siteId, getIntent().getStringExtra(EXTRA_PAGE_NAME),
                getIntent().getLongExtra(EXTRA_FORMAT_ID, 0), ""));
    }
}
