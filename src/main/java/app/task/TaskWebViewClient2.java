/*
 * Drives two indicator views from the web view's load callbacks and passes every finished page to
 * TaskWebViewManager.addBannerView. Either view may be null or a non-View object; setVisible then
 * does nothing, so callers pass only the views their screen has.
 */
package app.task;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * The task pages' web view client: shows the loading view (a View, such as WebActivity's progress
 * bar) while a page loads, and the error image when the page fails; a banner whose page has
 * loaded is handed to the manager, which shows it.
 */
class TaskWebViewClient2 extends WebViewClient {
    final TaskWebViewManager manager;
    final Object loadingView;
    final ImageView errorImageView;

    TaskWebViewClient2(TaskWebViewManager manager, Object loadingView, ImageView errorImageView) {
        this.manager = manager;
        this.loadingView = loadingView;
        this.errorImageView = errorImageView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        setVisible(loadingView, true);
        // A new load hides an earlier error image, so a reload clears the error state.
        setVisible(errorImageView, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        setVisible(loadingView, false);
        // Called for every page that finishes, not only banners; the manager decides what to do
        // with it.
        manager.addBannerView(view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from images, scripts and other subresources are ignored; only a failed main page
        // shows the error image.
        if (request.isForMainFrame()) {
            DebugLog.error("TaskWebViewClient2 load error:" + request.getUrl());
            setVisible(errorImageView, true);
        }
    }

    private static void setVisible(Object view, boolean visible) {
        if (view instanceof View) {
            ((View) view).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
