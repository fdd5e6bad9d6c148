/*
 * Parses prompt messages against one static, process-wide Config and dispatches them by reflection
 * to the static methods of module classes. Modules must be registered, and the protocol set,
 * before a page sends its first prompt. Until then the protocol is empty, so the prefix is just
 * "://".
 */
package com.dorvalia.one.base.utils.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import app.task.DebugLog;

/**
 * The page-to-native bridge. A page calls native code through window.prompt; the web view's
 * chrome client hands the prompt text to {@link #callJsPrompt} and answers the prompt with what
 * the module method returned.
 * <p>
 * Message format: {@code PROTOCOL://MODULE/METHOD?ARGUMENT}
 * <ul>
 * <li>PROTOCOL: the configured protocol, "OfferBridge" for the task pages;</li>
 * <li>MODULE: a registered module's {@link JsModule#getModuleName()}, e.g. "offer";</li>
 * <li>METHOD: the name of a public static method of that module;</li>
 * <li>ARGUMENT: everything after the first '?', passed as it is (a task id, a JSON text, or
 * nothing); without a '?' the argument is "".</li>
 * </ul>
 * Examples: {@code prompt("OfferBridge://offer/getOfferDatas?")},
 * {@code prompt("OfferBridge://offer/gotoTaskDetial?" + taskId)}.
 * <p>
 * The method's first parameter gets the hosting activity, or else the web view, whichever its type
 * accepts (null when neither does); its second parameter gets the argument. The prompt returns the
 * method's String result. Void methods, a null result, a message of another protocol, an unknown
 * module or method, and a method that throws all return null.
 * <p>
 * The task views load the list template with a query naming the page to show: {@code ?page=OP&type=0|1}
 * for the task dialog (OP: dialogRule, dialogDesc, interstitialVerRule, interstitialDesc),
 * {@code ?page=banner&position=N} and {@code ?page=nativeRule|nativeDesc}. Such a page shows the
 * one task from offer/getShowLocationTaskData and starts it with offer/startExcuteTask?TASK_JSON
 * (the task's JSON, which holds its "id" and "enterType"). Without a query it is the task list.
 */
public class JSBridge {

    private static final String TAG = "JSBridge";
    /**
     * One shared config for all web views, so registering a module affects every page.
     */
    private static final Config config = new Config();

    public static Config getConfig() {
        return config;
    }

    /**
     * The protocol and the registered modules, by module name.
     */
    public static class Config {
        private String protocol = "";
        private final Map<String, Class<? extends JsModule>> modules = new HashMap<>();

        public void clear() {
            // Removes the modules but keeps the protocol.
            modules.clear();
        }

        public Config setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Config registerModule(Class<? extends JsModule> moduleClass) {
            try {
                // The module is instantiated through its no-argument constructor only to read its
                // name. A class without one, or whose constructor throws, is logged and left
                // unregistered. A second module with the same name replaces the first.
                modules.put(moduleClass.getDeclaredConstructor().newInstance().getModuleName(), moduleClass);
            } catch (Exception e) {
                DebugLog.error(TAG + " register module error", e);
            }
            return this;
        }
    }

    /**
     * Runs the module method a prompt message names (see the class comment) and returns its
     * result for the page.
     */
    public static String callJsPrompt(Activity activity, WebView view, String message) {
        String head = config.protocol + "://";
        // A null message, and a message of another protocol, both return null before any parsing.
        if (message == null || !message.startsWith(head)) {
            return null;
        }
        String call = message.substring(head.length());
        int q = call.indexOf('?');
        String argument = q < 0 ? "" : call.substring(q + 1);
        String path = q < 0 ? call : call.substring(0, q);
        // In the example the slash is at index 5, giving module "offer" and method
        // "gotoTaskDetial". A path without '/' has no module and ends in the null branch below.
        int slash = path.indexOf('/');
        Class<? extends JsModule> module = slash < 0 ? null : config.modules.get(path.substring(0, slash));
        Method method = module == null ? null : findMethod(module, path.substring(slash + 1));
        if (method == null) {
            DebugLog.error(TAG + " no bridge method for " + path);
            return null;
        }
        try {
            Class<?> hostType = method.getParameterTypes()[0];
            // A first parameter typed Activity gets the activity and one typed WebView gets the
            // view. One typed Object gets the activity, since the activity is tried first. A null
            // activity falls through to the view.
            Object host = hostType.isInstance(activity) ? activity : hostType.isInstance(view) ? view : null;
            Object result = method.invoke(null, host, argument);
            // A non-String result is turned into text with toString.
            return result == null ? null : result.toString();
        } catch (Exception e) {
            DebugLog.error(TAG + " bridge call " + path + " failed", e);
            return null;
        }
    }

    private static Method findMethod(Class<?> module, String name) {
        // getMethods lists only public methods, inherited ones included, and the first one that
        // matches by name, static modifier and (any, String) signature is used. When overloads
        // both match, the winner follows getMethods order, which Java leaves unspecified.
        for (Method m : module.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterTypes().length == 2 && m.getParameterTypes()[1] == String.class) {
                return m;
            }
        }
        return null;
    }
}
