/*
 * Serves a task icon from a temporary folder through SdkServerStub, loads app data holding a web
 * task and an app task, and waits for the parse to cache the icon. pushTask then posts one
 * notification. The test fires the notification's content intent and idles the main looper so that
 * the receiver runs. It then builds WebActivity from the intent that was started. clearTaskData
 * resets the shared store keys after the test.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dorvalia.one.stub.SdkServerStub;
import com.dorvalia.one.task.ui.WebActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * TaskManager.pushTask posts a notification for the best task of the type, with the
 * task's icon that the parse fetched into the cache; tapping it reaches TaskReceiver, which opens the task.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskNotifierTest {

    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The store outlives the test's app; the next tests start without this one's tasks.
     */
    @After
    public void clearTaskData() {
        for (String key : new String[]{"last_app_data", AppConfig.NEW_TASKS_KEY, "currentTask", "currentDate", "taskControl"}) {
            AppContext.store.put(key, null);
        }
    }

    @Test
    public void pushedTaskNotifiesAndTapOpensIt() throws Exception {
        // The folder mirrors the relative icon path img/news.png so that the stub serves the icon
        // at that path.
        new File(folder.getRoot(), "img").mkdir();
        Files.write(new File(folder.getRoot(), "img/news.png").toPath(), PNG);
        SdkServerStub server = new SdkServerStub(folder.getRoot());
        server.start(0);
        Constants.host = server.host();
        try {
            // The page's images: the server's URL until the image is cached, and no bitmap yet.
            assertEquals("http://" + server.host() + "/img/news.png", AppUtils.resolveImageUrl("img/news.png"));
            assertNull(ImageLoader.getInstance().loadBitmap("img/news.png"));
            // The notification below is for n1 although a1 weighs more, so weight alone does not
            // choose the pushed task.
            AppContext.store.put("last_app_data", "{\"task\":[{\"tasks\":["
                    + "{\"id\":\"n1\",\"weight\":10,\"task_content\":{\"tasktype\":\"web\",\"title\":\"News\","
                    + "\"sdesc\":\"Read it\",\"icon\":\"img/news.png\",\"todo\":{\"0\":{\"rewards_name\":\"Coins\"}}}},"
                    + "{\"id\":\"a1\",\"weight\":90,\"task_content\":{\"tasktype\":\"app\",\"title\":\"Game\","
                    + "\"target_id\":\"com.example.game\",\"todo\":{\"0\":{\"rewards_name\":\"Gems\"}}}}]}],"
                    + "\"cfg\":{\"adtype_ctrl\":{}}}");
            TaskDataManager.initTaskData();
            // The parse fetches the task's images into the cache in the background.
            File icon = ImageCache.getInstance().getFile("img/news.png");
            // Up to 100 polls at 100 ms, about ten seconds.
            for (int i = 0; i < 100 && !icon.exists(); i++) {
                Thread.sleep(100);
            }
            // Once the icon is cached, the same path resolves to the cached file instead of the
            // server URL.
            assertEquals("file://" + icon, AppUtils.resolveImageUrl("img/news.png"));
            Application app = RuntimeEnvironment.getApplication();

            TaskManager.getInstance().pushTask(app, 2);

            List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, posted.size());
            Notification notification = posted.get(0);
            assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
            assertNotNull(notification.getLargeIcon());

            notification.contentIntent.send();
            // The pending intent is delivered on the main looper; idling it lets the receiver run
            // and start the activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
            // The task's id travels as the id extra of the started intent.
            assertEquals("n1", opened.getStringExtra("id"));
            // The wall was not opened today, and the page still runs the task.
            Robolectric.buildActivity(WebActivity.class, opened).setup();
            // Building the activity from that intent runs the task, which marks it RUNNING in the
            // store.
            assertEquals(Task.TaskState.RUNNING, TaskDataStore.getInstance().getTaskById("n1").getTaskState());
        } finally {
            server.stop();
        }
    }
}
