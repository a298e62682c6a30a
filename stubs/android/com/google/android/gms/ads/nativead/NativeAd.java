// Stand-in for Google Mobile Ads: an empty native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    /** An empty ad holds nothing to release. */
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
