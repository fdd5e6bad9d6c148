/*
 * Callback that pays a finished task's reward; only the count is passed.
 */
package app.task;

import android.content.Context;

/**
 * Called to grant the reward of a completed task, as a count only.
 */
public interface TaskActiveListener {
    public void onReward(Context context, int rewardCount);
}
