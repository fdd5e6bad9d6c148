/*
 * Answers every JavaScript prompt() raised in a task web view by passing its message to JSBridge.
 * The prompt is then confirmed with JSBridge's return value, which the page receives as the
 * prompt's result.
 */
package app.task;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorvalia.one.base.utils.jsbridge.JSBridge;

class TaskWebChromeClient2 extends WebChromeClient{
    final TaskWebViewManager manager;
    final Activity activity;

    TaskWebChromeClient2(TaskWebViewManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(JSBridge.callJsPrompt(activity, view, message));
        // Returning true tells WebView that the prompt is handled, so no dialog appears.
        return true;
    }
}
