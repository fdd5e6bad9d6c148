/*
 * Exercises the task checks that run off the main thread. TaskCheckService's static checkThread
 * waits for queued tasks and completes them. TaskCheckAppInstallService and TaskCheckRunnable look
 * for an installed target, and TaskReceiver and TaskManager.finishTask lead into these checks.
 * Tasks are made RUNNING and current with the helper, services are driven with Robolectric
 * controllers, and the tests poll thread and task state in sleep loops because the work happens on
 * other threads. Rewards are observed through the static TaskAgent.rewardsListener, which each
 * test resets in finally.
 */
package com.dorvalia.one.task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorvalia.one.task.TaskAgent;

import com.dorvalia.one.task.receiver.TaskReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.task.CloseDialogReceiver;
import app.task.RunningAppsTest;
import app.task.Task;
import app.task.TaskActionTest;
import app.task.TaskCheckRunnable;
import app.task.TaskDataStore;
import app.task.TaskManager;
import app.task.TaskNotifier2;
import app.task.TaskShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The time check, the install check reached through TaskReceiver, and finishTask.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCheckServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clear() {
        TaskActionTest.clearTaskData();
    }

    /**
     * Builds a task with a target id and marks it RUNNING. The target is a package name for app
     * tasks and null otherwise. The task is passed to TaskActionTest.current on its own; a test
     * that needs several current tasks calls current again with all of them, as the time check
     * test does.
     */
    private static Task running(String id, String type, String targetId) {
        Task task = TaskActionTest.task(id, type);
        task.getTaskContentBean().setTarget_id(targetId);
        task.setTaskState(Task.TaskState.RUNNING);
        TaskActionTest.current(task);
        return task;
    }

    /**
     * Reads the state back from TaskDataStore, so the assertions see what the code stored and not
     * the test's own Task object.
     */
    private static Task.TaskState state(String id) {
        return TaskDataStore.getInstance().getTaskById(id).getTaskState();
    }

    /**
     * Tries up to 500 times, 20 ms apart (about 10 seconds), until the worker is blocked in
     * WAITING, which these tests take as idle. It fails if the worker never gets there.
     */
    private static void awaitWorkerWaiting() throws InterruptedException {
        for (int i = 0; i < 500 && TaskCheckService.checkThread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        assertEquals(Thread.State.WAITING, TaskCheckService.checkThread.getState());
    }

    /**
     * Tries up to 100 times, 50 ms apart (about 5 seconds), until the stored state is COMPLETED.
     */
    private static void awaitCompleted(String id) throws InterruptedException {
        for (int i = 0; i < 100 && state(id) != Task.TaskState.COMPLETED; i++) {
            Thread.sleep(50);
        }
        assertEquals(Task.TaskState.COMPLETED, state(id));
    }

    /**
     * The worker loops without growing its stack, pays a share's
     * reward to the activity that shared and a later one not to that activity once it is closed,
     * and ends when the service is destroyed.
     */
    @Test
    public void timeCheckCompletesTheTaskAfterItsExperienceTime() throws Exception {
        List<Object> paidTo = new ArrayList<>();
        // Records the context each reward is paid to, so the test can tell which activity received
        // it.
        TaskAgent.rewardsListener = (context, name, count) -> paidTo.add(context);
        Task web = running("w1", "web", null);
        // w1 is given an experience time of 1 before it is queued.
        web.getCurTaskBranch().setExprienceTime(1);
        // Makes both w1 and s1 current; the running() call inside had made only s1 current.
        TaskActionTest.current(web, running("s1", "share", null));
        ServiceController<TaskCheckService> service = Robolectric.buildService(TaskCheckService.class).create();
        // The thread is kept in a local so that it can be joined after the service is destroyed.
        Thread worker = TaskCheckService.checkThread;
        try {
            awaitWorkerWaiting();
            // Stack depth while idle. It is compared after two more completions to show that the
            // loop does not grow the stack.
            int depth = worker.getStackTrace().length;
            ActivityController<Activity> sharer = Robolectric.buildActivity(Activity.class).setup();
            // The share is completed with the sharer as context, so the first payment should go to
            // that activity.
            TaskShare.completeShare(sharer.get(), TaskDataStore.getInstance().getTaskById("s1"));
            awaitCompleted("s1");
            awaitWorkerWaiting();
            // The sharer is finished and destroyed before w1 is checked, so the second payment
            // cannot go to it.
            sharer.get().finish();
            sharer.pause().stop().destroy();

            // Queues w1 for the worker's time check.
            TaskManager.getInstance().startTaskCheck(app, TaskDataStore.getInstance().getTaskById("w1"));
            awaitCompleted("w1");
            awaitWorkerWaiting();
            assertEquals(depth, worker.getStackTrace().length);
            // Runs the work posted to the main looper so that every reward call has reached paidTo
            // before it is counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, paidTo.size());
            assertSame(sharer.get(), paidTo.get(0));
            assertNotSame(sharer.get(), paidTo.get(1));
        } finally {
            // Reset in finally so that a failed assertion does not leave the listener set for
            // later tests.
            TaskAgent.rewardsListener = null;
            service.destroy();
        }
        // Destroying the service must end the worker; join waits up to 2 seconds for that.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    /**
     * Two starts of the service queue two copies of a running app task; it is paid once.
     */
    @Test
    public void appTaskQueuedTwiceIsPaidOnce() throws Exception {
        List<String> rewards = new ArrayList<>();
        TaskAgent.rewardsListener = (context, name, count) -> rewards.add(name);
        // Marks the target package as installed, so the app task's check can find it.
        TaskActionTest.install("com.example.game");
        running("a1", "app", "com.example.game");
        ServiceController<TaskCheckService> service = Robolectric.buildService(TaskCheckService.class).create();
        try {
            awaitWorkerWaiting();
            // Two start commands queue the same task twice, yet rewards must end with a single
            // "Coins".
            service.startCommand(0, 1).startCommand(0, 2);
            awaitCompleted("a1");
            awaitWorkerWaiting();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("Coins"), rewards);
        } finally {
            TaskAgent.rewardsListener = null;
            service.destroy();
        }
    }

    /**
     * A second install check for the package replaces the first one's polling.
     */
    @Test
    public void secondInstallCheckReplacesTheFirstPolling() throws Exception {
        running("a1", "app", "com.example.game").getCurTaskBranch().setExprienceTime(30);
        // The package extra uses the "package:" form, the same string TaskReceiver passes on in
        // the install test below.
        Intent check = new Intent().putExtra("packageNameKey", "package:com.example.game");
        ServiceController<TaskCheckAppInstallService> service = Robolectric.buildService(TaskCheckAppInstallService.class, check).create();
        // Each start command starts a check, but only one polling thread may remain afterwards.
        service.startCommand(0, 1).startCommand(0, 2);
        List<Thread> polling = new ArrayList<>();
        // Scans every live thread's stack for a TaskCheckRunnable frame, up to 100 times 20 ms
        // apart, until exactly one such thread is found.
        for (int i = 0; i < 100 && polling.size() != 1; i++) {
            Thread.sleep(20);
            polling.clear();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(thread.getValue()).contains(TaskCheckRunnable.class.getName())) {
                    polling.add(thread.getKey());
                }
            }
        }
        service.destroy();
        assertEquals(1, polling.size());
        // The remaining poller is interrupted and joined so that it does not outlive the test.
        polling.get(0).interrupt();
        polling.get(0).join(2000);
    }

    @Test
    public void installedTargetCompletesTheRunningAppTask() {
        running("a1", "app", "com.example.game");
        // A package-added broadcast for the target must start TaskCheckAppInstallService with the
        // package URI string as its extra.
        new TaskReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(TaskCheckAppInstallService.class.getName(), check.getComponent().getClassName());
        assertEquals("package:com.example.game", check.getStringExtra("packageNameKey"));

        // a1 has no experience time set, and the task is checked as COMPLETED as soon as
        // startCommand returns.
        Robolectric.buildService(TaskCheckAppInstallService.class, check).create().startCommand(0, 1);
        assertEquals(Task.TaskState.COMPLETED, state("a1"));
    }

    /**
     * With an experience time the install check polls: after the last try it stops the service,
     * the home key starts the tries again, and the target in front hands the task to the time check.
     */
    @Test
    public void installPollingHandsTheTargetInFrontToTheTimeCheck() throws Exception {
        Task game = running("a1", "app", "com.example.game");
        TaskCheckAppInstallService service = Robolectric.buildService(TaskCheckAppInstallService.class).create().get();
        // run() is called directly on the test thread, so the effects of each call can be checked
        // right after it.
        TaskCheckRunnable poll = new TaskCheckRunnable(service, 30, game, app, "com.example.game", game.getTaskContentBean());
        // Setting the retry count to its maximum makes the next run one past the last try.
        TaskCheckAppInstallService.setRetryCount(service, TaskCheckAppInstallService.getMaxRetry(service));
        poll.run();
        assertEquals(TaskCheckAppInstallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A close-system-dialogs broadcast with the "homekey" reason resets the retry count to 0.
        new CloseDialogReceiver(service).onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(0, TaskCheckAppInstallService.getRetryCount(service));

        // The target is made installed and launchable, and a process with its name is started, so
        // the next run finds it in front.
        RunningAppsTest.installLaunchable(app, "com.example.game");
        Process target = RunningAppsTest.startNamed("com.example.game");
        try {
            poll.run();
        } finally {
            target.destroy();
        }
        // The hand-off sets the task's start time and starts TaskCheckService.
        assertTrue(game.getTaskStartTime() > 0);
        assertEquals(TaskCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void finishTaskCompletesAnAppVerifiedTaskOfThisApp() {
        // An app-verified task whose target is this app's own package.
        running("v1", "web", app.getPackageName()).getCurTaskBranch().setVerificationByApp(true);
        // The first call, with false and no activity set up, leaves the task RUNNING. The second,
        // with true after an activity is set up, completes it.
        TaskManager.getInstance().finishTask("v1", false);
        assertEquals(Task.TaskState.RUNNING, state("v1"));
        Robolectric.buildActivity(Activity.class).setup();
        TaskManager.getInstance().finishTask("v1", true);
        assertEquals(Task.TaskState.COMPLETED, state("v1"));
    }

    @Test
    public void notificationSentByAnotherAppOpensNothing() {
        // A notification tap intent whose package extra is changed to another app's package must
        // start no activity.
        Intent tap = TaskNotifier2.getInstance().createReferrerIntent(app, "web", running("w1", "web", null));
        tap.putExtra("packageNameKey", "com.example.other");
        new TaskReceiver().onReceive(app, tap);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
