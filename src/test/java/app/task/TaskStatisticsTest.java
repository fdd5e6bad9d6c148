/*
 * Starts SdkServerStub on a free port, points Constants.host at it, fires a TaskStatistics report
 * and polls the stub's recorded requests. Each recorded request is a path, a space and a JSON
 * body, which the tests split at the first space. Reports are sent in the background, so the tests
 * wait up to five seconds. They keep only the events with their own task ids.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import com.dorvalia.one.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A task event from TaskStatistics reaches the server's statistics path through
 * DataAgent.trackTaskEvent, with StatRequestParams' common parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskStatisticsTest {

    @Test
    public void startOfTaskIsPostedWithCommonParameters() throws Exception {
        SdkServerStub server = new SdkServerStub();
        // Port 0 lets the system choose a free port, and host() returns the address actually
        // bound.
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

            // Only this task's events: a late POST of an earlier test's thread may reach this server.
            List<String> posts = new ArrayList<>();
            for (int i = 0; i < 50 && posts.isEmpty(); i++) {
                Thread.sleep(100);
                for (String post : server.requests()) {
                    if (post.contains("\"task_ids\":[\"t1\"]")) {
                        posts.add(post);
                    }
                }
            }
            assertEquals(1, posts.size());
            // The text before the first space is the request path.
            assertEquals("/stat/task", posts.get(0).substring(0, posts.get(0).indexOf(' ')));
            JSONObject event = new JSONObject(posts.get(0).substring(posts.get(0).indexOf(' ') + 1));
            // The numeric fields arrive as JSON strings, not numbers.
            assertEquals("0", event.getString("position"));
            assertEquals("3", event.getString("action"));
            assertEquals("t1", event.getJSONArray("task_ids").getString(0));
            assertEquals("com.example.game", event.getString("pkgname"));
            assertEquals("1", event.getString("task_type"));
            assertEquals("dorvalia-one-demo", event.getString("_appkey"));
            assertEquals("com.dorvalia.one", event.getString("_app_pkg"));
            // _tid must equal the tid that DeviceInfo gives in this process.
            assertEquals(DeviceInfo.getTid(), event.getString("_tid"));
        } finally {
            server.stop();
        }
    }

    /**
     * A web task reports its web URL, and a share task its copy text.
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

            Map<String, String> reported = new HashMap<>();
            // Stops once both ids are seen or after fifty polls.
            for (int i = 0; i < 50 && reported.size() < 2; i++) {
                Thread.sleep(100);
                for (String post : server.requests()) {
                    JSONObject event = new JSONObject(post.substring(post.indexOf(' ') + 1));
                    // Requests without task_ids map to an empty id and are skipped.
                    String id = event.has("task_ids") ? event.getJSONArray("task_ids").optString(0) : "";
                    if (id.equals("w1") || id.equals("s1")) {
                        // pkgname carries different content per type: the web URL for web tasks
                        // and the copy text for share tasks.
                        reported.put(id, event.optString("pkgname"));
                    }
                }
            }
            assertEquals(Map.of("w1", "https://news.example/today", "s1", "Play with me!"), reported);
        } finally {
            server.stop();
        }
    }
}
