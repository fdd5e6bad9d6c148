/*
 * Robolectric tests for AdStrategy. Each test starts from the one JSON config loaded before it,
 * with the country set to FR. The config gives network ids per ad type, priced layer placements,
 * and per-type rule lists (base, layer, level, gift, delay, click), some carrying a condition and
 * a priority. Tests fill AdCache with ready wrappers and check which ad, rule or setting is
 * chosen. AdStrategy, AdCache and the managers hold static state, so the after-step removes
 * everything except the self ad entry and restores the country.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvalia.one.ads.model.AdData;
import com.dorvalia.one.ads.model.CustomAdData;
import com.dorvalia.one.stub.SdkServerStub;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mnt.Ad;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdStrategyTest {

    /**
     * Ids are "key:value" lists. Under ecpmlevel admob:high, "default:amInter,high:amHigh" makes
     * amHigh admob's id, and "default:VAPP_vplace" splits at the underscore into the Nvungle app
     * id and placement.
     */
    private static final String CONFIG = """
        {"tid": "t1",
         "id": {"interstitial": {"facebook": "default:fbInter", "admob": "default:amInter,high:amHigh",
                                 "nvungle": "default:VAPP_vplace"},
                "native": {"batmobi": "default:BKEY_p_x", "mobvista": "default:MK_MI_x"}},
         "layerid": {"interstitial": {"facebook": [{"condition": "country=fr & page=home", "priority": 2,
              "layer": "layer1:fbL1,layer2:fbL2", "price": {"layer1": "US:3.0,default:1.0", "layer2": "default:2.0"}}]}},
         "strategy": {
          "interstitial": {
           "base": [{"weight": "facebook:5,admob:3", "ecpmlevel": "admob:high"},
                    {"condition": "page=home", "priority": 5, "weight": "admob:9"}],
           "layer": [{"weight": "layer1:1,layer2:0", "layer1": {"weight": "facebook:4,admob:1"},
                      "layer2": {"weight": "nvungle:2"}}],
           "level": [{"show_ad_level": "home:2,p1:4", "show_ad_index": "home:1"},
                     {"condition": "page=home", "priority": 5, "show_ad_level": "home:3"}],
           "gift": [{"before": "interstitial:2", "video": "-1:2"},
                    {"condition": "country=zz", "priority": 3, "before": "video:9"}],
           "delay": [{"posweight": "1:30,2:70", "delaytime": "1:500", "delaytype": "1:fixed", "startpos": "before:3"}],
           "click": [{"clickctrl": "home:1"}, {"priority": 2, "clickctrl": "home:2", "hideclose": "home:1", "action": "home:open"}]},
          "native": {
           "base": [{"weight": "facebook:2,batmobi:1,mobvista:1"}],
           "click": [{"clickctrl": "p1:1"}]}}}
        """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The shared singleton used by the code under test; load re-reads the config into it before
     * each test.
     */
    private final AdStrategy strategy = AdStrategy.getInstance();
    /**
     * Saved when the test object is created, so restore can put back the country that load
     * changes.
     */
    private final String countryCode = AppInfo.countryCode;

    @Before
    public void load() throws Exception {
        // Set before loading so the layer prices are read for FR: layer1 falls back to its default
        // 1.0 rather than US's 3.0.
        AppInfo.countryCode = "FR";
        strategy.loadAdStrategy(new JSONObject(CONFIG));
    }

    /**
     * The ad state is static and outlives the test: the next tests start without this one's, with
     * the self ad still in AdCache.
     */
    @After
    public void restore() {
        AppInfo.countryCode = countryCode;
        // retainAll on a map's key set removes the other entries from the map itself, leaving only
        // the self ad entry.
        AdCache.interstitialAds.keySet().retainAll(List.of("fine_adboost"));
        AdCache.nativeAds.keySet().retainAll(List.of("fine_adboost"));
        BatmobiAdManager.getInstance().nativeAd = null;
        AdmobAdManager.getInstance().contentAd = null;
        AdControl.getInstance().customAdPages.clear();
    }

    /**
     * Linear search by network name; it returns null when the name is absent, so reading a field
     * of the result then throws.
     */
    private static AdData adData(List<AdData> list, String name) {
        for (AdData data : list) {
            if (data.name.equals(name)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Marks a wrapper as filled, with its name, layer and price, so the strategy treats it as
     * ready to show. It returns the same object so the call can sit inside put.
     */
    private static <T extends AdFilled> T loaded(T ad, String name, String layer, float price) {
        ad.name = name;
        ad.layerName = layer;
        ad.price = price;
        ad.ready = true;
        return ad;
    }

    @Test
    public void loadBuildsAdDataAndPublishesNetworkIds() {
        List<AdData> interstitials = strategy.adDataMap.get("interstitial");
        // The ecpmlevel rule admob:high picks admob's "high" id over its default one.
        assertEquals("amHigh", adData(interstitials, "admob").adId);
        // layer placements by price for country FR (AdPriceOrder), the default id last
        List<PriceItem> prices = adData(interstitials, "facebook").adIds;
        // For FR, fbL2 at 2.0 comes before fbL1 at its default 1.0.
        assertEquals("fbL2", prices.get(0).adId);
        assertEquals(1.0f, prices.get(1).price, 0f);
        assertEquals("fbInter", prices.get(2).adId);
        assertTrue(strategy.hasAdNamed("nvungle"));
        assertFalse(strategy.hasAdNamed("adcolony"));
        // Loading also fills each network's own settings: VAPP_vplace gives app id VAPP and
        // placement vplace, and the batmobi and mobvista ids give their keys.
        assertEquals("VAPP", NvungleConfig.appId);
        assertEquals("vplace", NvungleConfig.placementIds.get("interstitial"));
        assertEquals("BKEY", AppContext.config.getString("batmobiAppKey"));
        assertEquals("MI", AppContext.config.getString("mobvistaAppId"));
    }

    @Test
    public void candidatesFollowThePageAndWeight() {
        List<String> names = new ArrayList<>();
        for (AdSelection selection : strategy.getAdCandidates("interstitial", "p1")) {
            names.add(selection.name + selection.weight);
        }
        // p1 matches no condition, so the plain base weights (facebook 5, admob 3) and the layer
        // weights (facebook 4, admob 1, nvungle 2) are merged and sorted highest first.
        assertEquals(List.of("facebook5", "facebook4", "admob3", "nvungle2", "admob1"), names);
        // On home the priority-5 base rule applies, and its admob:9 leads.
        assertEquals("admob", strategy.getAdCandidates("interstitial", "home").get(0).name);
        assertTrue(strategy.hasLayerWeight("interstitial", "facebook"));
        assertFalse(strategy.hasLayerWeight("interstitial", "nvungle"));
    }

    @Test
    public void getAdDataPicksTheHighestPriceInTheLayerThenAFilledBaseAd() {
        AdCache.interstitialAds.put("facebook", loaded(new InterstitialAdWrapper(), "facebook", "layer1", 1f));
        AdCache.interstitialAds.put("admob", loaded(new InterstitialAdWrapper(), "admob", "layer1", 3f));
        AdCache.nativeAds.put("batmobi", loaded(new NativeAdWrapper(), "batmobi", null, 0f));
        // Facebook and admob are both filled in layer1, and admob's price 3 beats facebook's 1.
        assertEquals("admob", strategy.getAdData("interstitial", "p1", false).name);
        // No native ad has a layer, so the only filled base network, batmobi, is returned even
        // though facebook has the larger weight.
        assertEquals("batmobi", strategy.getAdData("native", "p1", false).name);
    }

    @Test
    public void customAdComesFromANetworkHoldingALoadedAd() {
        Ad batmobiAd = new Ad();
        BatmobiAdManager.getInstance().nativeAd = batmobiAd;
        AdControl.getInstance().customAdPages.add("p2");
        // p1 is not in customAdPages, so no custom ad is made for it.
        assertNull(strategy.getCustomAd("native", "batmobi", "p1"));
        // facebook holds no ad, so the draw falls to the one network that does
        CustomAdData custom = strategy.getCustomAd("native", "facebook", "p2");
        assertEquals("batmobi", custom.adtype);
        // The custom ad carries the very Ad object the Batmobi manager holds.
        assertSame(batmobiAd, custom.bmNativeAd);
    }

    /**
     * Each draw is from [0, total): two entries of weight 1 both come up, and a ratio of "0:3"
     * never shows video.
     */
    @Test
    public void weightedDrawsGiveTheLastEntryItsShare() throws Exception {
        // A smaller config with equal weights, loaded on top of the default one; the before-step
        // loads the full config again for the next test.
        strategy.loadAdStrategy(new JSONObject("""
            {"strategy": {
              "interstitial": {"layer": [{"weight": "layer1:1,layer2:1", "layer1": {"weight": "facebook:1"},
                                          "layer2": {"weight": "admob:1"}}],
                               "gift": [{"before": "interstitial:0", "video": "0:3"}]},
              "native": {"base": [{"weight": "admob:1,batmobi:1"}]}}}
            """));
        AdCache.interstitialAds.put("facebook", loaded(new InterstitialAdWrapper(), "facebook", null, 0f));
        AdCache.interstitialAds.put("admob", loaded(new InterstitialAdWrapper(), "admob", null, 0f));
        AdCache.nativeAds.put("admob", loaded(new NativeAdWrapper(), "admob", null, 0f));
        AdCache.nativeAds.put("batmobi", loaded(new NativeAdWrapper(), "batmobi", null, 0f));
        AdmobAdManager.getInstance().contentAd = new NativeContentAd();
        BatmobiAdManager.getInstance().nativeAd = new Ad();
        AdControl.getInstance().customAdPages.add("p1");
        Set<String> drawn = new HashSet<>();
        // A hundred draws make missing either of two equal-weight entries very unlikely: for each
        // one the chance is 2^-100.
        for (int i = 0; i < 100; i++) {
            drawn.add("layer " + strategy.getAdData("interstitial", "p1", false).name);
            drawn.add("base " + strategy.getAdData("native", "p1", false).name);
            drawn.add("custom " + strategy.getCustomAd("native", null, "p1").adtype);
            // The gift ratio 0:3 leaves the first kind no share, so all hundred calls must return
            // 1.
            assertEquals(1, AdStrategy.getAdShowControl());
        }
        assertEquals(Set.of("layer facebook", "layer admob", "base admob", "base batmobi", "custom admob",
                "custom batmobi"), drawn);
    }

    /**
     * AdControl's weight chooses the self ad: the program's own when AdLoader holds one, else a
     * filled network ad. There is no self interstitial.
     */
    @Test
    public void chosenSelfAdIsTheCachedOneOrFallsBackToANetwork() throws Exception {
        // The stub serves files from the temporary folder, and pointing Constants.host at it makes
        // AdLoader fetch from there.
        SdkServerStub server = new SdkServerStub(folder.getRoot());
        server.start(0);
        Constants.host = server.host();
        // Weight 100 makes the self ad the choice on every call that asks for it.
        AdControl.getInstance().selfAdWeight = 100;
        AdCache.interstitialAds.put("admob", loaded(new InterstitialAdWrapper(), "admob", null, 0f));
        AdCache.nativeAds.put("batmobi", loaded(new NativeAdWrapper(), "batmobi", null, 0f));
        try {
            // No self ads are held yet, so each type falls back to its filled network ad.
            assertEquals("admob", strategy.getAdData("interstitial", "p1", true).name);
            assertEquals("batmobi", strategy.getAdData("native", "p1", true).name);
            String ads = "{\"ads\": [{\"title\": \"Gem Quest\", \"pkgname\": \"com.example.gems\"}]}";
            fetchSelfAds("{\"native\": " + ads + ", \"banner\": " + ads + "}");
            // After the fetch AdLoader holds native and banner self ads, returned under the name
            // fine_adboost. Interstitial still falls back to admob because no self interstitial
            // exists.
            assertEquals("fine_adboost", strategy.getAdData("native", "p1", true).name);
            assertEquals("fine_adboost", strategy.getAdData("banner", "p1", true).name);
            assertEquals("admob", strategy.getAdData("interstitial", "p1", true).name);
        } finally {
            // Reset in finally so a failed assert still leaves weight 0 and an empty self ad set
            // for later tests.
            AdControl.getInstance().selfAdWeight = 0;
            fetchSelfAds("{}");
            server.stop();
        }
    }

    /**
     * Writes the body the stub serves at api/selfad.json, then makes AdLoader fetch it again.
     */
    private void fetchSelfAds(String selfAds) throws Exception {
        File data = new File(folder.getRoot(), "api/selfad.json");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), selfAds.getBytes("UTF-8"));
        AdLoader.fetch();
    }

    @Test
    public void levelInfoTakesTheTopPriorityItemAndCountsShows() {
        Map<String, Integer> info = strategy.getAdLevelInfo("interstitial", "home");
        // On home the priority-5 level rule wins, so ad_level is 3 rather than the plain rule's 2.
        assertEquals(3, (int) info.get("ad_level"));
        assertEquals(1, (int) info.get("ad_show_times"));
        // The returned ad_condition_index says which rule's count to update, and the next read
        // gives back 4.
        strategy.updateLevelShowTimes("interstitial", "home", info.get("ad_condition_index"), 4);
        assertEquals(4, (int) strategy.getAdLevelInfo("interstitial", "home").get("ad_show_times"));
        // After an update with index -1 and 0, the count reads 1 again.
        strategy.updateLevelShowTimes("interstitial", "home", -1, 0);
        assertEquals(1, (int) strategy.getAdLevelInfo("interstitial", "home").get("ad_show_times"));
        // For p1 only the plain rule's p1:4 applies.
        assertEquals(4, (int) strategy.getAdLevelInfo("interstitial", "p1").get("ad_level"));
    }

    @Test
    public void giftMixFollowsTheLimitThenTheRatio() {
        // With no shows the limit yields 1. Once showCount reaches 2, the limit set by before
        // interstitial:2, it yields -1. The country=zz gift rule never applies under FR.
        assertEquals(1, AdStrategy.getAdTypeByLimit());
        strategy.showCount = 2;
        assertEquals(-1, AdStrategy.getAdTypeByLimit());
        assertEquals(1, AdStrategy.getAdShowControl());
        assertTrue(AdStrategy.isAdTypeShowable("interstitial"));
        assertFalse(AdStrategy.isAdTypeShowable("video"));
        // showCount is shared state, so it is reset for later tests.
        strategy.showCount = 0;
    }

    @Test
    public void clickAndDelayConfigsComeFromTheSelectedRules() {
        // Neither click rule has a condition, so the priority-2 rule wins: clickctrl 2 and action
        // open for home. Native keeps its own single rule.
        AdClickConfig click = strategy.getInterstitialClickConfig();
        assertEquals("2", click.clickCtrl.get("home"));
        assertEquals("open", click.action.get("home"));
        assertEquals("1", strategy.getNativeClickConfig().clickCtrl.get("p1"));
        AdDelayConfig delay = strategy.delayConfig;
        // Delay values stay strings as written (2:70, 1:500), while startpos before:3 becomes
        // startBefore true and startPosition 3.
        assertEquals("70", delay.posWeights.get("2"));
        assertEquals("500", delay.delayTimes.get("1"));
        assertTrue(delay.startBefore);
        assertEquals(3, delay.startPosition);
    }
}
