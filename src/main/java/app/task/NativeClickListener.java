/*
 * Ties a whole native self ad view to its SelfAdView; the clicked view is ignored, and reportClick
 * does the work.
 */
package app.task;

import android.view.View;

/**
 * A click on a whole native self ad: the ad opens its target and reports the click.
 */
public class NativeClickListener implements View.OnClickListener {

    private final SelfAdView adView;

    public NativeClickListener(SelfAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.reportClick();
    }
}
