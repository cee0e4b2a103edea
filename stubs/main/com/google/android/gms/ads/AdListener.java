/*
 * Stand-in for the ad service's listener of a full-screen ad, which is not rebuilt here.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
