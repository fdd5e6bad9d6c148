package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvalia.one.R;
import com.dorvalia.one.adboost.AdError;
import com.dorvalia.one.stub.SdkServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfAdViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Object result;

    private final SelfAdListener listener = new SelfAdListener() {
        public void onAdLoaded(AdViewable ad, View adView) { result = adView; }
        public void onAdFailed(AdViewable ad, AdError error) { result = error; }
        public void onAdClicked(AdViewable ad) { }
    };

    /**
     * The cached self ads are kept once fetched, so one test goes from no data to served data.
     */
    @Test
    public void loadsServedAdsShowsAndReportsClick() throws Exception {
        SdkServerStub server = new SdkServerStub(folder.getRoot());
        server.start(0);
        Constants.host = server.host();
        try {
            AdConstants.isNetworkAvailable = false;
            load(AdType.BANNER);
            assertEquals(AdError.NETWORK_ERROR, result);
            AdConstants.isNetworkAvailable = true;
            load(AdType.BANNER);
            assertEquals(AdError.NO_FILL, result);

            String ad = "{\"title\":\"Gem Quest\",\"sdesc\":\"Match three gems\",\"icon\":\"icon.png\","
                    + "\"iconurl\":\"http://" + server.host() + "/icon.png\",\"pkgname\":\"com.example.gems\","
                    + "\"images\":[{\"type\":\"l\",\"imgurl\":\"large.png\"}]}";
            File data = new File(folder.getRoot(), "api/selfad.json");
            data.getParentFile().mkdirs();
            Files.write(data.toPath(), ("{\"native\":{\"template\":\"n1\",\"ads\":[" + ad + "]},"
                    + "\"banner\":{\"template\":\"b1\",\"ads\":[" + ad + "]}}").getBytes("UTF-8"));
            load(AdType.NATIVE);
            assertTexts((View) result);
            SelfAdView banner = load(AdType.BANNER);
            View bannerView = (View) result;
            assertTexts(bannerView);

            banner.reportShow();
            bannerView.performClick();
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            for (int i = 0; i < 50 && server.requests().size() < 2; i++) {
                Thread.sleep(100);
            }
            List<String> posts = server.requests();
            assertEquals(2, posts.size());
            assertTrue(posts.contains("/stat/ad {\"placement\":\"banner\",\"res\":\"icon.png\",\"event\":\"show\","
                    + "\"pkgname\":\"com.example.gems\"}"));
            assertTrue(posts.contains("/stat/ad {\"placement\":\"banner\",\"res\":\"icon.png\",\"event\":\"click\","
                    + "\"pkgname\":\"com.example.gems\"}"));
        } finally {
            server.stop();
        }
    }

    private SelfAdView load(AdType type) {
        result = null;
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
        assertTrue(action.equals("Play Now") || action.equals("Start Now"));
    }
}
