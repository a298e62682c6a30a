// Stand-in for Google Mobile Ads (not served on Maven Central): an ad service that always
// answers with an empty ad, so the app's own ad code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        later(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** Answers on the main thread after the caller returns, as the service does. */
    public static void later(Runnable answer) {
        MAIN.post(answer);
    }
}
