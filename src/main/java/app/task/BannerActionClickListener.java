/*
 * Hands a click on a banner self ad's action button to the ad view it was built with; the clicked
 * view itself is not used.
 */
package app.task;

import android.view.View;

/**
 * A click on the action button of a banner self ad: the ad opens its target and reports the click.
 */
public class BannerActionClickListener implements View.OnClickListener {

    private final SelfAdView adView;

    public BannerActionClickListener(SelfAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.reportClick();
    }
}
