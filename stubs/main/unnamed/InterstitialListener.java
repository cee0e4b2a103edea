/*
 * Stand-in for the ad service's listener of a full-screen ad, which is not rebuilt here.
 */
package unnamed;

public class InterstitialListener {

    public void onAdClosed() {
    }
}
