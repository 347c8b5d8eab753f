package com.google.android.gms.ads;

/**
 * Test code alone: an interstitial that has loaded and is closed as soon as it shows, with the
 * listener that the app gave to ad.
 */
public class LoadedAd extends InterstitialAd {
    public LoadedAd(InterstitialAd ad) {
        super(null);
        setAdListener(ad.listener);
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void show() {
        listener.onAdClosed();
    }
}
