/*
 * Makes an interstitial's readiness independent of the page: the page argument is ignored.
 */
package app.task;

/**
 * A loaded interstitial of one network, kept in AdCache.interstitialAds.
 */
public class InterstitialAdWrapper extends AdFilled {

    /**
     * A loaded interstitial may be shown on any page.
     */
    public boolean isReadyFor(String page) {
        return isReady();
    }
}
