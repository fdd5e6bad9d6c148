/*
 * Hands any click on a banner self ad to its ad view's reportClick, the same call the action
 * button's listener makes.
 */
package app.task;

import android.view.View;

/**
 * A click on a whole banner self ad: the ad opens its target and reports the click.
 */
public class BannerClickListener implements View.OnClickListener {

    private final SelfAdView adView;

    public BannerClickListener(SelfAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.reportClick();
    }
}
