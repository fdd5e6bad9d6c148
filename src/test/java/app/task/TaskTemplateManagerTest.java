/*
 * Serves src/main/templates through SdkServerStub for each test and checks TaskTemplateManager's
 * download, unzip and version bookkeeping. Downloads run in the background, so await polls a
 * condition for up to ten seconds and then asserts it. cfg builds the control block that names the
 * list template zip and its version. The tests read the stored name and version from
 * AdFixedConfigStore, and look for the unzipped folders under Constants.templateDir.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvalia.one.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The list template and branch detail templates come from the server as zips, are unzipped
 * into the template directory, and the list template's version is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTemplateManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkServerStub server;
    /**
     * Every test uses the object returned by getInstance.
     */
    private final TaskTemplateManager manager = TaskTemplateManager.getInstance();

    @Before
    public void startServer() throws Exception {
        // The relative path resolves against the test run's working directory.
        server = new SdkServerStub(new File("src/main/templates"));
        server.start(0);
        Constants.host = server.host();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Asserting after the loop turns a timeout into a failure instead of a silent pass.
        assertTrue(done.getAsBoolean());
    }

    private static String cfg(String listName, String version) {
        return "\"cfg\":{\"adtype_ctrl\":{\"task_page_template_url\":\"/res/task/" + listName
                + ".zip\",\"task_page_template_version\":\"" + version + "\"}}";
    }

    @Test
    public void appDataFetchesListThenDetailTemplate() throws Exception {
        AppContext.store.put("last_app_data", "{\"task\":[{\"tasks\":[{\"id\":\"t1\",\"weight\":10,\"task_content\":"
                + "{\"tasktype\":\"web\",\"todo\":{\"0\":{\"isShowDetail\":true,\"detail_templet\":\"task_detail.zip\"}}}}]}],"
                + cfg("offer_list", "2") + "}");

        // Reads the stored app data, which starts the list template download.
        TaskDataManager.restoreLastAppData();

        // The detail template is asked for only by the task data run that follows the list template.
        await(() -> new File(Constants.templateDir, "task_detail/index.html").exists());
        assertTrue(new File(Constants.templateDir, "offer_list/index.html").exists());
        // The downloaded zip is removed once it has been unzipped.
        assertFalse(new File(Constants.templateDir, "offer_list.zip").exists());
        assertEquals("offer_list", AdFixedConfigStore.instance.getString("oldTemplateName"));
        assertEquals("2", AdFixedConfigStore.instance.getString("oldTemplateVersion"));
    }

    @Test
    public void newVersionReplacesOldListTemplateAndSameVersionFetchesNothing() throws Exception {
        // The cast to Object selects the putValue overload that takes an Object.
        AdFixedConfigStore.instance.putValue("oldTemplateName", (Object) "offer_old");
        AdFixedConfigStore.instance.putValue("oldTemplateVersion", (Object) "1");
        assertTrue(new File(Constants.templateDir, "offer_old").mkdirs());

        // Returns true because version 2 differs from the stored 1; the old folder is gone once
        // the new version is stored.
        assertTrue(manager.checkTemplateUpdate(new JSONObject("{" + cfg("offer_list", "2") + "}")));

        await(() -> "2".equals(AdFixedConfigStore.instance.getString("oldTemplateVersion")));
        assertFalse(manager.isTemplateExists("offer_old"));
        assertTrue(manager.isTemplateExists("offer_list"));
        // The same name and version now return false, so nothing is fetched.
        assertFalse(manager.checkTemplateUpdate(new JSONObject("{" + cfg("offer_list", "2") + "}")));
    }

    @Test
    public void failedBranchDownloadStaysUnmarkedAndTaskInactive() throws Exception {
        // missing.zip is not in the served folder, so its download fails with a 404.
        TaskBranch missing = new TaskBranch();
        missing.setIndex(TaskBranch.IndexType.INDEX1);
        missing.setDetail_templet("missing.zip");
        TaskBranch detail = new TaskBranch();
        detail.setIndex(TaskBranch.IndexType.INDEX2);
        detail.setDetail_templet("task_detail.zip");
        TaskContent content = new TaskContent();
        content.setTaskBranchBeans(Arrays.asList(missing, detail));
        Task task = new Task();
        task.setTaskContentBean(content);

        manager.downloadBranchTemplates(Arrays.asList(task));

        // Downloads run one at a time in order, so the 404 is handled before the second is marked.
        await(detail::isDownTemplate);
        assertFalse(missing.isDownTemplate());
        assertFalse(manager.isTemplateExists("missing"));
        assertFalse(new File(Constants.templateDir, "task_detail.zip").exists());
        // One failed branch leaves the whole task INACTIVITY even though its other branch
        // downloaded.
        assertEquals(Task.TaskState.INACTIVITY, task.getTaskState());
    }

    @Test
    public void namesAndZipEntriesOutsideTemplateDirAreRefused() throws Exception {
        File zip = tmp.newFile("t.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry climbs out of the template directory and the other stays inside it.
            for (String name : new String[]{"../escaped.html", "card/index.html"}) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(1);
                zos.closeEntry();
            }
        }

        // unzipTemplate still reports success: the escaping entry is skipped rather than aborting
        // the unzip.
        assertTrue(manager.unzipTemplate(zip));
        assertTrue(new File(Constants.templateDir, "card/index.html").exists());
        assertFalse(new File(new File(Constants.templateDir).getParentFile(), "escaped.html").exists());

        TaskBranch branch = new TaskBranch();
        branch.setDetail_templet("../outside.zip");
        // A detail template name containing .. is refused and gives null.
        assertNull(manager.saveZipTemplate(new DownloadResult(new byte[]{1}), branch));
    }
}
