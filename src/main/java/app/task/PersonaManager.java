/*
 * Decides whether a user's personas qualify for a task target, and builds the counted persona maps
 * that these checks read. createPersonaMap makes four empty inner maps keyed by persona type, and
 * addPersonaCounts fills one of them with lower-cased persona counts. The three match methods test
 * a comma-separated target string against such a map; splitPersonas lower-cases the target before
 * the lookup. The two package checks test a package name against a strategy's include and exclude
 * lists. Apart from the lazily created singleton, the class holds no state.
 */
package app.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务人群过滤模块
 */
public class PersonaManager {
    private static PersonaManager instance;
    private static String tag = "PersonaManager";

    private PersonaManager() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static PersonaManager getInstance() {
        if (instance == null) {
            instance = new PersonaManager();
        }
        return instance;
    }

    /**
     * @param userPersonaMap 用户人群属性
     * @param target         目标人群
     * @return 过滤结果
     * @comment：过滤用户人群 匹配任意
     */
    public boolean matchAnyPersona(Map<String, Integer> userPersonaMap, String target) {
        // The result stays false only when the user map is non-empty, the target yields personas,
        // and none of them is a key. Example: user map {vip=1} and target "New,VIP" split to [new,
        // vip]; "vip" is a key, so the loop stops with true.
        boolean result = false;
        if (userPersonaMap != null && userPersonaMap.size() > 0) {
            if (TextUtils.isEmpty(target)) {
                result = true;
            } else {
                List<String> targetPersonaList = splitPersonas(target);
                if (null != targetPersonaList && targetPersonaList.size() > 0) {
                    for (int i = 0; i < targetPersonaList.size(); i++) {
                        String targetPersona = targetPersonaList.get(i);
                        if (!TextUtils.isEmpty(targetPersona) && userPersonaMap.containsKey(targetPersona)) {
                            result = true;
                            break;
                        }
                    }
                } else {
                    // A target such as "," splits to no personas, so splitPersonas returns null
                    // and the check passes.
                    result = true;
                }
            }
        } else {
            // With no user personas known, the user counts as matching any target.
            result = true;
        }
        return result;
    }

    /**
     * @param userPersonaMap 用户人群属性
     * @param target         目标人群
     * @return 过滤结果
     * @comment：过滤用户人群 匹配所有
     */
    public boolean matchAllPersonas(Map<String, Integer> userPersonaMap, String target) {
        // The result is true unless a listed target persona is missing from the user map. Example:
        // user {vip=2, new=1} and target "vip,old" give false, because "old" is not a key.
        boolean result = false;

        // 判断目标人群是否为空
        if (TextUtils.isEmpty(target)) {
            result = true;
        } else {
            // 判断用户人群是否为空
            if (userPersonaMap != null && userPersonaMap.size() > 0) {
                List<String> targetPersonaList = splitPersonas(target);
                if (null != targetPersonaList && targetPersonaList.size() > 0) {
                    result = true;
                    for (int i = 0; i < targetPersonaList.size(); i++) {
                        String targetPersona = targetPersonaList.get(i);
                        if (!TextUtils.isEmpty(targetPersona) && !userPersonaMap.containsKey(targetPersona)) {
                            result = false;
                            break;
                        }
                    }
                } else {
                    result = true;
                }

            } else {
                // With an empty or null user map the target is not checked, so any target passes.
                result = true;
            }
        }

        return result;
    }

    /**
     * @param userPersonaMap 用户人群属性
     * @param target         目标人群
     * @return 过滤结果
     * @comment：过滤用户人群 排除匹配
     */
    public boolean matchNonePersona(Map<String, Integer> userPersonaMap, String target) {

        // The result is true unless some target persona is present. It is the negation of
        // matchAnyPersona only when both the map and the target are non-empty, since both methods
        // return true for empty input.
        boolean result = false;
        if (TextUtils.isEmpty(target)) {
            result = true;
        } else {
            if (userPersonaMap != null && userPersonaMap.size() > 0) {

                List<String> targetPersonaList = splitPersonas(target);
                if (null != targetPersonaList && targetPersonaList.size() > 0) {
                    result = true;
                    for (int i = 0; i < targetPersonaList.size(); i++) {
                        String targetPersona = targetPersonaList.get(i);
                        if (!TextUtils.isEmpty(targetPersona) && userPersonaMap.containsKey(targetPersona)) {
                            result = false;
                            break;
                        }
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * @comment:拆分并转小写
     */
    private List<String> splitPersonas(String persona) {
        // Splits on commas, drops empty pieces and lower-cases the rest; for example "VIP,,New"
        // gives [vip, new]. Spaces are not trimmed, so " vip" does not match the key "vip".
        // Returns null for an empty input, or when split yields no pieces, as for ","; callers
        // treat null and empty alike as no restriction.
        List<String> personaList = null;
        if (!TextUtils.isEmpty(persona)) {
            String[] personas = persona.split(",");
            if (null != personas && personas.length > 0) {
                personaList = new ArrayList<>();
                for (String p : personas) {
                    if (!TextUtils.isEmpty(p)) {
                        p = p.toLowerCase();
                        personaList.add(p);
                    }
                }
            }
        }
        return personaList;
    }

    /**
     * @comment:初始化人群
     */
    public Map<String, Map<String, Integer>> createPersonaMap() {
        // The inner maps start empty. addPersonaCounts writes into an existing inner map, so its
        // personaKey must be one of these four types.
        Map<String, Map<String, Integer>> allPersonaMap = new HashMap<>();
        Map<String, Integer> pkgPersonaMap = new HashMap<>();
        Map<String, Integer> userPersonaMap = new HashMap<>();
        Map<String, Integer> timePersonaMap = new HashMap<>();
        Map<String, Integer> appPersonaMap = new HashMap<>();
        allPersonaMap.put(AppConfig.PersonaType.PKG, pkgPersonaMap);
        allPersonaMap.put(AppConfig.PersonaType.TIME, timePersonaMap);
        allPersonaMap.put(AppConfig.PersonaType.USER, userPersonaMap);
        allPersonaMap.put(AppConfig.PersonaType.APP, appPersonaMap);
        return allPersonaMap;
    }

    /**
     * @comment:添加人群属性到map
     */
    public Map<String, Map<String, Integer>> addPersonaCounts(Map<String, Map<String, Integer>> personaMap, String records, String personaKey) {
        // Lower-cases each non-empty record and increments its count. Example: records [Game,
        // game, News] add game=2 and news=1. For a personaKey with no inner map, get returns null;
        // the exception this causes is caught and logged, and personaMap is returned without new
        // counts.
        try {
            List<String> personaList = DateUtils.splitToList(records);
            if (null != personaList && personaList.size() > 0) {
                Map<String, Integer> addedPersonaMap = personaMap.get(personaKey);
                for (String userPersona : personaList) {
                    if (!TextUtils.isEmpty(userPersona)) {
                        userPersona = userPersona.toLowerCase();
                        if (addedPersonaMap.containsKey(userPersona)) {
                            int count = addedPersonaMap.get(userPersona);
                            addedPersonaMap.put(userPersona, count + 1);
                        } else {
                            addedPersonaMap.put(userPersona, 1);
                        }
                    }
                }

                // The inner map was already changed in place, so this put only restates the same
                // entry.
                personaMap.put(personaKey, addedPersonaMap);
            }

        } catch (Exception e) {
            DebugLog.error(tag + "parsePersona is error:" + e.getMessage());
        }
        return personaMap;
    }

    /**
     * @comment:支持pkgName包含关系
     */
    public boolean matchesPkgIn(String pkgName, TaskStrategyBean strategyBean) {
        // Passes when the strategy sets no include list. Otherwise pkgName must equal an entry
        // exactly, since contains compares with equals and so is case-sensitive.
        boolean matchesPkgName = true;
        String pkg_name_in = strategyBean.getPkgname_in();
        if (!TextUtils.isEmpty(pkg_name_in)) {
            List<String> pkgNameInList = DateUtils.splitToList(pkg_name_in);
            if (null != pkgNameInList && pkgNameInList.size() > 0 && !pkgNameInList.contains(pkgName)) {
                matchesPkgName = false;
            }
        }
        return matchesPkgName;
    }

    /**
     * @comment:支持pkgName排除关系
     */
    public boolean matchesPkgOut(String pkgName, TaskStrategyBean strategyBean) {
        // Fails only when pkgName equals an entry of the exclude list; an empty or missing list
        // excludes nothing.
        boolean matchesOutPkgName = true;
        String pkg_name_out = strategyBean.getPkgname_out();
        if (!TextUtils.isEmpty(pkg_name_out)) {
            List<String> outPkgNameList = DateUtils.splitToList(pkg_name_out);
            if (null != outPkgNameList && outPkgNameList.size() > 0) {
                if (outPkgNameList.contains(pkgName)) {
                    matchesOutPkgName = false;
                }
            }
        }
        return matchesOutPkgName;
    }


}
