/*
 * Checks the task dialog, the interstitial, the banner and the native view. Each is a WebView page
 * of the list template for a single task, and it asks for that task through the bridge. The
 * seeding and the bridge helpers come from WebActivityTest. Shown and closed events reach a
 * TaskViewListener that records them, in order, into events.
 */
package com.dorvalia.one.task.ui.webview;

import static com.dorvalia.one.task.ui.WebActivityTest.call;
import static com.dorvalia.one.task.ui.WebActivityTest.nextStarted;
import static com.dorvalia.one.task.ui.WebActivityTest.seedTasks;
import static com.dorvalia.one.task.ui.WebActivityTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvalia.one.task.TaskViewListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskDataManager;
import app.task.TaskManager;

/**
 * The task dialog, the interstitial, the banner and the native view, each the list
 * template's page for one task. d1 is the only task whose show_location allows these places.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskWebViewsTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Records "show" and "close" in the order the views report them.
     */
    private final TaskViewListener listener = new TaskViewListener() {
        public void onShow() { events.add("show"); }
        public void onClose() { events.add("close"); }
    };

    /**
     * The first child of the dialog's content frame. Its child 0 is the page WebView and its child
     * 1 is the close button that the tests click.
     */
    private static ViewGroup dialogContent() {
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void taskDialogShowsThePendingTaskClosesAndStartsIt() throws Exception {
        seedTasks();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows the dialog for the "gamestart" place, whose page is the list template's dialog
        // page.
        TaskManager.getInstance().showTaskByDialog(game, 0, "gamestart", "gamestart");
        TaskInterstitialWebView dialog = (TaskInterstitialWebView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(url(dialogContent().getChildAt(0)).contains("index.html?page=dialogDesc&type="));

        // The close button dismisses it, and the next dialog may show.
        dialogContent().getChildAt(1).performClick();
        // Dismissing the dialog runs through the main looper, which is idled before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        TaskManager.getInstance().showTaskByDialog(game, 0, "gamestart", "gamestart");
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        WebView page = (WebView) dialogContent().getChildAt(0);

        // The page asks for its task and gets d1's JSON, which it then passes back to start the
        // task.
        String shown = call(game, page, "getShowLocationTaskData", "");
        assertEquals("d1", new JSONObject(shown).getString("id"));
        // Starting the task closes the dialog and opens a single-task WebActivity for d1.
        call(game, page, "startExcuteTask", shown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent single = nextStarted();
        assertTrue(single.getBooleanExtra("singleTask", false));
        assertEquals("d1", single.getStringExtra("id"));
    }

    @Test
    public void interstitialTellsTheGameWhenShownAndClosed() throws Exception {
        seedTasks();
        // An activity is set up first because showInterstitialTask is passed none.
        Robolectric.buildActivity(Activity.class).setup();
        TaskManager.getInstance().showInterstitialTask(listener, "home");
        assertTrue(url(dialogContent().getChildAt(0)).contains("?page=interstitialDesc"));
        dialogContent().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener hears "show" when the interstitial appears and "close" after its button is
        // clicked, in that order.
        assertEquals(List.of("show", "close"), events);
    }

    @Test
    public void bannerAndNativeViewsLoadTheirPageAndBannerCountsAsShownOnceLoaded() throws Exception {
        seedTasks();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        View banner = TaskManager.getInstance().createBannerView(1, listener);
        assertTrue(url(banner).endsWith("index.html?page=banner&position=1"));
        // Robolectric loads no page, so onPageFinished is called by hand. Only then is d1 recorded
        // as the banner's last shown task and "show" reported.
        shadowOf((WebView) banner).getWebViewClient().onPageFinished((WebView) banner, url(banner));
        assertEquals("d1", TaskDataManager.getBannerLastShowTask().getId());
        assertEquals(List.of("show"), events);

        View nativeView = TaskManager.getInstance().createNativeView();
        // The native view loads its own page, and no event is reported for it.
        assertTrue(url(nativeView).endsWith("index.html?page=nativeDesc"));
        assertEquals("d1", new JSONObject(call(game, (WebView) nativeView, "getShowLocationTaskData", "")).getString("id"));
    }
}
