/*
 * Callback interface for self ads; each method receives the AdViewable concerned, so one listener
 * can serve several ads.
 */
package app.task;

import android.view.View;

import com.dorvalia.one.adboost.AdError;

/**
 * What the game hears about a self ad: the built view once it is loaded, a failure, a click.
 */
public interface SelfAdListener {

    void onAdLoaded(AdViewable ad, View adView);

    void onAdFailed(AdViewable ad, AdError error);

    void onAdClicked(AdViewable ad);
}
