package app.task;

import static org.junit.Assert.assertEquals;

import com.dorvalia.one.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 10: a task event from TaskStatistics reaches the server's statistics path through
 * DataAgent.trackTaskEvent, with StatRequestParams' common parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskStatisticsTest {

    @Test
    public void startOfTaskIsPostedWithCommonParameters() throws Exception {
        SdkServerStub server = new SdkServerStub();
        server.start(0);
        Constants.host = server.host();
        try {
            Task task = new Task();
            task.setId("t1");
            TaskContent content = new TaskContent();
            content.setTasktype("app");
            content.setTarget_id("com.example.game");
            task.setTaskContentBean(content);

            TaskStatistics.reportStart(null, task);

            for (int i = 0; i < 50 && server.requests().isEmpty(); i++) {
                Thread.sleep(100);
            }
            List<String> posts = server.requests();
            assertEquals(1, posts.size());
            assertEquals("/stat/task", posts.get(0).substring(0, posts.get(0).indexOf(' ')));
            JSONObject event = new JSONObject(posts.get(0).substring(posts.get(0).indexOf(' ') + 1));
            assertEquals("0", event.getString("position"));
            assertEquals("3", event.getString("action"));
            assertEquals("t1", event.getJSONArray("task_ids").getString(0));
            assertEquals("com.example.game", event.getString("pkgname"));
            assertEquals("1", event.getString("task_type"));
            assertEquals("dorvalia-one-demo", event.getString("_appkey"));
            assertEquals("com.dorvalia.one", event.getString("_app_pkg"));
            assertEquals(DeviceInfo.getTid(), event.getString("_tid"));
        } finally {
            server.stop();
        }
    }

    /**
     * Issue 6 item 5: a web task reports its web URL, and a share task its copy text.
     */
    @Test
    public void webTaskReportsItsUrlAndShareTaskItsCopyText() throws Exception {
        SdkServerStub server = new SdkServerStub();
        server.start(0);
        Constants.host = server.host();
        try {
            Task web = TaskActionTest.task("w1", "web");
            web.getTaskContentBean().setWebUrl("https://news.example/today");
            Task share = TaskActionTest.task("s1", "share");
            share.getCurTaskBranch().setDetail_copy("Play with me!");

            TaskStatistics.reportDetailOrCopy(null, web);
            TaskStatistics.reportComplete(share);

            for (int i = 0; i < 50 && server.requests().size() < 2; i++) {
                Thread.sleep(100);
            }
            Map<String, String> reported = new HashMap<>();
            for (String post : server.requests()) {
                JSONObject event = new JSONObject(post.substring(post.indexOf(' ') + 1));
                reported.put(event.getJSONArray("task_ids").getString(0), event.optString("pkgname"));
            }
            assertEquals(Map.of("w1", "https://news.example/today", "s1", "Play with me!"), reported);
        } finally {
            server.stop();
        }
    }
}
