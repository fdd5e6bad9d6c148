/*
 * A WebView whose two constructors both run the same settings step, so a view inflated from layout
 * and one built in code both start with script, DOM storage and local file reading on before any
 * page loads.
 */
package com.dorvalia.one.task.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view every task page runs in (inflated from gameone_activity_web, or made by the task
 * views). The pages are local template files that call the bridge from script, so script, DOM
 * storage and file access are on.
 */
public class TaskWebView extends WebView {

    public TaskWebView(Context context) {
        super(context);
        init();
    }

    public TaskWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
