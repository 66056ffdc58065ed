/*
 * Splash screen that starts the ad SDK for interstitials and then opens the main screen. The
 * callbacks set in _ring_init drive the flow. A load shows the ad once. A failed load, a failed
 * show, a click, a close or an expiry each clear the callbacks and then start _ring_MainActivity.
 */
package net.dalridex.down.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import net.dalridex.down.R;

public class _ring_LaunchActivity extends _ring_BaseActivity {

    /**
     * If the loaded callback fires more than once, only the first call shows an ad.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._ring_activity_launch);
        findViewById(R.id._ring_root).getBackground().setDither(true);
        _ring_init();
    }

    private void _ring_init() {
        // The init listener is empty because the loaded callback set below starts the show.
        Appodeal.initialize(this, getString(R.string._ring_ap_key), Appodeal.INTERSTITIAL,
                list -> {

                });

        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                if (!isShow) {
                    Appodeal.show(_ring_LaunchActivity.this, Appodeal.INTERSTITIAL);
                    isShow = true;
                }
            }

            @Override
            public void onInterstitialFailedToLoad() {
                // Callbacks are cleared first so that no later ad event starts the main screen a
                // second time.
                Appodeal.setInterstitialCallbacks(null);
                _ring_startMainActivity();
            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialShowFailed() {
                Appodeal.setInterstitialCallbacks(null);
                _ring_startMainActivity();
            }

            @Override
            public void onInterstitialClicked() {
                Appodeal.setInterstitialCallbacks(null);
                // After a click, the main screen opens 1200 ms later rather than at once.
                new Handler().postDelayed(() -> _ring_startMainActivity(), 1200);
            }

            @Override
            public void onInterstitialClosed() {
                Appodeal.setInterstitialCallbacks(null);
                _ring_startMainActivity();
            }

            @Override
            public void onInterstitialExpired() {
                Appodeal.setInterstitialCallbacks(null);
                _ring_startMainActivity();
            }
        });


    }

    private void _ring_startMainActivity() {
        startActivity(new Intent(this, _ring_MainActivity.class));
    }
}
