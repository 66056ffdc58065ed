// Stand-in for the ad SDK, which is not served here: no ad network is reachable, so no interstitial
// ever loads. Only the members the app calls.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class Appodeal {

    public static final int INTERSTITIAL = 3;

    private static InterstitialCallbacks callbacks;

    public interface InitCallback {
        void onInitFinished(List<String> errors);
    }

    /**
     * Finishes at once on the main thread and reports the failed load to the callbacks set by then.
     */
    public static void initialize(Activity activity, String key, int types, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onInitFinished(Collections.emptyList());
            if (callbacks != null) {
                callbacks.onInterstitialFailedToLoad();
            }
        });
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks interstitialCallbacks) {
        callbacks = interstitialCallbacks;
    }

    public static boolean isLoaded(int type) {
        return false;
    }

    public static void show(Activity activity, int type) {
    }
}
