/*
 * Forwards every received broadcast, with its context and intent, unchanged to the
 * TaskBroadcastDispatcher singleton.
 */
package com.dorvalia.one.task.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.task.TaskBroadcastDispatcher;

public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskBroadcastDispatcher.getInstance().dispatch(context, intent);
    }
}
