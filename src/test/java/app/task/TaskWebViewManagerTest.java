/*
 * Sets up a plain WebView through TaskWebViewManager.initWebView and drives its installed clients
 * by hand. The shadow WebView exposes the WebViewClient and WebChromeClient. The test calls page
 * start and finish itself and checks the loading view, then sends one bridge prompt.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvalia.one.base.utils.jsbridge.JSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An embedded web view set up by TaskWebViewManager shows its loading view while a page
 * loads and answers the page's bridge prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskWebViewManagerTest {

    @Test
    public void initWebViewShowsLoadingAndAnswersBridgePrompts() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(game);
        View loading = new View(game);
        TaskWebViewManager.getInstance().initWebView(game, page, null, loading);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // Pages load from the network, not only from the cache.
        assertEquals(WebSettings.LOAD_DEFAULT, page.getSettings().getCacheMode());

        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "file:///t/index.html", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(page, "file:///t/index.html");
        assertEquals(View.GONE, loading.getVisibility());

        String prompt = "OfferBridge://offer/getHeadAttribute?";
        // The confirm callback does nothing; only the stored string result is read.
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, "file:///t/index.html", prompt, "", result));
        // The answer equals what JSBridge.callJsPrompt returns for the same prompt, so the chrome
        // client hands bridge prompts to JSBridge.
        assertEquals(JSBridge.callJsPrompt(game, page, prompt), result.getStringResult());
    }
}
