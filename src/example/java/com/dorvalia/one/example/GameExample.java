/*
 * Runs one full pass of the task SDK from the game's side under Robolectric. A local SdkServerStub
 * serves app data and pages, Constants are pointed at it, the app data loads, and the test polls
 * until the filtered task pool fills. It then sets the reward listener, opens the task list from a
 * bare activity and builds WebActivity from the intent that call started. Next it asks the page
 * bridge for the offer list and completes the first offer's task. The server is stopped in the
 * finally block whatever fails.
 */
package com.dorvalia.one.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorvalia.one.BaseApplication;
import com.dorvalia.one.base.utils.jsbridge.JSBridge;
import com.dorvalia.one.stub.SdkServerStub;
import com.dorvalia.one.task.TaskAgent;
import com.dorvalia.one.task.ui.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import app.task.Constants;
import app.task.RewardListener;
import app.task.Task;
import app.task.TaskDataManager;
import app.task.TaskDataStore;
import app.task.TaskManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part, and no more: under Robolectric the app starts from the manifest, the server
 * stand-in serves src/example/server (app data) and src/main/templates (the pages), the game sets
 * its reward listener, opens the task wall and completes one task.
 * Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playTheGame() throws Exception {
        SdkServerStub server = new SdkServerStub(new File("src/example/server"), new File("src/main/templates"));
        // Constants.host and remoteIpUrl are read from server.host() only after start, so every
        // SDK request in the test goes to this server.
        server.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Constants.host = server.host();
            Constants.remoteIpUrl = "http://" + server.host() + "/ip";
            // join blocks until the app data load finishes; the templates still arrive in the
            // background, hence the wait that follows.
            BaseApplication.loadAppData(app).join();
            waitForTasks();

            // Assigned before the wall opens, so it is in place for any reward the completion
            // below reports.
            TaskAgent.rewardsListener = new RewardListener() {
                @Override
                public void onReward(Context context, String itemName, int itemAmount) {
                    System.out.println("reward received: " + itemAmount + " " + itemName);
                }
            };

            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            TaskManager.getInstance().showTaskList(game, 0, "offer");
            // Robolectric records a started activity instead of launching it, so the test builds
            // WebActivity itself from that same intent.
            Intent intent = shadowOf(game).getNextStartedActivity();
            WebActivity wall = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            // Calls the bridge the way the wall's JavaScript would; the reply is JSON whose "list"
            // array holds the offers read below.
            String offers = JSBridge.callJsPrompt(wall, wall.getWebView(), "OfferBridge://offer/getOfferDatas?");
            System.out.println("task wall: " + offers);

            // Takes the first offer's id; an empty list makes getJSONObject(0) throw and fail the
            // test.
            String firstId = new JSONObject(offers).getJSONArray("list").getJSONObject(0).getString("id");
            Task task = TaskDataStore.getInstance().getTaskById(firstId);
            System.out.println("completing task " + task.getId() + " (" + task.getName() + ")");
            TaskManager.getInstance().completeTask(wall, task);
            // Runs what the completion posted to the main looper, so that work finishes before the
            // server stops.
            ShadowLooper.idleMainLooper();
        } finally {
            server.stop();
        }
    }

    /** The templates download in the background; the task pool is ready once they are in. */
    private static void waitForTasks() throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds; if the pool stays empty the loop just
        // ends and the test goes on.
        for (int i = 0; i < 100; i++) {
            // Idling the main looper first lets work posted there by the background download run
            // before the pool is checked.
            ShadowLooper.idleMainLooper();
            List<Task> pool = TaskDataManager.getFilteredTasks();
            if (pool != null && !pool.isEmpty()) {
                return;
            }
            Thread.sleep(100);
        }
    }
}
