/*
 * Builds app data JSON by string concatenation, stores it under last_app_data and runs
 * TaskDataManager.initTaskData, then reads the ids that loadNewTasks returns. The helpers task,
 * app and strategy each produce one task object or field. strategy escapes its JSON so that it
 * sits inside a string field, which is how user_strategy is given here. initPool sorts the ids so
 * that the assertions don't depend on pool order. The store keys and AdConstants.SHOW_RECORDS are
 * reset around each test because both outlive it.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app data stored as "last_app_data" becomes the task pool through
 * TaskDataManager.initTaskData (parse, tactics and persona, expiry, follow limits).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDataManagerTest {

    @Before
    public void clearTaskData() {
        for (String key : new String[]{AppConfig.NEW_TASKS_KEY, "currentTask", "taskControl", "singleRewards"}) {
            AppContext.store.put(key, null);
        }
    }

    @After
    public void clearPersona() {
        AdConstants.SHOW_RECORDS = null;
    }

    static String task(String id, String type, String fields) {
        // fields is spliced straight in before task_content, so it must be empty or end with a
        // comma.
        return "{\"id\":\"" + id + "\",\"weight\":10," + fields + "\"task_content\":{\"tasktype\":\"" + type
                + "\",\"target_feature\":\"facebook_page\",\"todo\":{\"0\":{\"rewards_name\":\"Gems\",\"rewards_count\":5}}}}";
    }

    static String app(String id, String target) {
        return "{\"id\":\"" + id + "\",\"weight\":10,\"task_content\":{\"tasktype\":\"app\",\"target_id\":\"" + target + "\",\"todo\":{\"0\":{}}}}";
    }

    static String strategy(String json) {
        // Only double quotes are escaped, so the JSON passed in must not contain backslashes.
        return "\"user_strategy\":\"" + json.replace("\"", "\\\"") + "\",";
    }

    static List<String> initPool(String ctrl, String... tasks) {
        // ctrl is spliced into adtype_ctrl, so an empty string gives an empty control object.
        AppContext.store.put("last_app_data", "{\"task\":[{\"tasks\":[" + String.join(",", tasks)
                + "]}],\"cfg\":{\"adtype_ctrl\":{" + ctrl + "}}}");
        TaskDataManager.initTaskData();
        List<String> ids = new ArrayList<>();
        for (Task t : TaskDataManager.loadNewTasks()) {
            ids.add(t.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * As the program runs it; the follow limit ("facebook:1") is read
     * as a number and keeps one follow task.
     */
    @Test
    public void appDataBecomesFilteredTaskPool() {
        String localized = "{\"id\":\"a\",\"weight\":10,\"lang_str\":\"fr,en\",\"task_content\":{"
                + "\"fr\":{\"tasktype\":\"web\",\"title\":\"Bonjour\"},\"en\":{\"tasktype\":\"web\",\"title\":\"Hello\"}}}";
        // Of the seven tasks, b fails its country condition, c has expired, f2 exceeds the follow
        // limit of one, and installed targets this app's own package; that leaves a, f1 and
        // missing.
        List<String> pool = initPool("\"task_max_number\":7,\"task_follow_maxcount\":\"facebook:1\"",
                localized,
                task("b", "web", strategy("{\"condition\":\"country=zz\"}")),
                task("c", "web", "\"expireTime\":\"2000-01-01 00:00\","),
                task("f1", "follow", ""),
                task("f2", "follow", ""),
                app("installed", "com.dorvalia.one"),
                app("missing", "com.example.missing"));

        assertEquals(List.of("a", "f1", "missing"), pool);
        Task a = TaskDataStore.getInstance().findTaskById(TaskDataManager.loadNewTasks(), "a");
        // The en title is chosen although fr comes first in lang_str.
        assertEquals("Hello", a.getTaskContentBean().getTitle());
        assertEquals(Task.TaskState.ACTIVITY, a.getTaskState());
        TaskConfig config = TaskDataStore.getInstance().getTaskControl();
        assertEquals(7, config.getTaskMaxCount());
        // task_max_daily is absent, so the daily limit stays at AppConfig.maxTaskDaily.
        assertEquals(AppConfig.maxTaskDaily, config.getTaskMaxDaily());
        assertEquals(Integer.valueOf(1), config.getTaskFollowMaxMap().get("facebook"));
    }

    /**
     * The persona maps are read under the keys they are made under.
     */
    @Test
    public void personaTargetingShowsTasksWhoseTagsMatch() {
        AdConstants.SHOW_RECORDS = "sports,racing";
        List<String> pool = initPool("", task("sport", "web", strategy("{\"tags\":\"Sports\"}")),
                task("cook", "web", strategy("{\"tags\":\"cooking\"}")));
        // Tag matching ignores case: the tag Sports matches the record sports, while cooking
        // matches neither record.
        assertEquals(List.of("sport"), pool);
    }

    /**
     * Without task_follow_maxcount, three follow tasks of one feature are kept.
     */
    @Test
    public void followLimitKeepsThreeOfAFeatureByDefault() {
        // Four follow tasks of one feature go in and three are kept.
        assertEquals(3, initPool("", task("f1", "follow", ""), task("f2", "follow", ""),
                task("f3", "follow", ""), task("f4", "follow", "")).size());
    }
}
