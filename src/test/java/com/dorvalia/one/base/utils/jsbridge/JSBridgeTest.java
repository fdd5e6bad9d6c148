package com.dorvalia.one.base.utils.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The prompt message rules: which method runs, what its parameters get, and what the page gets
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

    /**
     * Registered under the name "echo". Each method returns text that shows which parameters it
     * received.
     */
    public static class EchoModule implements JsModule {
        public String getModuleName() {
            return "echo";
        }

        public static String toActivity(Activity activity, String argument) {
            return activity == null ? "no activity" : argument;
        }

        public static String toView(WebView view, String argument) {
            return view == null ? "no view" : "view " + argument;
        }

        public static void nothing(Activity activity, String argument) {
        }
    }

    @Test
    public void promptRunsTheNamedMethodOfARegisteredModule() {
        JSBridge.getConfig().clear();
        JSBridge.getConfig().setProtocol("Test").registerModule(EchoModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);

        // Only the first '?' splits the argument from the method, so the '?' inside the JSON value
        // reaches the method unchanged.
        assertEquals("{\"q\":\"a?b\"}", JSBridge.callJsPrompt(activity, view, "Test://echo/toActivity?{\"q\":\"a?b\"}"));
        // With no '?' at all the argument is empty, so toView returns "view " with its trailing
        // space.
        assertEquals("view ", JSBridge.callJsPrompt(activity, view, "Test://echo/toView"));
        // A null view is passed through to the method rather than rejected.
        assertEquals("no view", JSBridge.callJsPrompt(activity, null, "Test://echo/toView?x"));
        // A void method gives the page null.
        assertNull(JSBridge.callJsPrompt(activity, view, "Test://echo/nothing?x"));

        assertNull(JSBridge.callJsPrompt(activity, view, "Test://echo/missing?x"));
        assertNull(JSBridge.callJsPrompt(activity, view, "Test://offer/toView?x"));
        assertNull(JSBridge.callJsPrompt(activity, view, "OfferBridge://echo/toView?x"));
        // clear() drops the protocol and the modules, so a message that worked before now gives
        // null.
        JSBridge.getConfig().clear();
        assertNull(JSBridge.callJsPrompt(activity, view, "Test://echo/toView?x"));
    }
}
