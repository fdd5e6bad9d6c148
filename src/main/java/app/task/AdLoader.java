/*
 * Holds the self ads of each placement in one map that fetch replaces whole, never merges, after
 * parsing the server's reply. Readers go through getAds, which treats a missing map or placement
 * as an empty list, so hasCachedAd and loadCachedAd need no null checks before the first fetch.
 * Parsing also passes each placement's template to AdManager as a side effect, before the new map
 * is published.
 */
package app.task;

import com.dorvalia.one.adboost.model.SelfAdData;
import com.dorvalia.one.adboost.model.SelfImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The self ads the server gives for each placement, fetched by the start (BaseApplication) from
 * "http://" + Constants.host + "/api/selfad.json" in the background and kept; a failed fetch keeps
 * what was there. The data is
 * {"native": {"template": "n1", "ads": [...]}, "banner": {...}}, each ad with title, sdesc, icon,
 * iconurl, pkgname and images [{"type", "imgurl"}]; each template goes to AdManager.
 */
public class AdLoader {

    private static Map<String, List<SelfAdData>> cachedAds;

    public static boolean hasCachedAd(String placement, String page) {
        // page is not used here either; the answer depends only on the placement having at least
        // one ad.
        return !getAds(placement).isEmpty();
    }

    /**
     * One of the placement's ads, chosen at random, or null when there is none. Self ads are
     * served for the whole placement, so page does not narrow them.
     */
    public static SelfAdData loadCachedAd(String placement, String page) {
        List<SelfAdData> ads = getAds(placement);
        // With three ads each is picked with a chance of one in three; the object returned is the
        // cached one itself.
        return ads.isEmpty() ? null : ads.get(new Random().nextInt(ads.size()));
    }

    /**
     * Fetches the server's self ads; blocks, so it runs off the main thread.
     */
    public static void fetch() {
        String body = HttpHelper.getInstance().get("http://" + Constants.host + "/api/selfad.json");
        // Parsing happens outside the lock and the map is swapped in only after it succeeds, so
        // readers never see a half-built map.
        if (body != null) {
            try {
                Map<String, List<SelfAdData>> ads = parse(new JSONObject(body));
                synchronized (AdLoader.class) {
                    cachedAds = ads;
                }
            } catch (Exception e) {
                DebugLog.error("self ad data error", e);
            }
        }
    }

    private static synchronized List<SelfAdData> getAds(String placement) {
        List<SelfAdData> ads = cachedAds == null ? null : cachedAds.get(placement);
        // Returns the stored list itself when present, and a new empty list otherwise.
        return ads == null ? new ArrayList<SelfAdData>() : ads;
    }

    private static Map<String, List<SelfAdData>> parse(JSONObject json) throws Exception {
        Map<String, List<SelfAdData>> result = new HashMap<>();
        Iterator<String> placements = json.keys();
        while (placements.hasNext()) {
            String placement = placements.next();
            // getJSONObject throws when a key's value is not an object, which aborts the whole
            // parse and keeps the old ads, while configs already set for earlier keys stay set.
            JSONObject node = json.getJSONObject(placement);
            AdManager.getInstance().setConfig(placement, new AdLayoutConfig(node.optString("template")));
            List<SelfAdData> ads = new ArrayList<>();
            JSONArray array = node.optJSONArray("ads");
            // A missing "ads" array yields an empty list for the placement, which still replaces
            // any earlier ads for it.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SelfAdData ad = new SelfAdData();
                ad.title = item.optString("title");
                ad.sdesc = item.optString("sdesc");
                ad.icon = item.optString("icon");
                ad.iconurl = item.optString("iconurl");
                ad.pkgname = item.optString("pkgname");
                JSONArray images = item.optJSONArray("images");
                for (int j = 0; images != null && j < images.length(); j++) {
                    SelfImageInfo image = new SelfImageInfo();
                    image.type = images.getJSONObject(j).optString("type");
                    image.imgurl = images.getJSONObject(j).optString("imgurl");
                    ad.images.add(image);
                }
                ads.add(ad);
            }
            result.put(placement, ads);
        }
        return result;
    }
}
