/*
 * Builds one statistics event per call and posts it from a new thread, so the caller never waits
 * for the network and never sees an error.
 */
package com.dorvalia.one.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import app.task.Constants;
import app.task.DebugLog;
import app.task.HttpHelper;
import app.task.StatRequestParams;

/**
 * Sends the task statistics to the server: each event is a POST to "http://" + Constants.host +
 * "/stat/task" whose JSON object body holds the common parameters of StatRequestParams (app,
 * network, system and device) and the event's own fields, sent off the calling thread.
 */
public class DataAgent {

    /**
     * @param position  where the task was entered, as TaskStatistics.mapLocationCode gives it
     * @param action    the event code, such as "3" for start or "9" for complete
     * @param operation the operation code
     * @param taskIds   the ids the event is about; may be null
     * @param pkgName   the task's target (package, URL or copy text); may be null
     * @param taskType  the task type code; may be null
     */
    public static void trackTaskEvent(final String position, final String action, final String operation,
                                      final String[] taskIds, final String pkgName, final String taskType) {
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                // The four common parameter maps are copied in this order, so a key in a later map
                // overwrites the same key from an earlier one.
                for (Map<String, String> params : new Map[]{StatRequestParams.getAppParams(),
                        StatRequestParams.getNetParams(), StatRequestParams.getSystemParams(),
                        StatRequestParams.getDeviceParams()}) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        body.put(entry.getKey(), entry.getValue());
                    }
                }
                // putOpt leaves out a null value, so fields the caller passes as null are absent
                // from the body. These event fields are written after the common ones and replace
                // any common key of the same name.
                body.putOpt("position", position);
                body.putOpt("action", action);
                body.putOpt("operation", operation);
                // Each id becomes one array element; for example {"a","b"} is sent as ["a","b"].
                body.putOpt("task_ids", taskIds == null ? null : new JSONArray(taskIds));
                body.putOpt("pkgname", pkgName);
                body.putOpt("task_type", taskType);
                HttpHelper.getInstance().post("http://" + Constants.host + "/stat/task", body.toString());
            } catch (Exception e) {
                DebugLog.error("DataAgent trackTaskEvent error", e);
            }
        }).start();
    }
}
