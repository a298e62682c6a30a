// Stand-in for Google Mobile Ads: a banner view that loads an empty ad, shown as a plain strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** An empty ad holds nothing to release. */
    public void destroy() {
    }

    public void loadAd(AdRequest request) {
        MobileAds.later(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
