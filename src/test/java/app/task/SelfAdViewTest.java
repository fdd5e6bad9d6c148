/*
 * Robolectric test for SelfAdView against a stub server that serves files from a temporary folder.
 * It loads banner and native self ads, checks the texts bound into their views, and checks that a
 * show and a click each send one POST to /stat/ad. The listener stores the last load's outcome, a
 * view or an AdError, in result. load clears result and idles the main looper, so the callback has
 * run before any assert.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvalia.one.BaseApplication;
import com.dorvalia.one.R;
import com.dorvalia.one.adboost.AdError;
import com.dorvalia.one.stub.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfAdViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkServerStub server;
    private Object result;

    /**
     * Both outcomes land in the same field, so a test compares result with an AdError or casts it
     * to View, depending on the case.
     */
    private final SelfAdListener listener = new SelfAdListener() {
        public void onAdLoaded(AdViewable ad, View adView) { result = adView; }
        public void onAdFailed(AdViewable ad, AdError error) { result = error; }
        public void onAdClicked(AdViewable ad) { }
    };

    @Before
    public void startServer() throws Exception {
        server = new SdkServerStub(folder.getRoot());
        server.start(0);
        // Every fetch and stats POST of the code under test goes to the stub through
        // Constants.host.
        Constants.host = server.host();
    }

    /**
     * The fetched self ads outlive the test's app: fetch an empty set so the next tests have none.
     */
    @After
    public void clearAds() throws Exception {
        serve("{}");
        AdLoader.fetch();
        server.stop();
    }

    /**
     * Only writes the file; nothing is fetched until the next loadAppData or AdLoader.fetch.
     */
    private void serve(String selfAds) throws Exception {
        File data = new File(folder.getRoot(), "api/selfad.json");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), selfAds.getBytes("UTF-8"));
    }

    /**
     * The start fetches the self ads with the app data, so one test goes from no data to served data.
     */
    @Test
    public void loadsServedAdsShowsAndReportsClick() throws Exception {
        // With the network flag off the load fails with NETWORK_ERROR; with it on but no ads
        // served yet, it fails with NO_FILL.
        AdConstants.isNetworkAvailable = false;
        load(AdType.BANNER);
        assertEquals(AdError.NETWORK_ERROR, result);
        AdConstants.isNetworkAvailable = true;
        load(AdType.BANNER);
        assertEquals(AdError.NO_FILL, result);

        String ad = "{\"title\":\"Gem Quest\",\"sdesc\":\"Match three gems\",\"icon\":\"icon.png\","
                + "\"iconurl\":\"http://" + server.host() + "/icon.png\",\"pkgname\":\"com.example.gems\","
                + "\"images\":[{\"type\":\"l\",\"imgurl\":\"large.png\"}]}";
        serve("{\"native\":{\"template\":\"n1\",\"ads\":[" + ad + "]},"
                + "\"banner\":{\"template\":\"b1\",\"ads\":[" + ad + "]}}");
        // join waits for the app data load, and idling the looper runs what it posted to the main
        // thread, so the served ads are in place before the next load.
        BaseApplication.loadAppData(RuntimeEnvironment.getApplication()).join();
        shadowOf(Looper.getMainLooper()).idle();
        load(AdType.NATIVE);
        assertTexts((View) result);
        SelfAdView banner = load(AdType.BANNER);
        View bannerView = (View) result;
        assertTexts(bannerView);

        // reportShow and the click each send a stats POST, and the click also starts an activity.
        banner.reportShow();
        bannerView.performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> posts = new ArrayList<>();
        // The POSTs arrive from other threads, so this polls up to 50 times, 100 ms apart,
        // rebuilding the list each time until it holds two ad stat requests.
        for (int i = 0; i < 50 && posts.size() < 2; i++) {
            Thread.sleep(100);
            // Only the ad statistics: a late POST of an earlier test's thread may reach this server.
            posts.clear();
            for (String post : server.requests()) {
                if (post.startsWith("/stat/ad ")) {
                    posts.add(post);
                }
            }
        }
        assertEquals(2, posts.size());
        // Each body names the placement, the res taken from the ad's icon field, the event and the
        // package.
        assertTrue(posts.contains("/stat/ad {\"placement\":\"banner\",\"res\":\"icon.png\",\"event\":\"show\","
                + "\"pkgname\":\"com.example.gems\"}"));
        assertTrue(posts.contains("/stat/ad {\"placement\":\"banner\",\"res\":\"icon.png\",\"event\":\"click\","
                + "\"pkgname\":\"com.example.gems\"}"));
    }

    private SelfAdView load(AdType type) {
        result = null;
        // A new view on each call, so no load inherits an earlier one's state.
        SelfAdView adView = new SelfAdView();
        adView.setAdType(type);
        adView.setListener(listener);
        adView.loadAd(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return adView;
    }

    private static void assertTexts(View view) {
        assertEquals("Gem Quest", ((TextView) view.findViewById(R.id.gameone_adTitle)).getText().toString());
        assertEquals("Match three gems", ((TextView) view.findViewById(R.id.gameone_adDesc)).getText().toString());
        String action = ((TextView) view.findViewById(R.id.gameone_adAction)).getText().toString();
        // The action label may be either of two texts, so both are accepted.
        assertTrue(action.equals("Play Now") || action.equals("Start Now"));
    }
}
