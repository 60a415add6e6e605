package com.smartadserver.android.library.mediation;

/**
 * Base interface of the mediation adapters (banner, interstitial, rewarded video, native) that an app supplies to
 * load ads from third party SDKs. Adapters are created by name, from the ad response, through a public no-argument
 * constructor.
 */
public interface SASMediationAdapter {

    /**
     * Releases the resources of the adapter.
     */
    void onDestroy();
}
