/*
 * Checks what TaskManager writes to the store under headAttribute and singleRewards. The header
 * test serves a temporary folder through SdkServerStub so that the background image can be fetched
 * by name. It resets the static AppInfo.iconName afterwards so that later tests see no icon name.
 * The reward test saves a single reward before the app data and reads the merged list back through
 * getTaskList.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvalia.one.stub.SdkServerStub;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The header attributes and the single rewards the game sets through TaskManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearIcon() {
        AppInfo.iconName = null;
    }

    @Test
    public void headerIsSavedAndItsBackgroundFollowsTheIconName() throws Exception {
        // Only the red variant is served; one byte of content is enough for the download to create
        // the cached file.
        Files.write(new File(folder.getRoot(), "head_red_bg.png").toPath(), new byte[]{1});
        SdkServerStub server = new SdkServerStub(folder.getRoot());
        server.start(0);
        Constants.host = server.host();
        try {
            // The empty title and null colour give the defaults asserted below.
            TaskManager.getInstance().saveHeadAttribute("", null, "head_bg.png");
            Map<?, ?> head = (Map<?, ?>) AppContext.store.get("headAttribute");
            assertEquals(TaskConfig.getHeadTitle(), head.get("headTitle"));
            assertEquals("#DC2625", head.get("backgroudColor"));
            assertEquals("head_bg.png", head.get("backgroudimg"));

            AppInfo.iconName = "red";
            TaskManager.getInstance().updateBackgroundImage();
            // A second call leaves the same saved name, as asserted below.
            TaskManager.getInstance().updateBackgroundImage();
            head = (Map<?, ?>) AppContext.store.get("headAttribute");
            assertEquals("head_red_bg.png", head.get("backgroudimg"));
            File image = ImageCache.getInstance().getFile("head_red_bg.png");
            // The image arrives in the background; this polls up to 50 times at 100 ms, about five
            // seconds.
            for (int i = 0; i < 50 && !image.exists(); i++) {
                Thread.sleep(100);
            }
            assertTrue(image.exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void singleRewardReplacesTheAppDataRewardOfItsTask() {
        AppContext.store.put("singleRewards", null);
        // The count of 100 times the factor of 2.5 gives the 250 asserted below.
        TaskManager.getInstance().saveSingleReward("a", "Stars", "star.png", 100, 2.5f);
        AppContext.store.put("last_app_data", "{\"task\":[{\"tasks\":[" + TaskDataManagerTest.task("a", "web", "")
                + "," + TaskDataManagerTest.task("b", "web", "") + "]}]}");
        List<Task> tasks = TaskManager.getInstance().getTaskList();
        TaskBranch a = tasks.get(0).getCurTaskBranch();
        TaskBranch b = tasks.get(1).getCurTaskBranch();
        assertEquals("Stars", a.getRewards_name());
        assertEquals("star.png", a.getRewards_icon());
        assertEquals(250, a.getRewards_count());
        assertEquals("Gems", b.getRewards_name());
        assertEquals(5, b.getRewards_count());
        // Cleared again because the store outlives the test.
        AppContext.store.put("singleRewards", null);
    }
}
