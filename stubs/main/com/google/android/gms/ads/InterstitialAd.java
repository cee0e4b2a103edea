/*
 * Stand-in for the ad service's full-screen ad, which is not rebuilt here: no network and no ad
 * content. It counts as loaded once loadAd was called; show() closes it at once, telling the
 * listener, so each gated action goes on as after a real ad. A shown ad is no longer loaded. As
 * the real one, it is shown from the main thread only.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Looper;

public class InterstitialAd {
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("show must be called on the main thread");
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
