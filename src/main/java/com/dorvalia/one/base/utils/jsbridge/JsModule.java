package com.dorvalia.one.base.utils.jsbridge;

/**
 * A group of page-callable methods registered with {@link JSBridge}. The methods are the class's
 * public static methods: (hosting Activity or WebView, String argument), returning a String or
 * nothing.
 */
public interface JsModule {

    /**
     * The name the page uses for this module, as in OfferBridge://offer/...
     */
    String getModuleName();
}
