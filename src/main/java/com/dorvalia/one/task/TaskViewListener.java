package com.dorvalia.one.task;

/**
 * The game's listener for a task view the SDK shows for it (the interstitial task dialog from
 * TaskManager.showInterstitialTask, the banner from TaskManager.createBannerView).
 */
public interface TaskViewListener {

    /**
     * The view is on screen.
     */
    void onShow();

    /**
     * The view was closed.
     */
    void onClose();
}
