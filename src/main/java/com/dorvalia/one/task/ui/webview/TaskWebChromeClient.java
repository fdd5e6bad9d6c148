/*
 * Keeps state across callbacks: the full-screen video view with its callback, and the pending file
 * chooser callback. Entering and leaving video swaps the visibility of the two layouts, and
 * onBackPressed lets the activity close a video before handling back itself. The file chooser is a
 * two-step exchange. onShowFileChooser starts the picker with FILE_CHOOSER_REQUEST, and
 * onFileChooserResult, reached through TaskWebManager.onActivityResult, answers the page once.
 */
package com.dorvalia.one.task.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalia.one.base.utils.jsbridge.JSBridge;

/**
 * WebActivity's chrome client: answers the page's bridge prompts, shows the load progress and the
 * page title, plays full-screen video in the video layout (hiding the page layout), and hands the
 * page a file chooser whose result comes back through WebActivity.onActivityResult.
 */
public class TaskWebChromeClient extends WebChromeClient {

    /**
     * The request code that onFileChooserResult matches results against; results with other codes
     * are left alone.
     */
    static final int FILE_CHOOSER_REQUEST = 1001;
    private final Activity activity;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private final View loadingView;
    private final ViewGroup videoLayout;
    private final ViewGroup nonVideoLayout;
    private View customView;
    private CustomViewCallback customViewCallback;
    private ValueCallback<Uri[]> fileCallback;

    public TaskWebChromeClient(Activity activity, ProgressBar progressBar, TextView titleView,
                               View loadingView, ViewGroup videoLayout, ViewGroup nonVideoLayout) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.loadingView = loadingView;
        this.videoLayout = videoLayout;
        this.nonVideoLayout = nonVideoLayout;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Every prompt is answered here and true is returned, so the web view never shows its own
        // prompt dialog. A message the bridge does not handle is confirmed with null.
        result.confirm(JSBridge.callJsPrompt(activity, view, message));
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar shows while progress is below 100 and hides at 100, so the next page load
            // shows it again.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only the ad page mode has the video layouts.
        if (videoLayout == null || customView != null) {
            // A request while a video already shows, or on a screen without video layouts, is
            // refused at once by telling the web view the view is hidden.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // INVISIBLE keeps the page layout's size while the video covers it.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            videoLayout.removeView(customView);
            nonVideoLayout.setVisibility(View.VISIBLE);
            // The layouts are restored before the web view is told the video is gone. customView
            // is cleared last, so a second call does nothing.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        fileCallback = filePathCallback;
        // Returning true tells the web view this client will answer through the callback. A second
        // chooser request before the first result replaces the stored callback.
        activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
        return true;
    }

    /**
     * Hands the chosen files to the page that opened the file chooser.
     */
    public void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            // Cleared after one answer, so a late result with the same request code does nothing.
            fileCallback = null;
        }
    }

    /**
     * @return true when the back press closed the full-screen video
     */
    public boolean onBackPressed() {
        if (customView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
