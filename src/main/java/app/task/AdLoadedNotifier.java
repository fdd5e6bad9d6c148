/*
 * Reads the view's listener and built view only when run, so both must be set before it runs.
 */
package app.task;

/**
 * Tells a self ad's listener, on the handler it is posted to, that its view is built.
 */
public class AdLoadedNotifier implements Runnable {

    private final SelfAdView adView;

    public AdLoadedNotifier(SelfAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        adView.listener.onAdLoaded(adView, adView.adView);
    }
}
