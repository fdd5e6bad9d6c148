/*
 * Follows a completed task's reward from TaskManager.completeTask onward. Which TaskAgent listener
 * is set decides whether anyone is paid and the state the task is left in. Completed rewards are
 * shown through TaskShowMsg's dialog, and app-verified payments are recorded through
 * TaskProviderManager. Listeners and task data are static, so they are reset after every test.
 */
package com.dorvalia.one.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.task.TaskAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.task.Task;
import app.task.TaskActionTest;
import app.task.TaskDataManager;
import app.task.TaskDataStore;
import app.task.TaskDbHelper;
import app.task.TaskManager;
import app.task.TaskProviderManager;

/**
 * A completed task's reward goes to the game's listener, is shown in the rewards dialog,
 * and for app-verified tasks is kept in TaskDbHelper's table.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskShowMsgTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each payment is recorded as text, such as "Coins 5" or "count 5", so one list can show which
     * listener was paid.
     */
    private final List<String> rewards = new ArrayList<>();

    @After
    public void removeListeners() {
        TaskAgent.rewardsListener = null;
        TaskAgent.taskActiveListener = null;
        TaskActionTest.clearTaskData();
    }

    private void listen() {
        TaskAgent.rewardsListener = (context, name, count) -> rewards.add(name + " " + count);
    }

    /**
     * Completes the task, runs the work posted to the main looper, and returns the state that was
     * stored rather than the object's own.
     */
    private Task.TaskState complete(Task task) {
        TaskManager.getInstance().completeTask(app, task);
        shadowOf(Looper.getMainLooper()).idle();
        return TaskDataStore.getInstance().getTaskById(task.getId()).getTaskState();
    }

    @Test
    public void completedTaskPaysItsRewardToOneListener() {
        Task unheard = TaskActionTest.task("t1", "web");
        Task counted = TaskActionTest.task("t2", "web");
        Task named = TaskActionTest.task("t3", "web");
        Task empty = TaskActionTest.task("t4", "web");
        // A task with a zero reward, used to show that it pays nothing.
        empty.getCurTaskBranch().setRewards_count(0);
        TaskActionTest.current(unheard, counted, named, empty);

        // With no listener set, the task stays COMPLETED.
        assertEquals(Task.TaskState.COMPLETED, complete(unheard));
        // With only the count listener set, t2's reward of 5 is reported as "count 5", and the
        // task becomes CLOSE.
        TaskAgent.taskActiveListener = (context, count) -> rewards.add("count " + count);
        assertEquals(Task.TaskState.CLOSE, complete(counted));
        listen();
        // With both listeners set, t3 is paid only to the rewards listener, and the zero-reward t4
        // adds nothing, yet both become CLOSE.
        assertEquals(Task.TaskState.CLOSE, complete(named));
        assertEquals(Task.TaskState.CLOSE, complete(empty));
        assertEquals(Arrays.asList("count 5", "Coins 5"), rewards);
    }

    @Test
    public void completedRewardIsShownOnceInTheRewardsDialog() {
        // Cleared at the start too, so completed tasks left by another test cannot appear in this
        // dialog.
        TaskActionTest.clearTaskData();
        listen();
        // A zero-reward task before it holds back no dialog.
        Task empty = TaskActionTest.task("t0", "web");
        empty.getCurTaskBranch().setRewards_count(0);
        Task task = TaskActionTest.task("t1", "web");
        TaskActionTest.current(empty, task);
        complete(empty);
        complete(task);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The dialog is shown through the main looper, so it is idled before the dialog is looked
        // up.
        TaskShowMsg.showRewardsMsg(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskRewardsMsgDialog);
        String shown = ((TextView) dialog.findViewById(R.id.gameone_tv_rewards_msg)).getText().toString();
        // The shown text names the 5 Coins of t1, and emptying the completed list afterwards means
        // a second call has nothing left to show.
        assertTrue(shown, shown.contains(" 5 Coins"));
        assertTrue(TaskDataManager.loadCompleteTasks().isEmpty());
    }

    /**
     * An app-verified task pays only for another app's target, once its row in the table says so;
     * the row is kept only when a listener is paid, and an upgrade of the table empties it.
     */
    @Test
    public void appVerifiedRewardIsKeptInTheTaskTable() {
        // v1's target is another app's package, while v2's target below is this app's own package.
        Task other = TaskActionTest.task("v1", "app");
        other.getTaskContentBean().setTarget_id("com.example.game");
        Task own = TaskActionTest.task("v2", "app");
        own.getTaskContentBean().setTarget_id(app.getPackageName());
        other.getCurTaskBranch().setVerificationByApp(true);
        own.getCurTaskBranch().setVerificationByApp(true);
        TaskActionTest.current(other, own);
        TaskProviderManager provider = TaskProviderManager.getInstance();
        // With no listener nothing is paid, and nothing is kept as paid.
        complete(other);
        // With no listener, v1 is not marked as rewarded even though it was completed.
        assertFalse(provider.isRewarded(app, "v1"));

        listen();
        complete(other);
        complete(own);
        // Only v1 pays, once; v2 pays nothing because its target is this app.
        assertEquals(Arrays.asList("Coins 5"), rewards);
        assertTrue(provider.isRewarded(app, "v1"));
        assertFalse(provider.isRewarded(app, "v2"));

        // An upgrade drops the task table and makes it anew.
        TaskDbHelper helper = new TaskDbHelper(app);
        // Upgrading from version 1 to 2 removes the recorded payment.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertFalse(provider.isRewarded(app, "v1"));
    }
}
