/*
 * Plain static slots with no logic. Each stays null until the game assigns it, and a new
 * assignment replaces the old listener for all later rewards.
 */
package com.dorvalia.one.task;

import app.task.RewardListener;
import app.task.TaskActiveListener;

/**
 * Where the game hands the SDK its reward listeners. TaskShowMsg pays a completed task's reward to
 * rewardsListener, or to taskActiveListener when only that one is set.
 */
public class TaskAgent {

    public static RewardListener rewardsListener;
    public static TaskActiveListener taskActiveListener;
}
