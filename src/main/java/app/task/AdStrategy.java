/*
 * Turns a JSON ad configuration into per-type strategies, then uses them to decide which ad
 * platform and layer to show on a page. loadAdStrategy is the entry point. For each ad type it
 * parses the base, level and layer lists, filters them with ConditionEvaluator, and builds the
 * AdData list kept in adDataMap; along the way it collects platform app keys that setAdFixedConfig
 * copies into AppContext.config. At show time getAdData tries self ads, bidding, layers and base
 * strategies, using order lists, prices from AdCache wrappers and weighted random draws. Each pick
 * is checked against the filled ads from AdCache.getEffectiveAdList. State lives in one eager
 * singleton, including orderCounts, which getAdData advances before the order lookups read it.
 */
package app.task;

import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.dorvalia.one.ads.model.AdData;
import com.dorvalia.one.ads.model.CustomAdData;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mnt.Ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStrategy
{
    /**
     * Created when the class loads. The static helpers such as getAdShowControl read their state
     * through getInstance, so every caller shares this one configuration.
     */
    private static AdStrategy INSTANCE = new AdStrategy();
    /**
     * Per ad type, the strategy items kept after ConditionEvaluator.preFilter. A type gets entries
     * in all three maps together, and only when its base or layer list is non-empty.
     */
    private Map<String, List<StrategyItem>> baseStrategies = new HashMap();
    private Map<String, List<StrategyItem>> levelStrategies = new HashMap();
    private Map<String, List<StrategyItem>> layerStrategies = new HashMap();
    /**
     * Each is set at most once, because the click parsers fill it only while it is still null; a
     * later loadAdStrategy keeps the first rule chosen. It stays null until a rule is selected,
     * and the getters return that null.
     */
    private AdClickConfig interstitialClickConfig;
    private AdClickConfig nativeClickConfig;
    /**
     * Per type, then per platform name, a string of level:id pairs such as "default:X,high:Y". It
     * is replaced on each load and becomes null when the config has no "id" object.
     */
    private JSONObject adIdConfig = new JSONObject();
    /**
     * Per type and platform, an array of candidate layer configs, each with condition, priority,
     * "layer" and "price". It is replaced only when the new config has "layerid"; otherwise the
     * previous value stays.
     */
    private JSONObject layerIdConfig = new JSONObject();
    /**
     * Per type, the AdData built by loadAdStrategy: base entries first, then layer entries with
     * new names. The value is null when building threw, which hasAdNamed tolerates.
     */
    public Map<String, List<AdData>> adDataMap = new HashMap();
    /**
     * Platform keys gathered by processAdData while the AdData lists are built; setAdFixedConfig
     * copies each non-empty one into AppContext.config. They start empty, so the emptiness checks
     * skip platforms that never appeared.
     */
    private String duInterstitialId = "";
    private String duNativeIds = "";
    private String duVideoIds = "";
    private String mobvistaAppKey = "";
    private String mobvistaAppId = "";
    private String adcolonyAppId = "";
    private String adcolonyZoneIds = "";
    private String batmobiAppKey = "";
    private String adxmiAppId = "";
    private String adxmiAppSecret = "";
    private String innerActiveAppId = "";
    /**
     * Gift limits taken from a "before" value such as "interstitial:3". While showCount is below a
     * limit, getAdTypeByLimit and getAdShowControl force that type. The default of 0 turns the
     * limit off.
     */
    private int interstitialShowLimit;
    private int videoShowLimit;
    /**
     * Gift ratio in the form "videoWeight:interstitialWeight", taken from the chosen gift item's
     * "video" field. It is read by getAdShowControl and isAdTypeShowable.
     */
    private String showRatio;
    /**
     * Per ad type, the number of getAdData calls for pages other than "home". Stored values start
     * at 1, and the order lookups use them as a 1-based position in an order list; a missing entry
     * counts as position 1.
     */
    private Map<String, Integer> orderCounts = new HashMap();
    /**
     * Created on the first interstitial load, and its maps are refilled each time a delay rule is
     * chosen. It is public so callers read it directly.
     */
    public AdDelayConfig delayConfig;
    /**
     * Compared with the gift limits. A limit applies only while it is greater than this count.
     */
    public int showCount;

    private AdStrategy()
    {
    }

    public static AdStrategy getInstance()
    {
        return INSTANCE;
    }

    /**
     * Parses one config object. Each key under "strategy" is an ad type, handled inside its own
     * try, so a failing type is logged and the loop moves on. A null config only logs a warning
     * and changes nothing. setAdFixedConfig runs once after every type, and only when a "strategy"
     * object exists, because the keys it copies are collected while the AdData lists are built.
     */
    public void loadAdStrategy(JSONObject config)
    {
        if (config == null)
        {
            DebugLog.warn("config of ad node is not found!");
        }
        else
        {
            DebugLog.log("AdStrategy", "loadAdStrategy", null, null, null, "adtest tid=" + config.optString("tid") + ",tname=" + config.optString("tname"));
            // Replaced even when absent. It then becomes null, the id lookups in the build passes
            // throw, and the type's adDataMap entry becomes null.
            this.adIdConfig = config.optJSONObject("id");

            if (config.has("layerid"))
            {
                this.layerIdConfig = config.optJSONObject("layerid");
            }

            JSONObject strategy = config.optJSONObject("strategy");

            if (strategy != null)
            {
                // JSONObject.keys has no fixed order, so types are processed in whatever order the
                // object yields. Across types only the first-wins and last-wins platform key rules
                // can depend on it.
                Iterator iterator = strategy.keys();

                while (iterator.hasNext())
                {
                    String type = (String)iterator.next();

                    try
                    {
                        JSONObject typeStrategy = strategy.optJSONObject(type);

                        if (typeStrategy != null)
                        {
                            JSONArray baseStrategies = typeStrategy.optJSONArray("base");
                            JSONArray levelStrategies = typeStrategy.optJSONArray("level");
                            JSONArray layerStrategies = typeStrategy.optJSONArray("layer");

                            // Delay, gift and click settings are read only for interstitial, and
                            // only the click settings for native. Other types carry just the three
                            // strategy lists.
                            if ("interstitial".equals(type))
                            {
                                this.parseDelayConfig(typeStrategy.optJSONArray("delay"));
                                this.parseGiftConfig(typeStrategy.optJSONArray("gift"));
                                this.parseInterstitialClickConfig(typeStrategy.optJSONArray("click"));
                            }

                            if ("native".equals(type))
                            {
                                this.parseNativeClickConfig(typeStrategy.optJSONArray("click"));
                            }

                            // Each list passes through ConditionEvaluator.preFilter before it is
                            // stored or used to build AdData. Later lookups therefore see only the
                            // filtered items, never the raw parsed ones.
                            List baseItemList = ConditionEvaluator.preFilter(this.parseBaseStrategyList(baseStrategies), type);
                            List levelItemList = ConditionEvaluator.preFilter(this.parseLevelStrategyList(levelStrategies), type);
                            List layerItemList = ConditionEvaluator.preFilter(this.parseLayerStrategyList(layerStrategies), type);

                            // A type with only level items is not stored at all, so getAdLevelInfo
                            // falls back to its defaults for it. Storing replaces any lists from
                            // an earlier load for this type, while types absent from this config
                            // keep their old entries.
                            if (baseItemList.size() != 0 || layerItemList.size() != 0)
                            {
                                this.baseStrategies.put(type, baseItemList);
                                this.levelStrategies.put(type, levelItemList);
                                this.layerStrategies.put(type, layerItemList);
                                // The order matters. The layer pass appends to the base list and
                                // skips names it already holds, so base settings win for a
                                // platform that appears in both. Both passes call processAdData,
                                // which fills the platform key fields.
                                List baseADList = this.buildBaseAdDataList(baseItemList, type);
                                List adDataList = this.buildLayerAdDataList(layerItemList, baseADList, type);
                                this.adDataMap.put(type, adDataList);
                                continue;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        DebugLog.error("Receive opt data Error!!!", e);
                    }
                }

                // Runs after all types so that keys gathered from any type's AdData are copied in
                // one go.
                this.setAdFixedConfig();
            }
        }
    }

    /**
     * Copies each collected platform key into AppContext.config under a fixed key name. Empty
     * fields are skipped, so an earlier value in the config is never overwritten with an empty
     * one. Some config key names differ from their field names; for example, adcolonyZoneIds is
     * stored under "adcolonyZoneId".
     */
    private void setAdFixedConfig()
    {
        if (!TextUtils.isEmpty(this.duInterstitialId))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set duInterstitialId==>" + this.duInterstitialId);
            AppContext.config.put("duInterstitialId", this.duInterstitialId);
        }

        if (!TextUtils.isEmpty(this.duNativeIds))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set duNativeIds==>" + this.duNativeIds);
            AppContext.config.put("duNativeIds", this.duNativeIds);
        }

        if (!TextUtils.isEmpty(this.duVideoIds))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set duVideoIds==>" + this.duVideoIds);
            AppContext.config.put("duVideoIds", this.duVideoIds);
        }

        if (!TextUtils.isEmpty(this.mobvistaAppKey))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set mobvistaAppKey==>" + this.mobvistaAppKey);
            AppContext.config.put("mobvistaAppKey", this.mobvistaAppKey);
        }

        if (!TextUtils.isEmpty(this.mobvistaAppId))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set mobvistaAppId==>" + this.mobvistaAppId);
            AppContext.config.put("mobvistaAppId", this.mobvistaAppId);
        }

        if (!TextUtils.isEmpty(this.adcolonyAppId))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set adcolonyAppId==>" + this.adcolonyAppId);
            AppContext.config.put("adcolonyAppId", this.adcolonyAppId);
        }

        if (!TextUtils.isEmpty(this.adcolonyZoneIds))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set adcolonyZoneId==>" + this.adcolonyZoneIds);
            // The stored value keeps the trailing comma that processAdData adds after each zone,
            // for example "z1,z2,".
            AppContext.config.put("adcolonyZoneId", this.adcolonyZoneIds);
        }

        if (!TextUtils.isEmpty(this.batmobiAppKey))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set batmobiAppKey==>" + this.batmobiAppKey);
            AppContext.config.put("batmobiAppKey", this.batmobiAppKey);
        }

        if (!TextUtils.isEmpty(this.adxmiAppId))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set adxmiAppID==>" + this.adxmiAppId);
            AppContext.config.put("adxmiAppID", this.adxmiAppId);
        }

        if (!TextUtils.isEmpty(this.adxmiAppSecret))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set adxmiAppSecret==>" + this.adxmiAppSecret);
            AppContext.config.put("adxmiAppSecret", this.adxmiAppSecret);
        }

        if (!TextUtils.isEmpty(this.innerActiveAppId))
        {
            DebugLog.log("AdStrategy", "setAdFixedConfig", null, null, null, "set innerActiveAppID==>" + this.innerActiveAppId);
            AppContext.config.put("innerActiveAppID", this.innerActiveAppId);
        }
    }

    /**
     * Pulls platform app keys out of an AdData's adId, which for several platform names packs
     * fields joined by "_". Each name has its own minimum part count and its own rule on whether a
     * later AdData may overwrite an earlier value; ids with too few parts are ignored. It is
     * called once for each AdData built, in list order, so first-wins and last-wins follow that
     * order.
     */
    private void processAdData(AdData adData)
    {
        if (adData != null)
        {
            if ("nvungle".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                if ("interstitial".equals(adData.type))
                {
                    // Example: adId "app1_place9" sets the shared app id "app1" only if none is
                    // set yet, and records "place9" as the interstitial placement, overwriting any
                    // earlier one.
                    String[] idParts = adData.adId.split("_");

                    if (idParts.length >= 2)
                    {
                        if (TextUtils.isEmpty(NvungleConfig.appId))
                        {
                            NvungleConfig.appId = idParts[0];
                        }

                        NvungleConfig.placementIds.put("interstitial", idParts[1]);
                    }
                }
                else if ("video".equals(adData.type))
                {
                    String[] idParts = adData.adId.split("_");

                    if (idParts.length >= 2)
                    {
                        if (TextUtils.isEmpty(NvungleConfig.appId))
                        {
                            NvungleConfig.appId = idParts[0];
                        }

                        NvungleConfig.placementIds.put("video", idParts[1]);
                    }
                }
            }

            if ("mobvista".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                String[] idParts = adData.adId.split("_");

                // Needs at least three parts but keeps only the first two. A later entry with this
                // name overwrites both values.
                if (idParts.length >= 3)
                {
                    this.mobvistaAppKey = idParts[0];
                    this.mobvistaAppId = idParts[1];
                }
            }

            if ("batmobi".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                String[] idParts = adData.adId.split("_");

                if (idParts.length >= 3)
                {
                    this.batmobiAppKey = idParts[0];
                }
            }

            if ("adcolony".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                String[] idParts = adData.adId.split("_");

                if (idParts.length >= 2)
                {
                    this.adcolonyAppId = idParts[0];

                    // Duplicate check on whole tokens. With zone ids "z1,z12,", the text
                    // ",z1,z12," contains ",z1,", so "z1" is not added again, while "z2" would be
                    // appended as "z2,". The app id itself is overwritten by every entry.
                    if (!("," + this.adcolonyZoneIds).contains("," + idParts[1] + ","))
                    {
                        this.adcolonyZoneIds = this.adcolonyZoneIds + idParts[1] + ",";
                    }
                }
            }

            String[] idParts;

            if ("duapps".equals(adData.name))
            {
                if ("interstitial".equals(adData.type))
                {
                    // The last entry wins, and an empty or null adId is stored too;
                    // setAdFixedConfig then skips it as empty.
                    this.duInterstitialId = adData.adId;
                }
                else if ("native".equals(adData.type))
                {
                    // The list grows as ",id1,id2" with a leading comma. Appending "," before
                    // searching lets the last id match as well: ",id1,id2," contains ",id2,".
                    if (!TextUtils.isEmpty(adData.adId) && !(this.duNativeIds + ",").contains("," + adData.adId + ","))
                    {
                        this.duNativeIds = this.duNativeIds + "," + adData.adId;
                    }
                }
                else if ("video".equals(adData.type))
                {
                    this.duVideoIds = adData.adId;
                }
            }

            // Shares the native id list and its duplicate check with the native entries above.
            if ("dunative".equals(adData.name) && !TextUtils.isEmpty(adData.adId) && !(this.duNativeIds + ",").contains("," + adData.adId + ","))
            {
                this.duNativeIds = this.duNativeIds + "," + adData.adId;
            }

            if ("adxmi".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                idParts = adData.adId.split("_");

                // The first complete pair wins. Once both app id and secret are set, later entries
                // under either of the two names that share these fields are ignored.
                if (idParts.length >= 3 && (TextUtils.isEmpty(this.adxmiAppId) || TextUtils.isEmpty(this.adxmiAppSecret)))
                {
                    this.adxmiAppId = idParts[0];
                    this.adxmiAppSecret = idParts[1];
                }
            }

            if ("axnative".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                idParts = adData.adId.split("_");

                if (idParts.length >= 3 && (TextUtils.isEmpty(this.adxmiAppId) || TextUtils.isEmpty(this.adxmiAppSecret)))
                {
                    this.adxmiAppId = idParts[0];
                    this.adxmiAppSecret = idParts[1];
                }
            }

            if ("inneractive".equals(adData.name) && !TextUtils.isEmpty(adData.adId))
            {
                idParts = adData.adId.split("_");

                // Needs at least two parts, and only the first id found is kept.
                if (idParts.length >= 2 && TextUtils.isEmpty(this.innerActiveAppId))
                {
                    this.innerActiveAppId = idParts[0];
                }
            }
        }
    }

    /**
     * Builds DelayRule items from the "delay" array, lets ConditionEvaluator.selectIndex choose
     * one, and copies its settings into delayConfig. A JSONException partway through keeps the
     * rules parsed so far. When no rule is chosen, delayConfig keeps its previous maps.
     */
    private void parseDelayConfig(JSONArray array)
    {
        if (this.delayConfig == null)
        {
            this.delayConfig = new AdDelayConfig();
        }

        List delayList = new ArrayList();

        if (array != null && array.length() > 0)
        {
            try
            {
                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject object = (JSONObject)array.get(i);
                    DelayRule delayRule = new DelayRule();
                    delayRule.condition = object.optString("condition");
                    delayRule.priority = object.optInt("priority", 1);
                    delayRule.posWeight = object.optString("posweight");
                    delayRule.delayTime = object.optString("delaytime");
                    delayRule.delayType = object.optString("delaytype");
                    delayRule.startPos = object.optString("startpos");
                    delayList.add(delayRule);
                }
            }
            catch (JSONException e)
            {
                DebugLog.exception(e);
            }
        }

        int index = ConditionEvaluator.selectIndex(delayList, null, null, null);

        if (index != -1)
        {
            DelayRule delayRule = (DelayRule)delayList.get(index);
            // Each field is a comma list of key:value pairs; for example, posweight "1:50,2:50"
            // becomes {1=50, 2=50}.
            this.delayConfig.posWeights = parseKeyValues(delayRule.posWeight, ",");
            this.delayConfig.delayTimes = parseKeyValues(delayRule.delayTime, ",");
            this.delayConfig.delayTypes = parseKeyValues(delayRule.delayType, ",");

            if (!TextUtils.isEmpty(delayRule.startPos))
            {
                // Example: "before:3" gives startBefore true and startPosition 3, and "after:2"
                // gives false and 2. A non-numeric number throws NumberFormatException out to
                // loadAdStrategy's catch, which then skips the rest of that type.
                String[] startPosParts = delayRule.startPos.split(":");

                if (startPosParts != null && startPosParts.length == 2)
                {
                    this.delayConfig.startBefore = delayRule.startPos.contains("before");
                    this.delayConfig.startPosition = Integer.parseInt(startPosParts[1]);
                }
            }
        }
    }

    /**
     * Same pattern as the delay rules, but the selected rule is applied only when no interstitial
     * click config exists yet, so the first load that selects a rule fixes it. hideclose,
     * clickctrl and action are each kept as key:value maps.
     */
    private void parseInterstitialClickConfig(JSONArray array)
    {
        List clickList = new ArrayList();

        if (array != null && array.length() > 0)
        {
            try
            {
                for (int index = 0; index < array.length(); ++index)
                {
                    JSONObject object = (JSONObject)array.get(index);
                    ClickRule clickRule = new ClickRule();
                    clickRule.condition = object.optString("condition");
                    clickRule.priority = object.optInt("priority", 1);
                    clickRule.hideClose = object.optString("hideclose");
                    clickRule.clickCtrl = object.optString("clickctrl");
                    clickRule.action = object.optString("action");
                    clickList.add(clickRule);
                }
            }
            catch (JSONException e)
            {
                DebugLog.exception(e);
            }
        }

        int selectedIndex = ConditionEvaluator.selectIndex(clickList, null, null, null);

        if (selectedIndex != -1 && this.interstitialClickConfig == null)
        {
            this.interstitialClickConfig = new AdClickConfig();
            ClickRule clickRule = (ClickRule)clickList.get(selectedIndex);
            this.interstitialClickConfig.clickCtrl = parseKeyValues(clickRule.clickCtrl, ",");
            this.interstitialClickConfig.hideClose = parseKeyValues(clickRule.hideClose, ",");
            this.interstitialClickConfig.action = parseKeyValues(clickRule.action, ",");
        }
    }

    /**
     * Native rules carry only clickctrl, so hideClose and action stay unset on this config.
     */
    private void parseNativeClickConfig(JSONArray array)
    {
        List clickList = new ArrayList();

        if (array != null && array.length() > 0)
        {
            try
            {
                for (int index = 0; index < array.length(); ++index)
                {
                    JSONObject object = (JSONObject)array.get(index);
                    ClickRule clickRule = new ClickRule();
                    clickRule.condition = object.optString("condition");
                    clickRule.priority = object.optInt("priority", 1);
                    clickRule.clickCtrl = object.optString("clickctrl");
                    clickList.add(clickRule);
                }
            }
            catch (JSONException e)
            {
                DebugLog.exception(e);
            }
        }

        int selectedIndex = ConditionEvaluator.selectIndex(clickList, null, null, null);

        if (selectedIndex != -1 && this.nativeClickConfig == null)
        {
            this.nativeClickConfig = new AdClickConfig();
            ClickRule clickRule = (ClickRule)clickList.get(selectedIndex);
            this.nativeClickConfig.clickCtrl = parseKeyValues(clickRule.clickCtrl, ",");
        }
    }

    /**
     * Gift items reuse the base strategy parser, and only condition, priority, before and video
     * matter here. The selected item's "before" value sets one show limit, and its "video" field
     * becomes showRatio even when empty. A malformed limit is dropped without a log and leaves the
     * old value.
     */
    private void parseGiftConfig(JSONArray array)
    {
        List giftList = this.parseBaseStrategyList(array);

        if (giftList != null && giftList.size() > 0)
        {
            int index = ConditionEvaluator.selectIndex(giftList, null, null, null);

            if (index != -1)
            {
                AdStrategyItem giftStrategyItem = (AdStrategyItem)giftList.get(index);

                try
                {
                    if (!TextUtils.isEmpty(giftStrategyItem.before))
                    {
                        String[] limitParts = giftStrategyItem.before.split(":");

                        if (limitParts != null && limitParts.length == 2)
                        {
                            // Only the type named before the colon is set; for example, "video:2"
                            // sets videoShowLimit to 2 and leaves interstitialShowLimit as it was.
                            if ("interstitial".equals(limitParts[0]))
                            {
                                this.interstitialShowLimit = Integer.parseInt(limitParts[1]);
                            }
                            else if ("video".equals(limitParts[0]))
                            {
                                this.videoShowLimit = Integer.parseInt(limitParts[1]);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }

                // Replaced on every gift selection, so an item without a video field clears the
                // ratio, and the ratio-based checks then return -1 or false.
                this.showRatio = giftStrategyItem.video;
            }
        }
    }

    /**
     * Returns 1 while the interstitial limit is unmet, otherwise 0 while the video limit is unmet,
     * otherwise -1. Example: limits 2 and 5 give 0 with showCount 3 and 1 with showCount 1. The
     * interstitial limit is checked first, so when both are open the result is 1.
     */
    public static int getAdTypeByLimit()
    {
        return getInstance().interstitialShowLimit > 0 && getInstance().interstitialShowLimit > getInstance().showCount ? 1 : (getInstance().videoShowLimit > 0 && getInstance().videoShowLimit > getInstance().showCount ? 0 : -1);
    }

    /**
     * The limits are checked first, as in getAdTypeByLimit. Then showRatio "a:b" decides. A
     * malformed ratio, or both parts at most 0, gives -1. a of -1 gives 1 and b of -1 gives 0.
     * Otherwise a draw from [0, a+b) that is below a gives 0, and anything else gives 1. No
     * ratio gives -1. Non-numeric parts throw NumberFormatException to the caller.
     */
    public static int getAdShowControl()
    {
        int result = 1;

        if (getInstance().interstitialShowLimit > 0 && getInstance().interstitialShowLimit > getInstance().showCount)
        {
            result = 1;
        }
        else if (getInstance().videoShowLimit > 0 && getInstance().videoShowLimit > getInstance().showCount)
        {
            result = 0;
        }
        else if (!TextUtils.isEmpty(getInstance().showRatio))
        {
            String[] ratioParts = getInstance().showRatio.split(":");

            if (ratioParts == null || ratioParts.length != 2)
            {
                return -1;
            }

            int videoWeight = Integer.parseInt(ratioParts[0]);
            int interstitialWeight = Integer.parseInt(ratioParts[1]);

            if (videoWeight <= 0 && interstitialWeight <= 0)
            {
                return -1;
            }

            if (videoWeight != -1)
            {
                if (interstitialWeight == -1)
                {
                    result = 0;
                }
                else
                {
                    Random random = new Random();

                    // Example: ratio "1:3" draws from 0 to 3, and only 0 is below 1, so 0 comes
                    // back about one time in four. "0:5" never draws below 0 and gives 1, while
                    // "3:0" always draws below 3 and gives 0.
                    if (random.nextInt(videoWeight + interstitialWeight) < videoWeight)
                    {
                        return 0;
                    }
                }
            }

            return result;
        }
        else
        {
            result = -1;
        }

        return result;
    }

    /**
     * True only for "video" with a positive first ratio part, or "interstitial" with a positive
     * second part. Any other type, no ratio, or a ratio that does not split into exactly two parts
     * gives false. Example: "0:4" makes interstitial showable but not video. Non-numeric parts
     * throw NumberFormatException to the caller.
     */
    public static boolean isAdTypeShowable(String type)
    {
        boolean result = false;

        if (!TextUtils.isEmpty(getInstance().showRatio))
        {
            String[] ratioParts = getInstance().showRatio.split(":");

            if (ratioParts == null || ratioParts.length != 2)
            {
                return false;
            }

            int videoWeight = Integer.parseInt(ratioParts[0]);
            int interstitialWeight = Integer.parseInt(ratioParts[1]);

            if ("video".equals(type))
            {
                if (videoWeight > 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else if ("interstitial".equals(type))
            {
                if (interstitialWeight > 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Maps each array object to an AdStrategyItem, keeping the string fields raw for later
     * key:value parsing. A missing priority defaults to 1 and a missing switch to 0. A null array
     * gives an empty list, and a JSONException keeps the items read before it.
     */
    private List<StrategyItem> parseBaseStrategyList(JSONArray array)
    {
        List strategyList = new ArrayList();

        if (array != null)
        {
            try
            {
                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject object = (JSONObject)array.get(i);
                    AdStrategyItem item = new AdStrategyItem();
                    item.condition = object.optString("condition");
                    item.priority = object.optInt("priority", 1);
                    item.order = object.optString("order");
                    item.weight = object.optString("weight");
                    item.ecpmLevel = object.optString("ecpmlevel");
                    item.video = object.optString("video");
                    item.before = object.optString("before");
                    item.switchValue = object.optInt("switch");
                    strategyList.add(item);
                }
            }
            catch (JSONException e)
            {
                DebugLog.exception(e);
            }
        }

        return strategyList;
    }

    /**
     * Level items keep show_ad_level and show_ad_index as raw strings such as "home:2,pause:3",
     * which getAdLevelInfo parses per page name.
     */
    private List<StrategyItem> parseLevelStrategyList(JSONArray array)
    {
        ArrayList levelList = new ArrayList();

        if (array != null)
        {
            try
            {
                for (int i = 0; i < array.length(); ++i)
                {
                    JSONObject object = (JSONObject)array.get(i);
                    LevelStrategyItem strategyItem = new LevelStrategyItem();
                    strategyItem.condition = object.optString("condition");
                    strategyItem.priority = object.optInt("priority", 1);
                    strategyItem.showAdLevel = object.optString("show_ad_level");
                    strategyItem.showAdIndex = object.optString("show_ad_index");
                    levelList.add(strategyItem);
                }
            }
            catch (JSONException e)
            {
                DebugLog.exception(e);
            }
        }

        return levelList;
    }

    /**
     * Unlike the other parsers, a missing priority here defaults to 0. Any exception ends the
     * whole loop and returns the items added before it.
     */
    private List<StrategyItem> parseLayerStrategyList(JSONArray array)
    {
        ArrayList layerList = new ArrayList();

        if (array != null)
        {
            try
            {
                for (int i = 0; i < array.length(); ++i)
                {
                    List layers = new ArrayList();
                    JSONObject object = (JSONObject)array.get(i);
                    LayerStrategy strategyItem = new LayerStrategy();
                    strategyItem.condition = object.optString("condition");
                    strategyItem.priority = object.optInt("priority");
                    strategyItem.weight = object.optString("weight");
                    Iterator iterator = object.keys();

                    while (iterator.hasNext())
                    {
                        String key = (String)iterator.next();

                        // Any key containing "layer" becomes a Layer named by the full key, in the
                        // object's key order, so both "layer1" and "toplayer" count. A matching
                        // key whose value is not an object throws and ends parsing.
                        if (key.contains("layer"))
                        {
                            LayerStrategy.Layer layer = new LayerStrategy.Layer();
                            layer.name = key;
                            JSONObject layerItem = object.optJSONObject(key);
                            layer.weight = layerItem.optString("weight");
                            layer.order = layerItem.optString("order");
                            layers.add(layer);
                        }
                    }

                    strategyItem.layers = layers;
                    layerList.add(strategyItem);
                }
            }
            catch (Exception e)
            {
                DebugLog.exception(e);
            }
        }

        return layerList;
    }

    /**
     * Creates one AdData for each platform with a positive weight in any base item; the first item
     * to name a platform decides its settings. The id follows that item's ecpmlevel for the
     * platform and falls back to "default". When layerid config names the platform, adIds gets one
     * PriceItem per layer id plus a trailing default entry. Any exception makes the whole result
     * null.
     */
    private List<AdData> buildBaseAdDataList(List<StrategyItem> baseItemList, String type)
    {
        ArrayList dataList = new ArrayList();

        try
        {
            Iterator itemIterator = baseItemList.iterator();

            while (itemIterator.hasNext())
            {
                StrategyItem item = (StrategyItem)itemIterator.next();
                AdStrategyItem baseItem = (AdStrategyItem)item;
                HashMap adIdMap = new HashMap();
                // Example: ecpmlevel "p1:high" with id config "default:A,high:B" for p1 gives adId
                // B. A platform missing from ecpmlevel, or a level without an id, gets A.
                Map ecpmLevels = parseKeyValues(baseItem.ecpmLevel, ",");
                JSONObject adIds = this.adIdConfig.optJSONObject(type);
                JSONObject layers = null;

                if (this.layerIdConfig != null)
                {
                    layers = this.layerIdConfig.optJSONObject(type);
                }

                Iterator keyIterator;
                String platform;
                Map idsMap;

                if (adIds != null)
                {
                    keyIterator = adIds.keys();

                    while (keyIterator.hasNext())
                    {
                        platform = (String)keyIterator.next();
                        idsMap = parseKeyValues(adIds.optString(platform), ",");
                        String level = null;

                        if (ecpmLevels.containsKey(platform))
                        {
                            level = (String)ecpmLevels.get(platform);
                        }
                        else
                        {
                            level = "default";
                        }

                        adIdMap.put(platform, idsMap.containsKey(level) ? (String)idsMap.get(level) : (String)idsMap.get("default"));
                    }
                }

                keyIterator = parseKeyValues(baseItem.weight, ",").entrySet().iterator();

                while (keyIterator.hasNext())
                {
                    Entry entry = (Entry)keyIterator.next();

                    // Weight entries come from a HashMap, so AdData are appended in that map's
                    // order rather than the config's. A non-numeric weight throws and makes the
                    // whole list null.
                    if (Integer.parseInt((String)entry.getValue()) > 0)
                    {
                        AdData adData = new AdData();
                        Iterator existingIterator = dataList.iterator();
                        boolean hasExist = false;

                        while (existingIterator.hasNext())
                        {
                            AdData existing = (AdData)existingIterator.next();

                            // A platform named by several base items keeps the first item's ecpm
                            // level and weight.
                            if (existing.name.equals(entry.getKey()))
                            {
                                hasExist = true;
                            }
                        }

                        if (!hasExist)
                        {
                            adData.name = (String)entry.getKey();
                            adData.type = type;
                            idsMap = new HashMap();

                            if (adIds != null)
                            {
                                idsMap = parseKeyValues(adIds.optString((String)entry.getKey()), ",");
                            }

                            // For a platform without a level, ecpmLevels.get gives null.
                            // parseKeyValues never stores a null key, so containsKey fails and the
                            // default id is used.
                            adData.adId = idsMap.containsKey(ecpmLevels.get(entry.getKey())) ? (String)idsMap.get(ecpmLevels.get(entry.getKey())) : (String)idsMap.get("default");

                            if (!TextUtils.isEmpty(adData.adId))
                            {
                                adData.adId = adData.adId.trim();
                            }

                            // Layer pricing is built only when layerid config names this platform;
                            // otherwise adIds stays unset.
                            if (layers != null && layers.has((String)entry.getKey()))
                            {
                                JSONArray layerArray = layers.optJSONArray((String)entry.getKey());
                                JSONObject layerObject = new JSONObject();

                                if (layerArray != null)
                                {
                                    // keep the matching layer config with the highest priority
                                    for (int index = 0; index < layerArray.length(); ++index)
                                    {
                                        JSONObject candidate = (JSONObject)layerArray.get(index);

                                        // The search starts from an empty object whose priority
                                        // reads as 0, so only matching candidates with a priority
                                        // above 0 can win, and on equal priority the earlier one
                                        // stays. If none qualifies, the layer map is empty and
                                        // adIds holds only the default entry.
                                        if (ConditionEvaluator.matchesCondition(candidate.optString("condition"), type) && candidate.optInt("priority") > layerObject.optInt("priority"))
                                        {
                                            layerObject = candidate;
                                        }
                                    }
                                }

                                // The "layer" string maps layer names to ids, such as "l1:X,l2:Y",
                                // and yields one PriceItem per pair.
                                Map layerIdMap = parseKeyValues(layerObject.optString("layer"), ",");
                                JSONObject priceObject = null;

                                try
                                {
                                    if (layerObject.has("price"))
                                    {
                                        priceObject = layerObject.getJSONObject("price");
                                    }
                                }
                                catch (Exception e)
                                {
                                    DebugLog.exception(e);
                                }

                                List priceItemList = new ArrayList();
                                String countryCode = AppInfo.countryCode;
                                Iterator priceIterator = layerIdMap.entrySet().iterator();

                                while (priceIterator.hasNext())
                                {
                                    Entry priceEntry = (Entry)priceIterator.next();
                                    PriceItem priceItem = new PriceItem();
                                    priceItem.adId = TextUtils.isEmpty((CharSequence) priceEntry.getValue()) ? (String)idsMap.get("default") : (String) priceEntry.getValue();
                                    priceItem.layerName = (String)priceEntry.getKey();

                                    if (priceObject == null)
                                    {
                                        priceItem.price = 0.0F;
                                    }
                                    else
                                    {
                                        try
                                        {
                                            String priceValue = "";

                                            // The price object holds, per layer name, a string of
                                            // country:price pairs. Example:
                                            // {"l1":"US:1.2,default:0.5"} gives l1 a price of 1.2
                                            // when AppInfo.countryCode is US and 0.5 otherwise; a
                                            // layer with no entry gets 0. A string with neither
                                            // the country nor a default makes Float.parseFloat
                                            // throw NullPointerException, which this catch does
                                            // not take, so the whole list becomes null.
                                            if (priceObject.has((String)priceEntry.getKey()))
                                            {
                                                priceValue = priceObject.getString((String)priceEntry.getKey());
                                            }

                                            if (TextUtils.isEmpty(priceValue))
                                            {
                                                priceItem.price = 0.0F;
                                            }
                                            else
                                            {
                                                Map priceMap = parseKeyValues(priceValue, ",");

                                                if (priceMap.containsKey(countryCode))
                                                {
                                                    priceItem.price = Float.parseFloat((String)priceMap.get(countryCode));
                                                }
                                                else
                                                {
                                                    priceItem.price = Float.parseFloat((String)priceMap.get("default"));
                                                }
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            DebugLog.warn("config of " + type + " ad price is not found!");
                                            priceItem.price = 0.0F;
                                        }
                                    }

                                    priceItemList.add(priceItem);
                                }

                                // Sorted with AdPriceOrder, and then the default id is appended
                                // with price 0, so it follows every layer entry whatever that
                                // comparator does.
                                Collections.sort(priceItemList, new AdPriceOrder(this));
                                PriceItem defaultPrice = new PriceItem();
                                defaultPrice.adId = (String)idsMap.get("default");
                                defaultPrice.layerName = "default";
                                defaultPrice.price = 0.0F;
                                priceItemList.add(defaultPrice);
                                adData.adIds = priceItemList;
                            }

                            adData.weight = Integer.parseInt((String)entry.getValue());
                            // Runs before the entry is added, so processAdData sees the trimmed id
                            // and the final weight.
                            this.processAdData(adData);
                            dataList.add(adData);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
            dataList = null;
        }

        return dataList;
    }

    /**
     * Appends layer-only platforms to the list built from base items and returns that same list,
     * so base entries come first and keep priority. A null base list or any exception gives null.
     */
    private List<AdData> buildLayerAdDataList(List<StrategyItem> layerStrategyList, List<AdData> adDataList, String type)
    {
        try
        {
            JSONObject adIds = this.adIdConfig.optJSONObject(type);
            JSONObject layers = null;

            if (this.layerIdConfig != null)
            {
                layers = this.layerIdConfig.optJSONObject(type);
            }

            Iterator strategyIterator = layerStrategyList.iterator();

            while (strategyIterator.hasNext())
            {
                StrategyItem layerStrategyItem = (StrategyItem)strategyIterator.next();

                if (layerStrategyItem instanceof LayerStrategy)
                {
                    Iterator layerIterator = ((LayerStrategy)layerStrategyItem).layers.iterator();

                    while (layerIterator.hasNext())
                    {
                        LayerStrategy.Layer layer = (LayerStrategy.Layer)layerIterator.next();
                        // Each layer of each layer strategy is handled like a base item: its
                        // weight string names the platforms to add.
                        this.fillLayerAdData(layer, adDataList, adIds, layers, type);
                    }
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
            adDataList = null;
        }

        return adDataList;
    }

    /**
     * Mirrors the base pass for one layer but ignores ecpm levels, so the adId is always the
     * platform's default id. Only platforms with a positive weight that are not already in
     * adDataList are added, so the first layer to name a platform wins. Prices are built as in the
     * base pass and sorted with LayerPriceOrder.
     */
    private void fillLayerAdData(StrategyItem layerStrategyItem, List<AdData> adDataList, JSONObject adIds, JSONObject layerIds, String type)
    {
        if (!TextUtils.isEmpty(layerStrategyItem.weight))
        {
            Iterator entryIterator = parseKeyValues(layerStrategyItem.weight, ",").entrySet().iterator();

            while (entryIterator.hasNext())
            {
                Entry entry = (Entry)entryIterator.next();

                if (Integer.parseInt((String)entry.getValue()) > 0)
                {
                    AdData adData = new AdData();
                    Iterator existingIterator = adDataList.iterator();
                    boolean hasExist = false;

                    while (existingIterator.hasNext())
                    {
                        AdData existing = (AdData)existingIterator.next();

                        if (existing.name.equals(entry.getKey()))
                        {
                            hasExist = true;
                        }
                    }

                    if (!hasExist)
                    {
                        adData.name = (String)entry.getKey();
                        adData.type = type;
                        Map adIdMap = new HashMap();

                        if (adIds != null)
                        {
                            adIdMap = parseKeyValues(adIds.optString((String)entry.getKey()), ",");
                        }

                        adData.adId = (String)adIdMap.get("default");

                        if (!TextUtils.isEmpty(adData.adId))
                        {
                            adData.adId = adData.adId.trim();
                        }

                        if (layerIds != null && layerIds.has((String)entry.getKey()))
                        {
                            JSONArray layerArray = layerIds.optJSONArray((String)entry.getKey());
                            JSONObject layerObject = new JSONObject();

                            if (layerArray != null)
                            {
                                // keep the matching layer config with the highest priority
                                for (int index = 0; index < layerArray.length(); ++index)
                                {
                                    // Unlike the base pass, a bad candidate here is logged and
                                    // skipped instead of failing the whole list.
                                    try
                                    {
                                        JSONObject candidate = (JSONObject)layerArray.get(index);

                                        if (ConditionEvaluator.matchesCondition(candidate.optString("condition"), type) && candidate.optInt("priority") > layerObject.optInt("priority"))
                                        {
                                            layerObject = candidate;
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        DebugLog.exception(e);
                                    }
                                }
                            }

                            Map layerIdMap = parseKeyValues(layerObject.optString("layer"), ",");
                            JSONObject priceObject = null;

                            try
                            {
                                if (layerObject.has("price"))
                                {
                                    priceObject = layerObject.getJSONObject("price");
                                }
                            }
                            catch (JSONException e)
                            {
                                DebugLog.exception(e);
                            }

                            List priceItemList = new ArrayList();
                            String countryCode = AppInfo.countryCode;
                            Iterator priceIterator = layerIdMap.entrySet().iterator();

                            while (priceIterator.hasNext())
                            {
                                Entry priceEntry = (Entry)priceIterator.next();
                                PriceItem priceItem = new PriceItem();
                                priceItem.adId = TextUtils.isEmpty((CharSequence) priceEntry.getValue()) ? (String)adIdMap.get("default") : (String) priceEntry.getValue();
                                priceItem.layerName = (String)priceEntry.getKey();

                                if (priceObject == null)
                                {
                                    priceItem.price = 0.0F;
                                }
                                else
                                {
                                    try
                                    {
                                        String priceValue = "";

                                        if (priceObject.has((String)priceEntry.getKey()))
                                        {
                                            priceValue = priceObject.getString((String)priceEntry.getKey());
                                        }

                                        if (TextUtils.isEmpty(priceValue))
                                        {
                                            priceItem.price = 0.0F;
                                        }
                                        else
                                        {
                                            Map priceMap = parseKeyValues(priceValue, ",");

                                            if (priceMap.containsKey(countryCode))
                                            {
                                                priceItem.price = Float.parseFloat((String)priceMap.get(countryCode));
                                            }
                                            else
                                            {
                                                priceItem.price = Float.parseFloat((String)priceMap.get("default"));
                                            }
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        DebugLog.warn("config of " + type + " ad price is not found!");
                                        priceItem.price = 0.0F;
                                    }
                                }

                                priceItemList.add(priceItem);
                            }

                            // As in the base pass, the default entry is added after sorting, so it
                            // comes last with price 0.
                            Collections.sort(priceItemList, new LayerPriceOrder(this));
                            PriceItem defaultPrice = new PriceItem();
                            defaultPrice.adId = (String)adIdMap.get("default");
                            defaultPrice.layerName = "default";
                            defaultPrice.price = 0.0F;
                            priceItemList.add(defaultPrice);
                            adData.adIds = priceItemList;
                        }

                        adData.weight = Integer.parseInt((String)entry.getValue());
                        this.processAdData(adData);
                        adDataList.add(adData);
                    }
                }
            }
        }
    }

    /**
     * Splits on separator, which String.split treats as a regular expression, then splits each
     * part at its first colon. Parts without a colon, or with an empty key or value, are dropped,
     * and a repeated key keeps the last value. Example: "a:1,b:,c,d:2:3,a:4" gives {a=4, d=2:3}. A
     * null param is caught and gives an empty map, so callers never get null. The HashMap's
     * iteration order is not the input order.
     */
    private static Map<String, String> parseKeyValues(String param, String separator)
    {
        HashMap map = new HashMap();

        try
        {
            String[] parts = param.split(separator);
            int length = parts.length;

            for (int i = 0; i < length; ++i)
            {
                String part = parts[i];
                int index = part.indexOf(":");

                if (index != -1)
                {
                    String key = part.substring(0, index);
                    String value = part.substring(index + 1);

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    {
                        map.put(key, value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.error("parse map error", e);
        }

        return map;
    }

    /**
     * conditionIndex is the hashCode that getAdLevelInfo returned as ad_condition_index for the
     * chosen item. A type that is not stored is ignored.
     */
    public void updateLevelShowTimes(String type, String adName, int conditionIndex, int showTimes)
    {
        if (this.levelStrategies.containsKey(type))
        {
            Iterator itemIterator = this.levelStrategies.get(type).iterator();

            while (itemIterator.hasNext())
            {
                StrategyItem levelStrategyItem = (StrategyItem)itemIterator.next();
                LevelStrategyItem levelItem = (LevelStrategyItem)levelStrategyItem;

                // -1 gives every level item of this type a fresh, empty show-time map. Any other
                // value updates only the item with that hashCode, and only when its show_ad_level
                // names adName.
                if (conditionIndex == -1)
                {
                    levelItem.showTimes = new HashMap();
                }
                else if (levelStrategyItem.hashCode() == conditionIndex)
                {
                    Map pageLevels = parseKeyValues(levelItem.showAdLevel, ",");

                    if (pageLevels.containsKey(adName))
                    {
                        levelItem.showTimes.put(adName, Integer.valueOf(showTimes));
                    }
                }
            }
        }
    }

    /**
     * Returns ad_level (default 1) and ad_index (default 0). ad_condition_index and ad_show_times
     * are added only when a level item names this page. Example: show_ad_level "home:2,pause:3"
     * and show_ad_index "pause:1" for page pause give level 3 and index 1, with show times 1 until
     * updateLevelShowTimes stores another count. Exceptions are logged, and the values set so far
     * are returned.
     */
    public Map<String, Integer> getAdLevelInfo(String type, String adName)
    {
        HashMap levelInfo = new HashMap();
        levelInfo.put("ad_level", Integer.valueOf(1));
        levelInfo.put("ad_index", Integer.valueOf(0));

        try
        {
            if (this.levelStrategies.containsKey(type))
            {
                List levelStrategyList = ConditionEvaluator.filterByPage(this.levelStrategies.get(type), type, adName);

                if (levelStrategyList.size() == 0)
                {
                    // With no matching level item, interstitial pages fall back to AdControl's
                    // defaultAdLevels, and other types keep level 1.
                    if (type.equals("interstitial") && AdControl.getInstance().defaultAdLevels.containsKey(adName))
                    {
                        levelInfo.put("ad_level", Integer.valueOf(Integer.parseInt(AdControl.getInstance().defaultAdLevels.get(adName))));
                    }
                }
                else
                {
                    if (levelStrategyList.size() > 1)
                    {
                        // With several matches, the first after sorting with LayerLevelOrder wins.
                        Collections.sort(levelStrategyList, new LayerLevelOrder(this));
                    }

                    if (levelStrategyList.size() > 0)
                    {
                        LevelStrategyItem levelItem = (LevelStrategyItem)levelStrategyList.get(0);
                        String level = levelItem.showAdLevel;
                        String index = levelItem.showAdIndex;

                        if (!TextUtils.isEmpty(level))
                        {
                            Map levelMap = parseKeyValues(level, ",");

                            if (levelMap.containsKey(adName))
                            {
                                levelInfo.put("ad_level", Integer.valueOf(Integer.parseInt((String)levelMap.get(adName))));
                                levelInfo.put("ad_condition_index", Integer.valueOf(levelItem.hashCode()));
                                // The hashCode links this result back to its item for
                                // updateLevelShowTimes; show times default to 1 when nothing has
                                // been stored for the page.
                                levelInfo.put("ad_show_times", Integer.valueOf(levelItem.showTimes.containsKey(adName) ? levelItem.showTimes.get(adName).intValue() : 1));

                                if (!TextUtils.isEmpty(index))
                                {
                                    Map indexMap = parseKeyValues(index, ",");

                                    if (indexMap.containsKey(adName))
                                    {
                                        levelInfo.put("ad_index", Integer.valueOf(Integer.parseInt((String)indexMap.get(adName))));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (type.equals("interstitial") && AdControl.getInstance().defaultAdLevels.containsKey(adName))
            {
                levelInfo.put("ad_level", Integer.valueOf(Integer.parseInt(AdControl.getInstance().defaultAdLevels.get(adName))));
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
        }

        return levelInfo;
    }

    /**
     * Collects positive-weight candidates for a page, first from the base strategy of this type
     * and then from its layer strategy, and sorts them with AdWeightOrder. A platform can appear
     * more than once, once per source or layer.
     */
    public List<AdSelection> getAdCandidates(String type, String adName)
    {
        ArrayList candidateList = new ArrayList();

        if (this.baseStrategies != null && this.baseStrategies.containsKey(type))
        {
            List baseStrategyList = ConditionEvaluator.filterByType(this.baseStrategies.get(type), type);

            if (baseStrategyList == null)
            {
                return candidateList;
            }

            List candidates = this.buildCandidates(baseStrategyList, type, adName);

            if (candidates != null && candidates.size() > 0)
            {
                Iterator candidateIterator = candidates.iterator();

                while (candidateIterator.hasNext())
                {
                    AdSelection candidate = (AdSelection)candidateIterator.next();

                    if (candidate.weight.intValue() > 0)
                    {
                        candidateList.add(candidate);
                    }
                }
            }
        }

        if (this.layerStrategies != null && this.layerStrategies.containsKey(type))
        {
            List layerStrategyList = ConditionEvaluator.filterByType(this.layerStrategies.get(type), type);

            if (layerStrategyList == null)
            {
                // If filterByType gives null for the layer list, the base candidates gathered so
                // far are returned without the final sort.
                return candidateList;
            }

            List candidates = this.buildCandidates(layerStrategyList, type, adName);

            if (candidates != null && candidates.size() > 0)
            {
                Iterator candidateIterator = candidates.iterator();

                while (candidateIterator.hasNext())
                {
                    AdSelection candidate = (AdSelection)candidateIterator.next();

                    if (candidate.weight.intValue() > 0)
                    {
                        candidateList.add(candidate);
                    }
                }
            }
        }

        Collections.sort(candidateList, new AdWeightOrder(this));
        return candidateList;
    }

    /**
     * Turns the strategy item chosen for a page into weighted selections. Returns an empty list
     * when no item is chosen and null on any other exception.
     */
    private List<AdSelection> buildCandidates(List<StrategyItem> strategyItems, String type, String adName)
    {
        List selectionList;

        try
        {
            selectionList = new ArrayList();
            // selectByPage picks one item for this page. For a layer strategy, every layer's
            // weight entries become candidates; otherwise the item's own weights do.
            StrategyItem strategyItem = ConditionEvaluator.selectByPage(strategyItems, adName);

            if (strategyItem != null)
            {
                if (strategyItem instanceof LayerStrategy)
                {
                    List layers = ((LayerStrategy) strategyItem).layers;

                    if (layers != null && layers.size() > 0)
                    {
                        Iterator layerIterator = layers.iterator();

                        while (layerIterator.hasNext())
                        {
                            StrategyItem layer = (StrategyItem)layerIterator.next();
                            Iterator entryIterator = parseKeyValues(layer.weight, ",").entrySet().iterator();

                            while (entryIterator.hasNext())
                            {
                                Entry entry = (Entry)entryIterator.next();
                                AdSelection selection = new AdSelection();

                                try
                                {
                                    selection.name = (String)entry.getKey();
                                    selection.type = type;
                                    selection.page = adName;
                                    // The name is set before parsing, so a non-numeric weight
                                    // leaves a named selection with weight 1 and the platform
                                    // stays in play.
                                    selection.weight = Integer.parseInt((String)entry.getValue());
                                }
                                catch (Exception e)
                                {
                                    selection.weight = 1;
                                }

                                selectionList.add(selection);
                            }
                        }
                    }
                }
                else
                {
                    Iterator entryIterator = parseKeyValues(strategyItem.weight, ",").entrySet().iterator();

                    while (entryIterator.hasNext())
                    {
                        Entry entry = (Entry)entryIterator.next();
                        AdSelection selectionItem = new AdSelection();

                        try
                        {
                            selectionItem.name = (String)entry.getKey();
                            selectionItem.type = type;
                            selectionItem.page = adName;
                            selectionItem.weight = Integer.parseInt((String)entry.getValue());
                        }
                        catch (Exception e)
                        {
                            selectionItem.weight = 1;
                        }

                        selectionList.add(selectionItem);
                    }
                }

                Collections.sort(selectionList, new AdSelectionOrder(this));
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
            selectionList = null;
        }

        return selectionList;
    }

    /**
     * Picks a natively rendered ad among the base candidates whose platform manager has an ad
     * loaded. It returns null when custom ads are off, AdControl disallows them for this type and
     * page, the type has no base strategy, or nothing qualifies.
     */
    public CustomAdData getCustomAd(String type, String wantedAdType, String adName)
    {
        CustomAdData result = null;

        if (!AppInfo.customAdEnabled)
        {
            result = null;
        }
        else if (!AdControl.getInstance().isCustomAdAllowed(type, adName))
        {
            result = null;
        }
        else if (this.baseStrategies != null && this.baseStrategies.containsKey(type))
        {
            List selectionList = this.buildCandidates(this.baseStrategies.get(type), type, adName);

            if (selectionList != null && selectionList.size() != 0)
            {
                ArrayList candidateList = new ArrayList();

                for (int i = 0; i < selectionList.size(); ++i)
                {
                    AdSelection selectionItem = (AdSelection)selectionList.get(i);

                    if (selectionItem != null)
                    {
                        if ("facebook".equals(selectionItem.name) && FacebookAdManager.getInstance().hasAd())
                        {
                            candidateList.add(selectionItem);
                        }

                        // Both names map to the same manager, so either name adds a candidate
                        // backed by the same loaded ad.
                        if (("adnative".equals(selectionItem.name) || "admob".equals(selectionItem.name)) && AdmobAdManager.getInstance().hasAd())
                        {
                            candidateList.add(selectionItem);
                        }

                        if ("batmobi".equals(selectionItem.name) && BatmobiAdManager.getInstance().hasAd())
                        {
                            candidateList.add(selectionItem);
                        }
                    }
                }

                // A wanted type among the ready candidates wins outright, with no weighted draw.
                if (!TextUtils.isEmpty(wantedAdType))
                {
                    Iterator wantedIterator = candidateList.iterator();

                    while (wantedIterator.hasNext())
                    {
                        AdSelection candidate = (AdSelection)wantedIterator.next();

                        if (wantedAdType.equals(candidate.name))
                        {
                            return this.createCustomAdData(wantedAdType);
                        }
                    }
                }

                // Example: ready candidates with weights 3 and 1 give a total of 4; draws 0 to 2
                // return the first and 3 returns the second, walking in candidate list order.
                // Non-positive weights are skipped in both loops, and with a total of 0 no
                // candidate is reached and null is returned.
                int weightTotal = 0;
                Iterator totalIterator = candidateList.iterator();

                while (totalIterator.hasNext())
                {
                    AdSelection candidate = (AdSelection)totalIterator.next();

                    if (candidate != null && candidate.weight.intValue() > 0)
                    {
                        weightTotal += candidate.weight.intValue();
                    }
                }

                int randomValue = 0;

                if (weightTotal > 0)
                {
                    Random random = new Random();
                    randomValue = random.nextInt(weightTotal);
                }

                int weightSum = 0;
                Iterator pickIterator = candidateList.iterator();

                while (pickIterator.hasNext())
                {
                    AdSelection candidate = (AdSelection)pickIterator.next();

                    if (candidate != null && candidate.weight.intValue() > 0)
                    {
                        weightSum += candidate.weight.intValue();

                        if (randomValue < weightSum)
                        {
                            return this.createCustomAdData(candidate.name);
                        }
                    }
                }

                return null;
            }
        }

        return result;
    }

    /**
     * Wraps the ad that the named platform's manager holds at that moment. An unknown name yields
     * a CustomAdData with nothing set, and an empty name yields null.
     */
    private CustomAdData createCustomAdData(String selectAdType)
    {
        CustomAdData customAdData = null;

        if (!TextUtils.isEmpty(selectAdType))
        {
            customAdData = new CustomAdData();

            if ("facebook".equals(selectAdType))
            {
                NativeAd nativeAd = FacebookAdManager.getInstance().getNativeAd();
                customAdData.setAdtype("facebook");
                customAdData.setNativeAd(nativeAd);
            }
            else if ("adnative".equals(selectAdType) || "admob".equals(selectAdType))
            {
                // For the shared admob names, an install ad is preferred, and a content ad is used
                // only when no install ad is held.
                if (AdmobAdManager.getInstance().hasInstallAd())
                {
                    NativeAppInstallAd installAd = AdmobAdManager.getInstance().getInstallAd();
                    customAdData.setAdtype("admob");
                    customAdData.setInstallAd(installAd);
                }
                else
                {
                    NativeContentAd contentAd = AdmobAdManager.getInstance().getContentAd();
                    customAdData.setAdtype("admob");
                    customAdData.setContentAd(contentAd);
                }
            }
            else if ("batmobi".equals(selectAdType))
            {
                Ad batmobiAd = BatmobiAdManager.getInstance().getNativeAd();
                customAdData.setAdtype("batmobi");
                customAdData.setBmNativeAd(batmobiAd);
            }
        }

        return customAdData;
    }

    /**
     * Builds a selection for the app's own ad when its AdCache entry is ready for the type. Video,
     * and any type other than interstitial, native or banner, give null.
     */
    private AdSelection createSelfAdData(String adType, String adName)
    {
        AdSelection selfData = null;

        if (!"video".equals(adType))
        {
            selfData = new AdSelection();
            selfData.name = "fine_adboost";
            selfData.type = adType;
            selfData.page = adName;
            DebugLog.log("AdStrategy", "createSelfAdData", "fine_adboost", adType, adName, "start create self of ad");

            // Only interstitial readiness is checked against the page; native and banner use plain
            // readiness.
            if ("interstitial".equals(adType) && AdCache.interstitialAds.get(selfData.name).isReadyFor(adName))
            {
                DebugLog.log("AdStrategy", "createSelfAdData", "fine_adboost", adType, adName, "ready is true! create self of ad finished");
            }
            else if ("native".equals(adType) && AdCache.nativeAds.get(selfData.name).isReady())
            {
                DebugLog.log("AdStrategy", "createSelfAdData", "fine_adboost", adType, adName, "ready is true! create self of ad finished");
            }
            else if ("banner".equals(adType) && AdCache.bannerAds.get(selfData.name).isReady())
            {
                DebugLog.log("AdStrategy", "createSelfAdData", "fine_adboost", adType, adName, "ready is true! create self of ad finished");
            }
            else
            {
                DebugLog.log("AdStrategy", "createSelfAdData", "fine_adboost", adType, adName, "has no ad to show！create self of ad finished");
                selfData = null;
            }
        }

        return selfData;
    }

    /**
     * Null until a loaded interstitial config selects a click rule.
     */
    public AdClickConfig getInterstitialClickConfig()
    {
        return this.interstitialClickConfig;
    }

    public AdClickConfig getNativeClickConfig()
    {
        return this.nativeClickConfig;
    }

    /**
     * True when any type's AdData list holds a platform with this name. Null lists are skipped,
     * and an exception ends the search with false.
     */
    public boolean hasAdNamed(String adName)
    {
        boolean result = false;

        if (TextUtils.isEmpty(adName))
        {
            result = false;
        }
        else
        {
            try
            {
                Iterator typeIterator = this.adDataMap.entrySet().iterator();

                while (typeIterator.hasNext())
                {
                    Entry typeEntry = (Entry)typeIterator.next();
                    List adDatas = (List)typeEntry.getValue();

                    if (adDatas == null)
                    {
                        continue;
                    }

                    Iterator dataIterator = adDatas.iterator();

                    while (dataIterator.hasNext())
                    {
                        AdData adData = (AdData)dataIterator.next();

                        if (adName.equals(adData.name))
                        {
                            return true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    /**
     * Tells whether adName has a positive weight in an active layer of any layer strategy for this
     * type. The type must have a stored layer list; otherwise the get gives null and the iteration
     * throws NullPointerException to the caller.
     */
    public boolean hasLayerWeight(String type, String adName)
    {
        List layerStrategyList = this.layerStrategies.get(type);
        Iterator strategyIterator = layerStrategyList.iterator();

        while (strategyIterator.hasNext())
        {
            StrategyItem strategyItem = (StrategyItem)strategyIterator.next();

            if (strategyItem instanceof LayerStrategy)
            {
                Map layerWeights = null;
                String layerWeight = strategyItem.weight;

                if (!TextUtils.isEmpty(layerWeight))
                {
                    layerWeights = parseKeyValues(layerWeight, ",");
                }

                List layerList = ((LayerStrategy) strategyItem).layers;

                if (layerList != null && layerList.size() > 0)
                {
                    Iterator layerIterator = layerList.iterator();

                    while (layerIterator.hasNext())
                    {
                        LayerStrategy.Layer layer = (LayerStrategy.Layer) layerIterator.next();
                        // without layer weights every layer is checked
                        boolean isCheckedLayer = layerWeights == null;

                        // Example: strategy weight "layer1:0,layer2:5" with layer2 weight "p:3"
                        // gives true for p, while p only in layer1 gives false. A non-empty weight
                        // string with no parseable pairs leaves every layer unchecked.
                        if (layerWeights != null && layerWeights.containsKey(layer.name) && Integer.parseInt((String)layerWeights.get(layer.name)) > 0)
                        {
                            isCheckedLayer = true;
                        }

                        if (isCheckedLayer)
                        {
                            Map weightMap = parseKeyValues(layer.weight, ",");

                            if (weightMap != null && weightMap.containsKey(adName) && Integer.parseInt((String)weightMap.get(adName)) > 0)
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Main entry for showing an ad. A self ad is tried first when isCtrl is set, the type is not
     * video and AdControl picks the self ad; otherwise platform ads come first. Whichever source
     * fails, the other is tried. Returns null when neither yields an ad, and exceptions are
     * logged.
     */
    public AdSelection getAdData(String type, String adName, boolean isCtrl)
    {
        DebugLog.log("AdStrategy", "getAdData", null, type, adName, " includeSelf = " + isCtrl);
        Integer orderCount = this.orderCounts.get(type);

        if (orderCount == null)
        {
            orderCount = Integer.valueOf(0);
        }

        // Logs the count this call would reach, although on "home" that value is not stored.
        DebugLog.log("AdStrategy", "getAdData", null, type, adName, " current orderCount = " + (orderCount.intValue() + 1));
        AdSelection adData = null;

        try
        {
            if (!"home".equals(adName))
            {
                // Incremented before any lookup, so the first call for a type makes the order
                // lookups read position 1. Example: the third non-home interstitial request reads
                // the third entry of an order list.
                this.orderCounts.put(type, Integer.valueOf(orderCount.intValue() + 1));
            }

            boolean selfSelected = false;

            if (isCtrl && !"video".equals(type) && AdControl.getInstance().isSelfAdSelected(type, adName))
            {
                selfSelected = true;
            }

            if (selfSelected)
            {
                DebugLog.log("AdStrategy", "getAdData", null, type, adName, " according to ad_weight, selfAd is selected!");
                adData = this.createSelfAdData(type, adName);

                if (adData == null)
                {
                    DebugLog.log("AdStrategy", "getAdData", null, type, adName, " self ad has not found, start find platform ad!");
                    adData = this.getEffectiveAdData(type, adName);
                }
            }
            else
            {
                DebugLog.log("AdStrategy", "getAdData", null, type, adName, " according to ad_weight, Ad is selected!");
                adData = this.getEffectiveAdData(type, adName);
            }

            // Also reached after a platform-first attempt, so a ready self ad still fills the slot
            // when no platform ad is filled.
            if (adData == null)
            {
                DebugLog.log("AdStrategy", "getAdData", null, type, adName, " platform ad has not found, start find self ad!");
                adData = this.createSelfAdData(type, adName);
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
        }

        if (adData == null)
        {
            DebugLog.log("AdStrategy", "getAdData", null, type, adName, " has no ad to show！");
        }
        else if (TextUtils.isEmpty(adData.layerName))
        {
            DebugLog.log("AdStrategy", "getAdData", null, type, adName, " adData of name = " + adData.name + " is selected！");
        }
        else
        {
            DebugLog.log("AdStrategy", "getAdData", null, type, adName, " adData of name = " + adData.name + ", layerName = " + adData.layerName + " is selected！");
        }

        if (adData != null)
        {
            DebugLog.log("AdStrategy", "getAdData", null, type, adName, adData.toString());
        }

        return adData;
    }

    /**
     * Only ads already filled in AdCache can be returned, and an empty filled list gives null at
     * once.
     */
    private AdSelection getEffectiveAdData(String type, String adName)
    {
        AdSelection adData = null;

        try
        {
            List effectiveList = AdCache.getEffectiveAdList(type, adName);

            if (effectiveList.size() == 0)
            {
                DebugLog.log("AdStrategy", "getEffectiveAdData", null, type, adName, " getEffectiveAdList return size is 0");
            }
            else
            {
                // strategyCtrl decides which passes run. Any value but 0 allows the layer pass,
                // and any value but 1 allows the base pass when layers found nothing. Example: 0
                // runs base only, 1 runs layers only, and 2 runs layers and then base.
                if (AdControl.getInstance().strategyCtrl != 0 && this.layerStrategies != null && this.layerStrategies.containsKey(type))
                {
                    DebugLog.log("AdStrategy", "getEffectiveAdData", null, type, adName, " start find layer adData!");
                    adData = this.getEffectiveAdFromList(this.layerStrategies.get(type), effectiveList, type, adName);
                }

                if (AdControl.getInstance().strategyCtrl != 1 && adData == null && this.baseStrategies != null && this.baseStrategies.containsKey(type))
                {
                    DebugLog.log("AdStrategy", "getEffectiveAdData", null, type, adName, " start find base adData!");
                    adData = this.getEffectiveAdFromList(this.baseStrategies.get(type), effectiveList, type, adName);
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
        }

        return adData;
    }

    /**
     * Returns the selection unchanged when a filled ad with its name exists in the given layer or
     * with no layer at all; otherwise, or for a null selection, it returns null. Example: for
     * layer l2, a filled entry named p in layer l1 does not count.
     */
    private AdSelection checkAdEffective(List<AdFilled> effectiveList, AdSelection adSelection, String type, String adName, String layer)
    {
        AdSelection adData = null;

        if (adSelection != null)
        {
            Iterator filledIterator = effectiveList.iterator();

            while (filledIterator.hasNext())
            {
                AdFilled effectiveAdData = (AdFilled)filledIterator.next();

                if (effectiveAdData.getName().equals(adSelection.name) && (effectiveAdData.getLayerName() == null || effectiveAdData.getLayerName() != null && effectiveAdData.getLayerName().equals(layer)))
                {
                    DebugLog.log("AdStrategy", "checkAdDateEffective", null, type, adName, " current layer is " + layer + ", adData of name = " + adSelection.name + ", ad is effective!");
                    return adSelection;
                }
            }

            DebugLog.log("AdStrategy", "checkAdDateEffective", null, type, adName, " current layer is " + layer + ", adData of name = " + adSelection.name + ", ad is invalid!");
        }

        return adData;
    }

    /**
     * filterByType narrows the items, selectByPage picks one for this page, and
     * getAdDataFromStrategy resolves it; an empty or null filter result gives null.
     */
    private AdSelection getEffectiveAdFromList(List<StrategyItem> strategyItems, List<AdFilled> filledAdList, String type, String adName)
    {
        AdSelection adData = null;
        List baseStrategyList = ConditionEvaluator.filterByType(strategyItems, type);
        if (null == baseStrategyList || baseStrategyList.size() == 0) return adData;
        StrategyItem strategyItem = ConditionEvaluator.selectByPage(baseStrategyList, adName);

        if (strategyItem != null)
        {
            adData = this.getAdDataFromStrategy(filledAdList, strategyItem, type, adName);
        }

        return adData;
    }

    /**
     * For a layer strategy, a ready bidding ad is taken first. Otherwise getLayer picks a starting
     * layer by weight, and if that layer yields nothing the other layers are tried one by one. A
     * plain base item goes straight to getLayerAdData.
     */
    private AdSelection getAdDataFromStrategy(List<AdFilled> filledAdList, StrategyItem strategyItem, String type, String adName)
    {
        LayerStrategy.Layer firstLayer = null;
        AdSelection adData = null;

        try
        {
            if (strategyItem instanceof LayerStrategy)
            {
                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " start check facebook bidding ad!");
                adData = this.getBiddingAdData(type, adName);

                if (adData != null)
                {
                    DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " bidding has ad and adName = " + adData.name);
                }
                else
                {
                    DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " no facebook bidding ad found start check layer weight!");
                    firstLayer = this.getLayer((LayerStrategy)strategyItem);

                    if (firstLayer == null)
                    {
                        DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " layer not found!");
                    }
                    else
                    {
                        DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + firstLayer.getName() + ", start find adData!");
                        adData = this.getLayerAdData(firstLayer, filledAdList, type, adName);

                        if (adData == null)
                        {
                            DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + firstLayer.getName() + ", not effective adData is found! start find adData from next layer");
                            List layerList = ((LayerStrategy)strategyItem).layers;

                            // A single layer was already the starting layer, so there is nothing
                            // else to try.
                            if (layerList != null && layerList.size() != 1)
                            {
                                // With layer weights, only layers with a positive weight are
                                // retried, walking layerWeights in HashMap order. Without weights,
                                // every other layer is retried in list order.
                                if (!TextUtils.isEmpty(strategyItem.weight))
                                {
                                    Map layerWeights = parseKeyValues(strategyItem.weight, ",");
                                    // sorts a copy only, the map below keeps its own order
                                    ArrayList sortedLayerWeights = new ArrayList(layerWeights.entrySet());
                                    Collections.sort(sortedLayerWeights, new AdEntryOrder(this));
                                    Iterator layerWeightIterator = layerWeights.entrySet().iterator();
                                    // a name without a matching layer keeps the previously matched layer
                                    LayerStrategy.Layer layerItem = null;

                                    while (layerWeightIterator.hasNext())
                                    {
                                        Entry layerEntry = (Entry)layerWeightIterator.next();

                                        if (Integer.parseInt((String)layerEntry.getValue()) > 0)
                                        {
                                            String layerName = (String)layerEntry.getKey();
                                            Iterator layerIterator = layerList.iterator();

                                            while (layerIterator.hasNext())
                                            {
                                                LayerStrategy.Layer layer = (LayerStrategy.Layer)layerIterator.next();

                                                if (layerName.equals(layer.name))
                                                {
                                                    layerItem = layer;
                                                }
                                            }

                                            // The starting layer is skipped because getLayer's
                                            // pick has already been queried.
                                            if (layerItem != null && !firstLayer.equals(layerItem))
                                            {
                                                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + layerItem.getName() + ", start find adData!");
                                                adData = this.getLayerAdData(layerItem, filledAdList, type, adName);

                                                if (adData == null)
                                                {
                                                    DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + layerItem.getName() + ", not effective adData is found! start find adData from next layer");
                                                }
                                                else
                                                {
                                                    return adData;
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    Iterator layerIterator = layerList.iterator();

                                    while (layerIterator.hasNext())
                                    {
                                        LayerStrategy.Layer layerItem = (LayerStrategy.Layer)layerIterator.next();

                                        if (!firstLayer.equals(layerItem))
                                        {
                                            DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + layerItem.getName() + ", start find adData!");
                                            adData = this.getLayerAdData(layerItem, filledAdList, type, adName);

                                            if (adData == null)
                                            {
                                                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + layerItem.getName() + ", not effective adData is found! start find adData from next layer");
                                            }
                                            else
                                            {
                                                return adData;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " current layer is " + firstLayer.getName() + ", has no next layer!");
                            }

                            // Runs after the layer attempts fail, whether or not other layers were
                            // tried. With strategyCtrl 2, getEffectiveAdData can still run its own
                            // base pass when this returns null.
                            if (AdControl.getInstance().strategyCtrl == 2)
                            {
                                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " layerList has not effective adData, start find adData from base!");
                                adData = this.getEffectiveAdFromList(this.baseStrategies.get(type), filledAdList, type, adName);

                                if (adData == null)
                                {
                                    DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " on effective adData found from base");
                                }
                            }
                            else
                            {
                                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " ad_strategy_ctrl = " + AdControl.getInstance().strategyCtrl + " ,can`t find ad adData from base!");
                            }
                        }
                    }
                }
            }
            else
            {
                DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " start find adData from base!");
                adData = this.getLayerAdData(strategyItem, filledAdList, type, adName);

                if (adData == null)
                {
                    DebugLog.log("AdStrategy", "getAdData1", null, type, adName, " this ad is not effective from base");
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
        }

        return adData;
    }

    /**
     * Layers go to getLayerData, which can use prices and layer ids; any other item goes to
     * getBaseData.
     */
    private AdSelection getLayerAdData(StrategyItem strategyItem, List<AdFilled> effectiveList, String type, String adName)
    {
        return strategyItem == null ? null : (strategyItem instanceof LayerStrategy.Layer ? this.getLayerData((LayerStrategy.Layer) strategyItem, effectiveList, type, adName) : this.getBaseData(strategyItem, effectiveList, type, adName));
    }

    /**
     * Picks by position in the order list until orderCounts passes its length, then by weighted
     * draw. A weight map with no pairs gives null.
     */
    private AdSelection getBaseData(StrategyItem strategyItem, List<AdFilled> effectiveList, String type, String adName)
    {
        AdSelection adSelection = null;
        String[] orderArray = null;
        Map baseWeightValueMap = parseKeyValues(((AdStrategyItem)strategyItem).weight, ",");

        if (!TextUtils.isEmpty(((AdStrategyItem)strategyItem).order))
        {
            orderArray = ((AdStrategyItem)strategyItem).order.split(",");
        }

        if (baseWeightValueMap.size() == 0)
        {
            DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is base, no weight found!");
            return adSelection;
        }
        else
        {
            // Example: with order "a,b", a count of 1 or 2 uses the order, while at 3 the order is
            // over and the weighted draw is used. A missing count also uses the order.
            if (orderArray != null && (this.orderCounts.get(type) == null || orderArray.length >= this.orderCounts.get(type).intValue()))
            {
                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is base, find order adData, length of orderArray = " + orderArray.length);
                adSelection = this.getOrderAdData(baseWeightValueMap, orderArray, type, adName);
            }
            else
            {
                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is base, order is over, start find adData from weight!layer.weight = " + strategyItem.weight);
                adSelection = this.getWeightAdData(baseWeightValueMap, type, adName);
            }

            if (adSelection == null)
            {
                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is base, this ad is not effective, start find other fill adData!");
                return this.getFillAdData(baseWeightValueMap, effectiveList, type, adName, null);
            }
            else
            {
                Iterator filledIterator = effectiveList.iterator();

                while (filledIterator.hasNext())
                {
                    AdFilled effectiveAdData = (AdFilled)filledIterator.next();

                    // Matches by name only, so a filled ad from any layer accepts the base pick.
                    // Otherwise getFillAdData looks among the weighted names for one filled with
                    // no layer.
                    if (effectiveAdData.getName().equals(adSelection.name))
                    {
                        DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is base, adData of name = " + adSelection.name + " is selected!");
                        return adSelection;
                    }
                }

                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is base, this ad is not effective, start find other fill adData!");
                return this.getFillAdData(baseWeightValueMap, effectiveList, type, adName, null);
            }
        }
    }

    /**
     * Resolves one layer by price, order and weight. When AdControl.flowCtrl is 1, order (while
     * not over) is tried before price, and weight comes last. For any other value, price comes
     * first, then order, or weight once the order is over. Each order or weight pick must be
     * filled in this layer or with no layer; if all fail, getFillAdData scans the layer's weighted
     * names.
     */
    private AdSelection getLayerData(LayerStrategy.Layer layer, List<AdFilled> effectiveList, String type, String adName)
    {
        AdSelection adSelection = null;
        Map layerWeightValueMap = parseKeyValues(layer.weight, ",");
        String[] layerOrderArray = null;

        if (!TextUtils.isEmpty(layer.order))
        {
            layerOrderArray = layer.order.split(",");
        }

        if (layerWeightValueMap.size() == 0)
        {
            return null;
        }
        else
        {
            DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " ad_flow_ctrl = " + AdControl.getInstance().flowCtrl);

            if (AdControl.getInstance().flowCtrl == 1)
            {
                // The order is over when the layer has no order list or the count exceeds its
                // length. Example: order "a,b" at count 3 is over, and with no count stored it is
                // not.
                if (layerOrderArray == null || this.orderCounts.get(type) != null && layerOrderArray.length < this.orderCounts.get(type).intValue())
                {
                    DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", order is over, start find adData from price!");
                    // Price picks are built only from ads already filled in this layer, so they
                    // skip checkAdEffective.
                    adSelection = this.getAdDataByPrice(layerWeightValueMap, effectiveList, type, adName, layer.name, layer.order);

                    if (adSelection != null)
                    {
                        DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from price is selected!");
                    }
                }
                else
                {
                    DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.name + ", find order adData, length of orderArray = " + layerOrderArray.length);
                    adSelection = this.getOrderAdData(layerWeightValueMap, layerOrderArray, type, adName);
                    adSelection = this.checkAdEffective(effectiveList, adSelection, type, adName, layer.name);

                    if (adSelection != null)
                    {
                        DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from order is selected!");
                    }
                    else
                    {
                        adSelection = this.getAdDataByPrice(layerWeightValueMap, effectiveList, type, adName, layer.name, layer.order);

                        if (adSelection != null)
                        {
                            DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from price is selected!");
                        }
                    }
                }

                if (adSelection != null)
                {
                    return adSelection;
                }

                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", has no ad is effective with price! start find ad from weight!");
                adSelection = this.getWeightAdData(layerWeightValueMap, type, adName);
                adSelection = this.checkAdEffective(effectiveList, adSelection, type, adName, layer.name);

                if (adSelection != null)
                {
                    DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from weight is selected!");
                    return adSelection;
                }
            }
            else
            {
                adSelection = this.getAdDataByPrice(layerWeightValueMap, effectiveList, type, adName, layer.name, layer.order);

                if (adSelection != null)
                {
                    DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from price is selected!");
                    return adSelection;
                }

                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", has no ad is effective with price!");

                if (layerOrderArray == null || this.orderCounts.get(type) != null && layerOrderArray.length < this.orderCounts.get(type).intValue())
                {
                    DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", order is over, start find adData from weight! layer.weight = " + layer.weight);
                    adSelection = this.getWeightAdData(layerWeightValueMap, type, adName);
                    adSelection = this.checkAdEffective(effectiveList, adSelection, type, adName, layer.name);

                    if (adSelection != null)
                    {
                        DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from weight is selected!");
                        return adSelection;
                    }
                }
                else
                {
                    DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", find order adData, length of orderArray = " + layerOrderArray.length);
                    adSelection = this.getOrderAdData(layerWeightValueMap, layerOrderArray, type, adName);
                    adSelection = this.checkAdEffective(effectiveList, adSelection, type, adName, layer.name);

                    if (adSelection != null)
                    {
                        DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", adData of name = " + adSelection.name + " from order is selected!");
                        return adSelection;
                    }
                }
            }

            // Reached when every method above gave null. The fill pass still needs a filled entry
            // in this layer or one without a layer.
            if (adSelection == null)
            {
                DebugLog.log("AdStrategy", "getLayerAdData", null, type, adName, " current layer is " + layer.getName() + ", this ad is not effective, start find other fill adData!");
                return this.getFillAdData(layerWeightValueMap, effectiveList, type, adName, layer.name);
            }
            else
            {
                return adSelection;
            }
        }
    }

    /**
     * Weighted pick. Positive weights are summed and a draw r is taken from [0, total). Entries
     * are then walked in map iteration order, adding up weights until the running sum exceeds r.
     * Non-positive weights get no share, and a total of 0 returns null. A non-numeric weight
     * throws NumberFormatException to the caller.
     */
    private AdSelection getWeightAdData(Map<String, String> weightValueMap, String type, String adName)
    {
        AdSelection adSelection = null;
        DebugLog.log("AdStrategy", "getCalculateWeightData", null, type, adName, " weightValueMap = " + weightValueMap.toString());
        AdSelection strategyData = new AdSelection();
        Iterator totalIterator = weightValueMap.entrySet().iterator();
        int weightSum = 0;
        int ranNum;

        while (totalIterator.hasNext())
        {
            Entry weightEntry = (Entry)totalIterator.next();
            ranNum = Integer.parseInt((String)weightEntry.getValue());

            if (ranNum > 0)
            {
                weightSum += ranNum;
            }
        }

        if (weightSum > 0)
        {
            Random random = new Random();
            // Example: {a:2, b:0, c:3} totals 5. A draw of 3 passes a with sum 2 and skips b, then
            // c brings the sum to 5, which is above 3, so c is picked, given that iteration order.
            ranNum = random.nextInt(weightSum);
            DebugLog.log("AdStrategy", "getCalculateWeightData", null, type, adName, " ranNum = " + ranNum);
            weightSum = 0;
            Iterator entryIterator = weightValueMap.entrySet().iterator();

            while (entryIterator.hasNext())
            {
                Entry weightEntry = (Entry)entryIterator.next();
                int weight = Integer.parseInt((String)weightEntry.getValue());

                if (weight > 0)
                {
                    weightSum += weight;

                    if (weightSum > ranNum)
                    {
                        strategyData.name = (String)weightEntry.getKey();
                        strategyData.type = type;
                        strategyData.page = adName;

                        // A drawn bidding entry whose price is known but whose ad is not ready
                        // starts a load and returns null, so the caller moves on to other methods
                        // instead of waiting.
                        if (strategyData != null && "fbidding".equals(strategyData.name) && FacebookBiddingManager.getInstance().getPrice() > 0.0F && !FacebookBiddingManager.getInstance().isReady())
                        {
                            FacebookBiddingManager.getInstance().load();
                            DebugLog.log("AdStrategy", "getCalculateWeightData", null, type, adName, " fbidding is selected,start load ad!");
                            return adSelection;
                        }

                        DebugLog.log("AdStrategy", "getCalculateWeightData", null, type, adName, " according to Calculate adName = " + strategyData.name);
                        return strategyData;
                    }
                }
            }
        }

        return adSelection;
    }

    /**
     * Reads the entry at the current order position and selects it only if the weight map gives it
     * a positive weight. Example: order "a,b,c" at count 2 with weights {b:1} gives b; weights
     * {b:0}, or count 4, give null.
     */
    private AdSelection getOrderAdData(Map<String, String> weightValueMap, String[] orderArray, String type, String adName)
    {
        AdSelection adSelection = null;
        // Counts stored by getAdData are at least 1, so index - 1 stays in range once the length
        // check passes.
        int index = this.orderCounts.get(type) == null ? 1 : this.orderCounts.get(type).intValue();

        if (orderArray.length >= index)
        {
            if (weightValueMap.containsKey(orderArray[index - 1]) && Integer.parseInt(weightValueMap.get(orderArray[index - 1])) > 0)
            {
                adSelection = new AdSelection();
                adSelection.name = orderArray[index - 1];
                adSelection.type = type;
                adSelection.weight = Integer.parseInt(weightValueMap.get(orderArray[index - 1]));
            }
            else
            {
                DebugLog.log("AdStrategy", "getOrderAdDataByWeight", null, type, adName, " order, weight not contains " + orderArray[index - 1]);
            }

            if (!"home".equals(adName))
            {
                DebugLog.log("AdStrategy", "getOrderAdDataByWeight", null, type, adName, " order, orderCount = " + index + " and the order of ad name = " + orderArray[index - 1]);
            }
        }

        // Same bidding rule as the weighted pick: a priced but not ready bidding ad triggers a
        // load and yields null.
        if (adSelection != null && "fbidding".equals(adSelection.name) && FacebookBiddingManager.getInstance().getPrice() > 0.0F && !FacebookBiddingManager.getInstance().isReady())
        {
            FacebookBiddingManager.getInstance().load();
            DebugLog.log("AdStrategy", "getOrderAdDataByWeight", null, type, adName, " order, current ad is fbidding, fbidding start load");
            return null;
        }
        else
        {
            return adSelection;
        }
    }

    /**
     * Fallback that walks the positive-weight names in getSortedAdList order and returns the first
     * one with a filled ad. Exceptions are logged and give null.
     */
    private AdSelection getFillAdData(Map<String, String> weightValueMap, List<AdFilled> effectiveList, String type, String adName, String layerName)
    {
        try
        {
            List sortedList = this.getSortedAdList(weightValueMap, type, adName);
            Iterator selectionIterator = sortedList.iterator();

            while (selectionIterator.hasNext())
            {
                AdSelection adSelection = (AdSelection)selectionIterator.next();
                Iterator filledIterator = effectiveList.iterator();

                while (filledIterator.hasNext())
                {
                    AdFilled effectiveAdData = (AdFilled)filledIterator.next();

                    if (!TextUtils.isEmpty(layerName))
                    {
                        // For a layer, a filled entry in that layer or with no layer counts, and
                        // the log tells the two cases apart.
                        if (effectiveAdData.getName().equals(adSelection.name) && (effectiveAdData.getLayerName() != null && effectiveAdData.getLayerName().equals(layerName) || effectiveAdData.getLayerName() == null))
                        {
                            if (TextUtils.isEmpty(effectiveAdData.getLayerName()))
                            {
                                DebugLog.log("AdStrategy", "getAdWeightData", null, type, adName, " AdData filled, name = " + adSelection.name + " layName = base because of layer id is not found!");
                            }
                            else
                            {
                                DebugLog.log("AdStrategy", "getAdWeightData", null, type, adName, " AdData filled, name = " + adSelection.name + " layName = " + layerName);
                            }

                            return adSelection;
                        }
                    }
                    else if (effectiveAdData.getName().equals(adSelection.name) && TextUtils.isEmpty(effectiveAdData.getLayerName()))
                    {
                        DebugLog.log("AdStrategy", "getAdWeightData", null, type, adName, " AdData filled, name = " + adSelection.name + " layName = base");
                        return adSelection;
                    }
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.exception(e);
        }

        return null;
    }

    /**
     * Chooses the starting layer. Returns null when there are no layers, no positive weight or no
     * matching name, or when an exception occurs.
     */
    private LayerStrategy.Layer getLayer(LayerStrategy layerStrategyItem)
    {
        LayerStrategy.Layer layer = null;

        if (layerStrategyItem != null && layerStrategyItem.layers != null && layerStrategyItem.layers.size() != 0)
        {
            layer = new LayerStrategy.Layer();
            String weightValue = layerStrategyItem.weight;

            try
            {
                if (TextUtils.isEmpty(weightValue))
                {
                    // Without strategy weights, the stored layer list is sorted in place with
                    // LayerIndexOrder, so later list-order walks see the new order. The first
                    // layer is then taken with index 0.
                    Collections.sort(layerStrategyItem.layers, new LayerIndexOrder(this));
                    layer = layerStrategyItem.layers.get(0);
                    layer.index = 0;
                }
                else
                {
                    Map weights = parseKeyValues(weightValue, ",");
                    int ranNum = 0;
                    Iterator totalIterator = weights.entrySet().iterator();

                    while (totalIterator.hasNext())
                    {
                        Entry weightEntry = (Entry)totalIterator.next();

                        if (Integer.parseInt((String)weightEntry.getValue()) > 0)
                        {
                            ranNum += Integer.parseInt((String)weightEntry.getValue());
                        }
                    }

                    if (ranNum > 0)
                    {
                        DebugLog.log("AdStrategy", "getLayer", null, null, null, " get layer，weight total = " + ranNum + " weight = " + weightValue);
                        Random random = new Random();
                        ranNum = random.nextInt(ranNum);
                        int weightSum = 0;
                        Iterator entryIterator = weights.entrySet().iterator();

                        while (entryIterator.hasNext())
                        {
                            Entry layerEntry = (Entry)entryIterator.next();
                            int weight = Integer.parseInt((String)layerEntry.getValue());

                            if (weight > 0)
                            {
                                weightSum += weight;

                                // A drawn name with no matching layer does not end the walk. The
                                // running sum stays above the draw, so the next positive
                                // entry is tried.
                                if (weightSum > ranNum)
                                {
                                    String layerName = (String)layerEntry.getKey();

                                    if (!TextUtils.isEmpty(layerName))
                                    {
                                        Iterator layerIterator = layerStrategyItem.layers.iterator();

                                        while (layerIterator.hasNext())
                                        {
                                            LayerStrategy.Layer layerObject = (LayerStrategy.Layer)layerIterator.next();

                                            if (layerName.equals(layerObject.name))
                                            {
                                                layer = layerObject;
                                                // The index is written onto the shared Layer object,
                                                // so it stays set for later calls.
                                                layerObject.index = layerStrategyItem.layers.indexOf(layerObject);
                                                return layerObject;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        return null;
                    }

                    layer = null;
                }
            }
            catch (Exception e)
            {
                DebugLog.exception(e);
                layer = null;
            }
        }

        return layer;
    }

    /**
     * Turns positive weights into selections for this type and page, sorted with
     * AdWeightSortOrder. A non-numeric weight throws at the positive check and reaches the
     * caller's catch.
     */
    private List<AdSelection> getSortedAdList(Map<String, String> weightValueMap, String type, String adName)
    {
        ArrayList adList = new ArrayList();

        if (weightValueMap != null && weightValueMap.size() != 0)
        {
            Iterator entryIterator = weightValueMap.entrySet().iterator();

            while (entryIterator.hasNext())
            {
                Entry entry = (Entry)entryIterator.next();

                if (Integer.parseInt((String)entry.getValue()) > 0)
                {
                    AdSelection adSelection = new AdSelection();

                    try
                    {
                        adSelection.name = (String)entry.getKey();
                        adSelection.type = type;
                        adSelection.page = adName;
                        adSelection.weight = Integer.parseInt((String)entry.getValue());
                    }
                    catch (Exception e)
                    {
                        adSelection.weight = 1;
                    }

                    adList.add(adSelection);
                }
            }

            Collections.sort(adList, new AdWeightSortOrder(this));
        }

        return adList;
    }

    /**
     * Collects the priced candidates of one layer. Base, with no layer name, gives null.
     */
    private AdSelection getAdDataByPrice(Map<String, String> weightValueMap, List<AdFilled> effectiveList, String type, String adName, String layerName, String layerOrder)
    {
        if (TextUtils.isEmpty(layerName))
        {
            return null;
        }
        else
        {
            ArrayList priceData = new ArrayList();
            Iterator entryIterator = weightValueMap.entrySet().iterator();

            while (entryIterator.hasNext())
            {
                Entry strategyEntry = (Entry)entryIterator.next();

                if ("interstitial".equals(type))
                {
                    // For interstitial, the bidding manager is added once whenever its price is
                    // above 0, even when the weight map does not name it.
                    if (FacebookBiddingManager.getInstance().getPrice() > 0.0F && !priceData.contains(FacebookBiddingManager.getInstance()))
                    {
                        priceData.add(FacebookBiddingManager.getInstance());
                    }

                    // A wrapper counts only when it is itself in the filled list, belongs to this
                    // layer and has a price above 0. Weight values are not checked, so a name with
                    // weight 0 can still win on price.
                    InterstitialAdWrapper interstitialAd = AdCache.interstitialAds.get(strategyEntry.getKey());

                    if (interstitialAd != null && effectiveList.contains(interstitialAd) && layerName.equals(interstitialAd.getLayerName()) && interstitialAd.getPrice() > 0.0F)
                    {
                        priceData.add(interstitialAd);
                    }
                }

                if ("native".equals(type))
                {
                    NativeAdWrapper nativeAd = AdCache.nativeAds.get(strategyEntry.getKey());

                    if (nativeAd != null && effectiveList.contains(nativeAd) && layerName.equals(nativeAd.getLayerName()) && nativeAd.getPrice() > 0.0F)
                    {
                        priceData.add(nativeAd);
                    }
                }

                if ("banner".equals(type))
                {
                    BannerAdWrapper bannerAd = AdCache.bannerAds.get(strategyEntry.getKey());

                    if (bannerAd != null && effectiveList.contains(bannerAd) && layerName.equals(bannerAd.getLayerName()) && bannerAd.getPrice() > 0.0F)
                    {
                        priceData.add(bannerAd);
                    }
                }

                if ("video".equals(type))
                {
                    VideoAdWrapper videoAd = AdCache.videoAds.get(strategyEntry.getKey());

                    if (videoAd != null && effectiveList.contains(videoAd) && layerName.equals(videoAd.getLayerName()) && videoAd.getPrice() > 0.0F)
                    {
                        priceData.add(videoAd);
                    }
                }
            }

            return this.getAdDataWithPrice(priceData, weightValueMap, type, adName, layerOrder);
        }
    }

    /**
     * Needs at least two priced ads. After sorting with AdPriceSortOrder, the first ad's price is
     * the reference, and every ad at exactly that price that is named in the weight map joins the
     * tie. Exceptions are logged and give null.
     */
    private AdSelection getAdDataWithPrice(List<AdFilled> priceData, Map weightValueMap, String type, String adName, String layerOrder)
    {
        DebugLog.log("AdStrategy", "getAdDataWithPrice", null, type, adName, " the length of ad Array which has price == " + priceData.size());

        if (priceData != null && priceData.size() != 0)
        {
            AdSelection adData = new AdSelection();
            HashMap maxPriceMap = new HashMap();

            try
            {
                Iterator priceIterator;
                if (priceData.size() > 1)
                {
                    StringBuffer sb = new StringBuffer();
                    priceIterator = priceData.iterator();

                    while (priceIterator.hasNext())
                    {
                        AdFilled filled = (AdFilled)priceIterator.next();
                        sb.append(", adName = " + filled.getName() + " price = " + filled.getPrice());
                    }

                    DebugLog.log("AdStrategy", "getAdDataWithPrice", null, type, adName, sb.toString());
                    Collections.sort(priceData, new AdPriceSortOrder(this));
                    // Example: a 1.5, b 1.5 and c 0.8, sorted with a first, give the tie {a, b},
                    // resolved by order or weight. a 2.0 and b 1.5 give a directly.
                    Float highPrice = priceData.get(0).getPrice();
                    maxPriceMap.put(priceData.get(0).getName(), weightValueMap.get(priceData.get(0).getName()));
                    priceIterator = priceData.iterator();

                    while (priceIterator.hasNext())
                    {
                        AdFilled filled = (AdFilled)priceIterator.next();

                        if (filled.getPrice().floatValue() == highPrice.floatValue() && weightValueMap.containsKey(filled.getName()))
                        {
                            maxPriceMap.put(filled.getName(), weightValueMap.get(filled.getName()));
                        }
                    }

                    DebugLog.log("AdStrategy", "getAdDataWithPrice", null, type, adName, " the length of maxPriceMap = " + maxPriceMap.size());

                    if (maxPriceMap.size() == 1)
                    {
                        if ("fbidding".equals(priceData.get(0).getName()))
                        {
                            FacebookBiddingManager.getInstance().load();
                            DebugLog.log("AdStrategy", "getAdDataWithPrice", null, type, adName, " the only ad is Facebook bidding，get the second highest priceMap");

                            // When the top ad is the bidding ad, bidding starts loading and the
                            // second entry decides. With exactly two priced ads, that other ad is
                            // returned without further checks.
                            if (priceData.size() <= 2)
                            {
                                adData.name = priceData.get(1).getName();
                                adData.type = type;
                                adData.page = adName;
                                return adData;
                            }
                            else
                            {
                                Float secondPrice = priceData.get(1).getPrice();
                                HashMap secondMaxPriceMap = new HashMap();
                                secondMaxPriceMap.put(priceData.get(1).getName(), weightValueMap.get(priceData.get(1).getName()));
                                Iterator secondIterator = priceData.iterator();

                                while (secondIterator.hasNext())
                                {
                                    AdFilled effectiveAdData = (AdFilled)secondIterator.next();

                                    if (effectiveAdData.getPrice().floatValue() == secondPrice.floatValue() && weightValueMap.containsKey(effectiveAdData.getName()))
                                    {
                                        secondMaxPriceMap.put(effectiveAdData.getName(), weightValueMap.get(effectiveAdData.getName()));
                                    }
                                }

                                DebugLog.log("AdStrategy", "getAdDataWithPrice", null, type, adName, " the length of second highest priceMap = " + secondMaxPriceMap.size());

                                if (secondMaxPriceMap.size() == 1)
                                {
                                    adData.name = priceData.get(1).getName();
                                    adData.type = type;
                                    adData.page = adName;
                                    return adData;
                                }
                                else
                                {
                                    return this.getAdDataWhenPriceIsEqual(secondMaxPriceMap, type, adName, layerOrder);
                                }
                            }
                        }
                        else
                        {
                            adData.name = priceData.get(0).getName();
                            adData.type = type;
                            adData.page = adName;
                            return adData;
                        }
                    }
                    else
                    {
                        // Removing the bidding name keeps the tie-break among the other ads. The
                        // values stay weight strings for the weighted pick.
                        maxPriceMap.remove("fbidding");
                        return this.getAdDataWhenPriceIsEqual(maxPriceMap, type, adName, layerOrder);
                    }
                }
                else
                {
                    if (priceData.size() == 1)
                    {
                        DebugLog.log("AdStrategy", "getAdDataWithPrice", null, type, adName, " adName = " + priceData.get(0).getName() + " price = " + priceData.get(0).getPrice());
                    }

                    // A single priced ad only logs and gives null, so getLayerData falls on to
                    // order or weight.
                    return null;
                }
            }
            catch (Exception e)
            {
                DebugLog.exception(e);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Resolves a price tie. If the current position in the layer order names one of the tied ads,
     * that ad wins; otherwise a weighted pick is made among the tied names. Whenever layerOrder is
     * set this reads the orderCounts entry for type, which getAdData stores for every page except
     * "home"; without one the position is 1. Example: order "a,b,c", count 2 and tie {b, c} give b.
     */
    private AdSelection getAdDataWhenPriceIsEqual(Map<String, String> maxPriceMap, String type, String adName, String layerOrder)
    {
        AdSelection result = null;
        AdSelection adData = new AdSelection();
        String[] order;
        Entry entry;
        Iterator entryIterator;

        if (!TextUtils.isEmpty(layerOrder))
        {
            order = layerOrder.split(",");
            // As in getOrderAdData, a missing count means position 1.
            int index = this.orderCounts.get(type) == null ? 1 : this.orderCounts.get(type).intValue();

            if (order.length >= index)
            {
                DebugLog.log("AdStrategy", "getAdDataWhenPriceIsEqual", null, type, adName, " current layerOrder = " + order[index - 1]);
                entryIterator = maxPriceMap.entrySet().iterator();

                while (entryIterator.hasNext())
                {
                    entry = (Entry)entryIterator.next();

                    if (entry.getKey().equals(order[index - 1]))
                    {
                        adData.name = (String)entry.getKey();
                        adData.type = type;
                        adData.page = adName;
                        return adData;
                    }
                }
            }
            else
            {
                DebugLog.log("AdStrategy", "getAdDataWhenPriceIsEqual", null, type, adName, " current excess layerOrder is over!");
            }
        }
        else
        {
            DebugLog.log("AdStrategy", "getAdDataWhenPriceIsEqual", null, type, adName, " current layerOrder is not found!");
        }

        // Reached when no order position names a tied ad. The tie map's values are weight strings,
        // so a tied name with weight 0 or less cannot be drawn, and if all are non-positive the
        // result is null.
        AdSelection weightData = this.getWeightAdData(maxPriceMap, type, adName);

        if (weightData != null && !TextUtils.isEmpty(weightData.name))
        {
            result = weightData;
        }

        return result;
    }

    /**
     * Only interstitial consults the bidding manager, and only a ready ad counts. Native, banner
     * and video have no bidding source here and always give null.
     */
    private AdSelection getBiddingAdData(String type, String adName)
    {
        AdSelection adData = new AdSelection();

        if ("interstitial".equals(type) && FacebookBiddingManager.getInstance().isReady())
        {
            adData.name = FacebookBiddingManager.getInstance().getName();
            adData.type = type;
            adData.page = adName;
        }

        if ("native".equals(type))
        {
            ;
        }

        if ("banner".equals(type))
        {
            ;
        }

        if ("video".equals(type))
        {
            ;
        }

        return TextUtils.isEmpty(adData.name) ? null : adData;
    }
}
