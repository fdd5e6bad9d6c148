/*
 * Drives WebActivity as the task wall, as a single-task page and as an ad page. Because
 * Robolectric's WebView runs no script, each page's bridge call is made directly through
 * JSBridge.callJsPrompt with the "OfferBridge" protocol and the "offer" module, and the loaded URL
 * is read from the shadow. seedTasks puts the list and detail templates and the webtasks.json app
 * data in place, which TaskWebViewsTest also uses. Every activity is built from the intent the
 * code under test actually started.
 */
package com.dorvalia.one.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.base.utils.jsbridge.JSBridge;
import com.dorvalia.one.task.ui.webview.TaskWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.task.AppContext;
import app.task.Constants;
import app.task.DateUtils;
import app.task.Task;
import app.task.TaskDataManager;
import app.task.TaskDataStore;
import app.task.TaskActionTest;
import app.task.TaskManager;

/**
 * WebActivity's list, single-task and ad page modes, with the pages' bridge calls
 * made as the pages make them (Robolectric's WebView runs no script).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The pool of webtasks.json's two tasks, with the list and detail templates in place.
     */
    public static void seedTasks() throws Exception {
        // Creating the template folders and storing the name and version "1" lets the list
        // template count as present. The webtasks.json resource is stored as the app data, and
        // initTaskData builds the tasks from it.
        new File(Constants.templateDir, "offer_list").mkdirs();
        new File(Constants.templateDir, "offer_list/index.html").createNewFile();
        new File(Constants.templateDir, "task_detail").mkdirs();
        AppContext.store.put("oldTemplateName", "offer_list");
        AppContext.store.put("oldTemplateVersion", "1");
        try (InputStream in = WebActivityTest.class.getResourceAsStream("webtasks.json")) {
            AppContext.store.put("last_app_data", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        TaskDataManager.initTaskData();
    }

    @After
    public void clear() {
        TaskActionTest.clearTaskData();
        // taskDelayStartTime is static, and one test sets it, so it is put back to 0.
        Constants.taskDelayStartTime = 0;
    }

    /**
     * The task wall, opened by the game (which also reloads the task data).
     */
    private static WebActivity openWall() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TaskManager.getInstance().showTaskList(game, 0, "offer");
        // The wall is built from the intent that showTaskList started, so the extras are exactly
        // the ones the game would send.
        return Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
    }

    /**
     * Closes every pool task on its only branch, at time 0, to be revived up to reliveTimes times
     * once a second has passed.
     */
    private static void closePool(int reliveTimes) {
        // Each task gets reliveTimes and a one-second relive interval, and the list is saved back
        // so that the task data sees the change.
        List<Task> pool = TaskDataManager.loadNewTasks();
        for (Task task : pool) {
            task.setTaskState(Task.TaskState.CLOSE);
            task.setReliveTimes(reliveTimes);
            task.setReliveInterval(1);
        }
        TaskDataManager.saveNewTasks(pool);
    }

    public static String call(Activity activity, WebView page, String method, String argument) {
        return JSBridge.callJsPrompt(activity, page, "OfferBridge://offer/" + method + "?" + argument);
    }

    /**
     * Takes the next intent from the application's queue of started activities, so each call
     * returns a different intent.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String url(View page) {
        return shadowOf((WebView) page).getLastLoadedUrl();
    }

    @Test
    public void taskWallAnswersThePageBridgeCalls() throws Exception {
        seedTasks();
        WebActivity wall = openWall();
        TaskWebView page = wall.getWebView();
        // The wall first loads the list template's path.
        assertEquals(DateUtils.getTemplatePath(null, false), url(page));

        // The offer list holds both seeded tasks.
        assertEquals(2, new JSONObject(call(wall, page, "getOfferDatas", "")).getJSONArray("list").length());
        assertEquals("#DC2625", new JSONObject(call(wall, page, "getHeadAttribute", "")).getString("backgroudColor"));

        // Asking for d1's detail returns null to the page, loads the detail template, and makes d1
        // the task whose detail data the page then reads.
        assertNull(call(wall, page, "gotoTaskDetial", "d1"));
        assertEquals(DateUtils.getTemplatePath("task_detail.zip", true), url(page));
        assertEquals("d1", new JSONObject(call(wall, page, "getTaskDetailData", "")).getString("id"));

        // Starting w1 marks it RUNNING and opens its ad URL in a new activity.
        call(wall, page, "startAction", "w1");
        assertEquals(Task.TaskState.RUNNING, TaskDataStore.getInstance().getTaskById("w1").getTaskState());
        assertEquals("https://news.example/today", nextStarted().getStringExtra("adUrl"));

        // The page's exit call finishes the wall.
        call(wall, page, "exit", "");
        assertTrue(wall.isFinishing());
    }

    /**
     * Closed tasks due to be revived are offered again, to the game
     * (hasTaskData, through filterActiveTasks) and on the wall (through getActiveTasks).
     */
    @Test
    public void closedTasksDueToReliveAreOfferedAgain() throws Exception {
        seedTasks();
        WebActivity wall = openWall();
        // With one relive allowed, both closed tasks are due again.
        closePool(1);
        Constants.taskDelayStartTime = 1; // the start delay has passed
        // The "shop" argument is passed through; the closed tasks must count as task data once
        // more.
        assertTrue(TaskManager.getInstance().hasTaskData("shop"));
        assertEquals(2, new JSONObject(call(wall, wall.getWebView(), "getOfferDatas", "")).getJSONArray("list").length());
    }

    /**
     * With no task left to offer, the wall closes.
     */
    @Test
    public void taskWallClosesWhenNoTaskIsLeft() throws Exception {
        seedTasks();
        WebActivity wall = openWall();
        // With no relive allowed, no task can be offered.
        closePool(0);
        // An empty answer to the page also finishes the wall.
        assertEquals("", call(wall, wall.getWebView(), "getOfferDatas", ""));
        assertTrue(wall.isFinishing());
    }

    @Test
    public void singleTaskShowsItsDetailOrRunsItAndClosesOnReturn() throws Exception {
        seedTasks();
        // Makes the seeded tasks current so that openTask can find them by id.
        TaskDataManager.saveCurrentTasks(TaskDataManager.loadNewTasks());
        TaskManager.getInstance().openTask(RuntimeEnvironment.getApplication(),
                TaskDataStore.getInstance().getTaskById("d1"), "7");
        WebActivity detail = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
        // d1 has a detail page, so the single-task activity loads the detail template.
        assertEquals(DateUtils.getTemplatePath("task_detail.zip", true), url(detail.getWebView()));

        // w1 has no detail page: the activity only runs the task, and closes when the user is back.
        TaskManager.getInstance().openTask(RuntimeEnvironment.getApplication(),
                TaskDataStore.getInstance().getTaskById("w1"), "7");
        ActivityController<WebActivity> single = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup();
        // w1's ad page is started at once.
        assertEquals("https://news.example/today", nextStarted().getStringExtra("adUrl"));
        assertFalse(single.get().isFinishing());
        // pause and resume stand for the user coming back from the task's page, and that finishes
        // the activity.
        single.pause().resume();
        assertTrue(single.get().isFinishing());

        // With a rule as well, the rule wins, and the page closes on return too.
        Task ruled = TaskDataStore.getInstance().getTaskById("d1");
        ruled.getCurTaskBranch().setShowRule(true);
        // The rule flag is saved so that the next openTask sees it.
        TaskDataManager.updateTaskState(ruled);
        TaskManager.getInstance().openTask(RuntimeEnvironment.getApplication(), ruled, "7");
        ActivityController<WebActivity> rule = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup();
        rule.pause().resume();
        assertTrue(rule.get().isFinishing());
    }

    @Test
    public void adPageShowsTaskTitleAndPlaysVideoFullScreen() throws Exception {
        seedTasks();
        TaskDataManager.saveCurrentTasks(TaskDataManager.loadNewTasks());
        // An ad page opened directly with a URL and the id of the task it belongs to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("adUrl", "https://news.example/today").putExtra("id", "w1");
        WebActivity ad = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("https://news.example/today", url(ad.getWebView()));
        TextView title = ad.actionBar.getCustomView().findViewById(R.id.gameone_task_actionbar_title);
        // The action bar title "News" is taken from task w1.
        assertEquals("News", title.getText().toString());

        // An array, because the lambda below may only change an effectively final variable's
        // contents.
        boolean[] hidden = {false};
        // Showing a custom view hides the normal page. The first back press restores it and calls
        // the hide callback, and a second back press is no longer handled by the client.
        ad.webChromeClient.onShowCustomView(new View(ad), () -> hidden[0] = true);
        View page = ad.findViewById(R.id.gameone_task_nonVideoLayout);
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertTrue(ad.webChromeClient.onBackPressed());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertFalse(ad.webChromeClient.onBackPressed());
    }
}
