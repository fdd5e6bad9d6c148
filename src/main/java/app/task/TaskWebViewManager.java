/*
 * Prepares a WebView for task pages. It turns the scrollbars off and JavaScript and DOM storage
 * on. It sets a TaskWebViewClient2 that holds the loading and error views and a
 * TaskWebChromeClient2 that routes prompts to JSBridge. It then sets JSBridge to the "OfferBridge"
 * protocol with OfferModule. initWebView runs these steps in that order through the singleton.
 */
package app.task;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorvalia.one.base.utils.jsbridge.JSBridge;
import com.dorvalia.one.task.jsmodule.OfferModule;
import com.dorvalia.one.task.ui.webview.TaskBannerWebView;

public class TaskWebViewManager {
    private static TaskWebViewManager instance = null;
    static String tag = "TaskWebViewManger";

    private TaskWebViewManager() {}

    public static TaskWebViewManager getInstance(){
        if(instance == null){
            instance = new TaskWebViewManager();
        }
        return instance;
    }

    public void initWebView(Activity activity, WebView webView, ImageView errorImageView, Object loadingView){
        if(webView != null) {
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollContainer(false);
            TaskWebViewManager.getInstance().configWebSettings(webView);
            TaskWebViewManager.getInstance().setWebClient(webView,errorImageView,loadingView);
            TaskWebViewManager.getInstance().setChromeClient(activity,webView);
            TaskWebViewManager.getInstance().initJsBridge();
        }
    }

    /**
     * 设置 web setting
     *
     * @param webView
     */
    public void configWebSettings(WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // JavaScript must stay enabled, since the bridge works through prompt() calls made by
            // page scripts.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * 设置 web chrome client
     *
     * @param webView
     */
    public void setChromeClient(Activity activity,WebView webView) {
        // Without an activity no chrome client is set, and prompts from the page then do not reach
        // JSBridge.
        if (activity != null && webView != null) {
            webView.setWebChromeClient(new TaskWebChromeClient2(this,activity));
        }
    }


    /**
     * 设置 web client
     *
     * @param webView
     */
    public void setWebClient(WebView webView, ImageView errorImageView, Object loadingView) {
        if (webView != null) {
            webView.setWebViewClient(new TaskWebViewClient2(this,loadingView,errorImageView));
        }
    }

    /**
     * 设置banner
     *
     */
    void addBannerView(Object bannerView) {
        // Only a TaskBannerWebView is acted on; any other object, or null, is ignored without a
        // log.
        if(bannerView != null){
            if(bannerView instanceof TaskBannerWebView){
                TaskLog.info(tag + " add banner view");
                ((TaskBannerWebView)bannerView).addBannerView();
            }
        }
    }

    /**
     * 初始化js 交互
     */
    public void initJsBridge() {
        // JSBridge configuration is shared. Clearing it on every call drops any earlier
        // registrations and leaves only OfferModule under "OfferBridge", and each initWebView call
        // repeats this.
        JSBridge.getConfig().clear();
        JSBridge.getConfig().setProtocol("OfferBridge").registerModule(OfferModule.class);
    }

}
