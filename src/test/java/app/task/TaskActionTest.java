/*
 * Drives TaskAction.execute on a real WebActivity under Robolectric and reads back the activity
 * and service starts that the shadow application records. Each test builds tasks with the static
 * task helper and makes them current through TaskDataManager, so that TaskDataStore can find them
 * by id. It then calls run, which executes one task and pops the next started activity. The static
 * helpers are shared with other tests. clearTaskData empties the store keys after every test
 * because the store survives between tests. openWall clears the starts made by the activity's own
 * setup, so the first intent popped belongs to the task.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dorvalia.one.task.service.TaskCheckService;
import com.dorvalia.one.task.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * TaskAction.execute opens each task type through TaskActionManager and TaskShare, trying
 * its openers in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActionTest {

    private Application app;
    /**
     * The activity passed to execute as its context; it is rebuilt before each test.
     */
    private WebActivity wall;

    /**
     * A task of the type with one branch paying 5 Coins.
     */
    public static Task task(String id, String type) {
        // This single branch is the one the tests later reach through getCurTaskBranch to set the
        // copy text, image or store URL.
        TaskBranch branch = new TaskBranch();
        branch.setIndex(TaskBranch.IndexType.INDEX1);
        branch.setRewards_name("Coins");
        branch.setRewards_count(5);
        TaskContent content = new TaskContent();
        content.setTasktype(type);
        content.setTaskBranchBeans(new ArrayList<>(Arrays.asList(branch)));
        Task task = new Task();
        task.setId(id);
        task.setTaskContentBean(content);
        return task;
    }

    /**
     * Makes the tasks the current ones.
     */
    public static void current(Task... tasks) {
        // A new ArrayList is passed rather than the fixed-size Arrays.asList view; getTaskById in
        // the assertions reads from this current list.
        TaskDataManager.saveCurrentTasks(new ArrayList<>(Arrays.asList(tasks)));
    }

    /**
     * Only package info is registered, so the package counts as installed but has no launch
     * activity; a target that must be launched uses RunningAppsTest.installLaunchable instead.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Drops the task data a test leaves in the one store, which outlives the test.
     */
    public static void clearTaskData() {
        // Putting null is how an entry is dropped; the keys cover the app data, the new task pool,
        // and the current and completed task lists.
        for (String key : new String[]{"last_app_data", AppConfig.NEW_TASKS_KEY, "currentTask", "completeTask"}) {
            AppContext.store.put(key, null);
        }
    }

    @After
    public void clear() {
        clearTaskData();
    }

    @Before
    public void openWall() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, which may itself start
        // activities or services.
        wall = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Clearing both queues means that getNextStartedActivity and getNextStartedService in the
        // tests return only what execute started.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
    }

    /**
     * Returns null when execute opened nothing, which the completed and untyped cases assert.
     */
    private Intent run(Task task) {
        current(task);
        new TaskAction().execute(wall, task);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The time check is asked to start (no check worker runs here).
     */
    private boolean timeCheckStarted() {
        // Each call pops one recorded service start, so each task's time check is used up by its
        // own assertion.
        Intent service = shadowOf(app).getNextStartedService();
        return service != null && TaskCheckService.class.getName().equals(service.getComponent().getClassName());
    }

    @Test
    public void eachTaskTypeOpensItsTarget() {
        // With the store package installed, the app task opens its store URI in that package
        // instead of taking the fallbacks shown in appTaskFallsBackAndInstalledTargetIsLaunched.
        install("com.android.vending");
        Task game = task("a1", "app");
        game.getTaskContentBean().setAppstore("com.android.vending");
        game.getTaskContentBean().setAppstore_uri("market://details?id=com.example.game");
        Intent store = run(game);
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // execute marks the task RUNNING in the stored current list, not only in the local object.
        assertEquals(Task.TaskState.RUNNING, TaskDataStore.getInstance().getTaskById("a1").getTaskState());
        // Opening a store page starts no time check; the follow task below, opened in its
        // installed target app, does start one.
        assertFalse(timeCheckStarted());

        install("com.facebook.katana");
        Task follow = task("f1", "follow");
        follow.getTaskContentBean().setTarget_feature("facebook");
        follow.getTaskContentBean().setTarget_pkgname("com.facebook.katana");
        follow.getTaskContentBean().setWebUrl("https://facebook.example/page");
        Intent facebook = run(follow);
        // The page URL is wrapped in the target app's own URI form and sent to that package.
        assertEquals("fb://facewebmodal/f?href=https://facebook.example/page", facebook.getDataString());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertTrue(timeCheckStarted());

        Task read = task("r1", "read");
        read.getTaskContentBean().setTarget_pkgname("com.example.reader");
        read.getTaskContentBean().setUri("reader://story/1");
        read.getTaskContentBean().setWebUrl("https://read.example/story/1");
        // The reader package is not installed, so its URI is skipped and the web URL opens with no
        // package set, which leaves the choice of app to the system.
        Intent browser = run(read);
        assertEquals("https://read.example/story/1", browser.getDataString());
        assertNull(browser.getPackage());

        Task share = task("s1", "share");
        share.getCurTaskBranch().setDetail_copy("Come and play");
        Intent chooser = run(share);
        // With no target app, the share goes through the system chooser; the copy text is the
        // EXTRA_TEXT of the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Come and play", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The WeChat share hands its images over as the app's content URIs.
     */
    @Test
    public void wechatShareHandsImagesAsContentUris() throws Exception {
        File image = ImageCache.getInstance().getFile("img/a.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), TaskNotifierTest.PNG);
        install("com.tencent.mm");
        Task share = task("s1", "share");
        share.getTaskContentBean().setTarget_feature("wechat");
        share.getTaskContentBean().setTarget_pkgname("com.tencent.mm");
        share.getCurTaskBranch().setDetail_describe_img("img/a.png");
        Intent wechat = run(share);
        Uri uri = wechat.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://com.dorvalia.one.fileprovider/images/a.png", uri.toString());
        assertTrue((wechat.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Without a store the app task goes to the spare store, then to the task's browser; an
     * installed target is launched and timed; a finished task opens nothing.
     */
    @Test
    public void appTaskFallsBackAndInstalledTargetIsLaunched() {
        Task game = task("a1", "app");
        game.getTaskContentBean().setTarget_id("com.example.game");
        game.getCurTaskBranch().setAppstore_webUrl("https://store.example/game");
        // No store package is installed here, so the branch's appstore_webUrl is opened first.
        assertEquals("https://store.example/game", run(game).getDataString());

        // Clearing the spare store URL forces the next fallback, the task's own browser, which is
        // then stored as the task's real browser.
        game.getCurTaskBranch().setAppstore_webUrl(null);
        game.getTaskContentBean().setBrowser("com.example.browser");
        game.getTaskContentBean().setWebUrl("https://game.example");
        install("com.example.browser");
        Intent browser = run(game);
        assertEquals("com.example.browser", browser.getPackage());
        assertEquals("com.example.browser", TaskDataStore.getInstance().getTaskById("a1").getRealBrowser());
        assertFalse(timeCheckStarted());

        // Once the target is installed and launchable, execute launches it directly and starts the
        // time check.
        RunningAppsTest.installLaunchable(app, "com.example.game");
        assertEquals("com.example.game", run(game).getComponent().getPackageName());
        assertTrue(timeCheckStarted());

        // The state is set on the local task; run saves that task as current again, so execute
        // sees COMPLETED.
        game.setTaskState(Task.TaskState.COMPLETED);
        assertNull(run(game));
        // A task without a type opens nothing and is not marked running.
        assertNull(run(task("u1", null)));
        // The untyped task stays INACTIVITY, so execute changes state only for tasks it can open.
        assertEquals(Task.TaskState.INACTIVITY, TaskDataStore.getInstance().getTaskById("u1").getTaskState());
    }
}
