/*
 * Builds the report body on the caller's thread and sends it from a new thread for each report, so
 * report returns at once and a slow server does not hold up the caller. The POST's outcome is not
 * checked.
 */
package app.task;

import org.json.JSONObject;

/**
 * Reports self-ad shows and clicks to the server's statistics, as DataAgent does for tasks: a
 * POST to "http://" + Constants.host + "/stat/ad" with the parameters as a JSON object body, sent
 * off the calling thread.
 */
public class AdReporter {

    public static final String EVENT_SHOW = "show";
    public static final String EVENT_CLICK = "click";

    public static void report(String placement, String res, String event, String page, String pkgname) {
        try {
            final String url = "http://" + Constants.host + "/stat/ad";
            // JSONObject.put drops a key whose value is null, so a missing page or pkgname is
            // simply absent from the body.
            final String body = new JSONObject().put("placement", placement).put("res", res)
                    .put("event", event).put("page", page).put("pkgname", pkgname).toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpHelper.getInstance().post(url, body);
                }
            }).start();
        } catch (Exception e) {
            DebugLog.error("ad report error", e);
        }
    }
}
