/*
 * Tests PubAdjust on a Robolectric activity by reading back what it stores: its counters in
 * SharedPreferences and the Adjust event packages it queues. setUp must end the previous Adjust
 * instance, grant INTERNET and switch to offline mode before the lazy app starts and the activity
 * is built. Only then is every event kept in the queue file. Each test then calls PubAdjust, and
 * queuedEvents polls that file until the expected events appear.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * PubAdjust on an activity of the started app. Adjust's servers are unreachable, so what it was
 * handed is read from its package queue file in the app's files dir.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PubAdjustTest {

    private Application app;
    private Activity activity;
    private PubAdjust pub;

    @Before
    public void setUp() {
        // Adjust is one instance per JVM: end the one an earlier test's app started, so that this
        // app's start (created lazily here) starts it again over this app's files.
        Adjust.getDefaultInstance().teardown(true);
        // Android grants INTERNET on install; here the test does, before the app starts Adjust.
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        Shadows.shadowOf(new ContextWrapper(thread.getSystemContext())).grantPermissions(Manifest.permission.INTERNET);
        app = RuntimeEnvironment.getApplication();
        // Its servers are unreachable: keep all it is handed in its queue and send nothing.
        Adjust.setOfflineMode(true);
        // setup() takes the activity through create, start and resume, so PubAdjust receives an
        // activity that is already resumed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test begins with this construction, which counts today's launch and queues etxg2f.
        // That is why each expected queue below starts with that token.
        pub = new PubAdjust(activity);
    }

    @After
    public void tearDown() {
        Adjust.getDefaultInstance().teardown(true);
        // The stub's answer is static and outlives the test, so without this reset the passed
        // state set in the verify test would pass every verification in later tests.
        AdjustPurchase.answerWith(ADJPVerificationState.ADJPVerificationStateFailed);
    }

    private SharedPreferences counts() {
        // Mode 0 is Context.MODE_PRIVATE; the asserts show that PubAdjust keeps its counters under
        // this name.
        return activity.getSharedPreferences("pub_adjust_count", 0);
    }

    /** The events in Adjust's queue, as "token" or "token revenue currency", once count are there. */
    private List<String> queuedEvents(int count) throws Exception {
        File file = new File(app.getFilesDir(), "AdjustIoPackageQueue");
        List<String> events = new ArrayList<>();
        // Polls at most 100 times at 100 ms intervals, about ten seconds, because the queue is
        // written after the tracking calls return. If fewer than count events arrive, it returns
        // what it read last, so the assert shows the short list instead of waiting forever.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(100);
            // Each read yields the whole queue again, so the list is rebuilt rather than appended
            // to.
            events.clear();
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                for (Object item : (List<?>) in.readObject()) {
                    ActivityPackage pack = (ActivityPackage) item;
                    Map<String, String> p = pack.getParameters();
                    // Only event packages are kept; session and other packages in the queue are
                    // skipped.
                    if (pack.getActivityKind() == ActivityKind.EVENT) {
                        // A revenue event reads, for example, "ykxjrp 300.00000 coin".
                        events.add(p.get("event_token")
                                + (p.containsKey("revenue") ? " " + p.get("revenue") + " " + p.get("currency") : ""));
                    }
                }
            } catch (IOException e) {
                // Not written yet.
            }
        }
        return events;
    }

    @Test
    public void launchStartsAStreakAndGrowsItTheDayAfter() throws Exception {
        // Only setUp's construction has run, so this is the first launch: a streak of 1, last seen
        // today.
        assertEquals(1, counts().getLong("run_continue_days_count", 0));
        assertEquals(DreamPub.of_get_today_number(), counts().getLong("run_continue_last_day", 0));

        // Backdating the last day to yesterday makes the next construction count as a launch on
        // the following day.
        counts().edit().putLong("run_continue_last_day", DreamPub.of_get_yesterday_number()).commit();
        new PubAdjust(activity);

        assertEquals(2, counts().getLong("run_continue_days_count", 0));
        assertTrue(counts().getBoolean("run_2", false));
        // The two constructions each queued etxg2f, and dxxtby was queued as the streak grew to 2.
        assertEquals(Arrays.asList("etxg2f", "etxg2f", "dxxtby"), queuedEvents(3));

        // A second launch the same day keeps the streak.
        new PubAdjust(activity);
        assertEquals(2, counts().getLong("run_continue_days_count", 0));
    }

    @Test
    public void trackIgnoresCaseAndUnknownNames() throws Exception {
        // The unknown name queues nothing, while the upper-case name is still tracked as 2n91cr.
        pub.of_track("no_such_event");
        pub.of_track("FACEBOOK_LOGIN");

        assertEquals(Arrays.asList("etxg2f", "2n91cr"), queuedEvents(2));
    }

    @Test
    public void coinPayTracksCoinsAndTheFirstMilestoneCrossed() throws Exception {
        // 250 already used plus 300 now gives the 550 asserted below. The 300 is tracked as
        // revenue in currency "coin", and crossing the threshold adds bybfas.
        counts().edit().putLong("coinused_count", 250).commit();

        pub.of_track_coinpay("coinuse_adjust", 300.0);

        assertEquals(550, counts().getLong("coinused_count", 0));
        assertEquals(Arrays.asList("etxg2f", "ykxjrp 300.00000 coin", "bybfas"), queuedEvents(3));
    }

    @Test
    public void verifyTracksRevenueOnlyForAPassedPurchase() throws Exception {
        // The stub answers failed by default, so this order changes no count and queues nothing;
        // only order-2, answered passed, does.
        pub.of_verify("order-1", "com.dorvalia.candywitch.coin525", "token", "payload");
        AdjustPurchase.answerWith(ADJPVerificationState.ADJPVerificationStatePassed);
        pub.of_verify("order-2", "com.dorvalia.candywitch.coin525", "token", "payload");

        assertEquals(1, counts().getLong("paymoney_count", 0));
        // Adjust skips the product's own event: it carries the order id money_pay already used.
        assertEquals(Arrays.asList("etxg2f", "l92exz 4.99000 USD", "hnlyo0", "esufav"), queuedEvents(4));
    }
}
