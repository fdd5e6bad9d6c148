/*
 * Ties the action button of a native self ad to its SelfAdView.
 */
package app.task;

import android.view.View;

/**
 * A click on the action button of a native self ad: the ad opens its target and reports the click.
 */
public class NativeActionClickListener implements View.OnClickListener {

    private final SelfAdView adView;

    public NativeActionClickListener(SelfAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, and the held ad view's reportClick does the work.
        adView.reportClick();
    }
}
