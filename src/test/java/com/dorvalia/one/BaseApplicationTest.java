/*
 * Checks that starting the app under Robolectric wires the SDK's shared AppContext fields and
 * follows the current activity through its lifecycle. It then checks that
 * BaseApplication.loadAppData takes the app data from a local SdkServerStub, which serves a file
 * written into a temporary folder, and stores it under "last_app_data" before turning it into new
 * tasks. A second load with the server stopped shows that the stored copy is used again.
 * AppContext and the task data are static and shared between tests, so each test's task data is
 * cleared afterwards.
 */
package com.dorvalia.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dorvalia.one.stub.SdkServerStub;

import org.cocos2dx.cpp.PubApplication;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.task.AdFixedConfigStore;
import app.task.AppConfig;
import app.task.AppContext;
import app.task.Constants;
import app.task.TaskActionTest;
import app.task.TaskDataManager;

/**
 * PubApplication starts the SDK, and the server's app data becomes the task data.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * One task group holding a single web task, w1, with weight 10 and a reward of 5 Coins, plus
     * an empty app config. The stored copy is compared with this string exactly, so it must come
     * back unchanged.
     */
    static final String APP_DATA = "{\"task\":[{\"tasks\":[{\"id\":\"w1\",\"weight\":10,\"task_content\":"
            + "{\"tasktype\":\"web\",\"todo\":{\"0\":{\"rewards_name\":\"Coins\",\"rewards_count\":5}}}}]}],\"cfg\":{\"app\":{}}}";

    /**
     * A new empty folder for each test; its root is the directory the stub server serves files
     * from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clear() {
        // Task data is static, so w1 would otherwise still be there for the tests that run after
        // this one.
        TaskActionTest.clearTaskData();
    }

    private static void loadAppData() throws InterruptedException {
        // Clearing the new-task key first means the later loadNewTasks check can only pass if this
        // load rebuilt the tasks.
        AppContext.store.put(AppConfig.NEW_TASKS_KEY, null);
        // join waits for the background load to finish, and idling the main looper then runs any
        // work it posted there.
        BaseApplication.loadAppData(RuntimeEnvironment.getApplication()).join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsUpTheSdkAndLoadsTheServersAppData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PubApplication);
        assertSame(app, AppContext.context);
        assertSame(AdFixedConfigStore.instance, AppContext.store);
        assertSame(AppContext.store, AppContext.cache);
        assertSame(app, AppContext.sdk);
        // setup() takes the activity through create, start and resume. AppContext.currentActivity
        // must point to it afterwards and must be null again once it is destroyed.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), AppContext.currentActivity);
        controller.destroy();
        assertNull(AppContext.currentActivity);

        // The stub serves this file as the server's app data.
        Files.write(new File(folder.getRoot(), "appdata.json").toPath(), APP_DATA.getBytes(StandardCharsets.UTF_8));
        SdkServerStub server = new SdkServerStub(folder.getRoot());
        // Port 0 lets the system pick a free port. The stub's host is written to Constants.host so
        // that loadAppData calls the stub.
        server.start(0);
        Constants.host = server.host();
        try {
            loadAppData();
        } finally {
            // Stopping the server in finally frees the port even if the load throws. It also
            // leaves no server for the second load below.
            server.stop();
        }
        assertEquals(APP_DATA, AppContext.store.getString("last_app_data"));
        assertEquals("w1", TaskDataManager.loadNewTasks().get(0).getId());

        // The server is gone: the stored app data stays and the tasks are made from it again.
        loadAppData();
        assertEquals(APP_DATA, AppContext.store.getString("last_app_data"));
        assertEquals("w1", TaskDataManager.loadNewTasks().get(0).getId());
    }
}
