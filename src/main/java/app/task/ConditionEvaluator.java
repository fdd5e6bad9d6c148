/*
 * Each call builds a map of five variables and tests the condition against it with holds. The
 * public methods differ only in which variables they fill and which clauses they strip first with
 * without. Stripping a clause leaves its variable open, whereas passing null for it makes every
 * "=" clause on it fail and every "!=" clause pass. best scans a list once and keeps the
 * highest-priority match; selectIndex maps that match back to a position, and selectByPage returns
 * it.
 */
package app.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Evaluates the targeting conditions of the app data: a task's "user_strategy" condition, the
 * ad strategy items' conditions, and AppConfig.showCondition.
 * <pre>
 *   condition := clause { "&amp;" clause }   every clause must hold
 *   clause    := name "=" values          the variable is one of the values
 *              | name "!=" values         the variable is none of the values
 *   values    := value { "," value }
 * </pre>
 * Blanks around the parts are ignored and names and values compare ignoring case. An empty or
 * null condition holds; a clause without "=" (such as "false") never holds. The variables are
 * country (AppInfo.countryCode), lang (the device language), and type, page and level as the
 * caller gives them; a variable with no value is one of no values.
 * Example: "country=us,ca &amp; lang!=fr".
 */
public class ConditionEvaluator {

    /**
     * Whether the condition holds for this device and the given ad type, page and level, each of
     * which may be null.
     */
    public static boolean evaluate(String condition, String type, String page, String level) {
        Map<String, String> variables = new HashMap<>();
        variables.put("country", AppInfo.countryCode);
        // The language comes from the default locale at call time, as a lower-case code such as
        // "en".
        variables.put("lang", Locale.getDefault().getLanguage());
        variables.put("type", type);
        variables.put("page", page);
        variables.put("level", level);
        return holds(condition, variables);
    }

    /**
     * evaluate without a level.
     */
    public static boolean matches(String condition, String type, String page) {
        return evaluate(condition, type, page, null);
    }

    /**
     * Whether an ad strategy's condition holds for the ad type, its page clauses left open: the
     * page is known only when an ad is shown.
     */
    public static boolean matchesCondition(String condition, String type) {
        // Level is passed as null, so a "level=" clause fails here while "level!=" passes; for
        // example, "page=home&type=banner" becomes "type=banner&", which holds for type "banner".
        return evaluate(without(condition, "page"), type, null, null);
    }

    /**
     * The strategy items whose condition holds for the ad type (see matchesCondition).
     */
    public static List<StrategyItem> filterByType(List<StrategyItem> items, String type) {
        List<StrategyItem> matching = new ArrayList<>();
        for (StrategyItem item : items) {
            if (matchesCondition(item.condition, type)) {
                matching.add(item);
            }
        }
        return matching;
    }

    /**
     * filterByType, as a strategy is loaded.
     */
    public static List<StrategyItem> preFilter(List<StrategyItem> items, String type) {
        return filterByType(items, type);
    }

    /**
     * The strategy items whose condition holds for the ad type and page.
     */
    public static List<StrategyItem> filterByPage(List<StrategyItem> items, String type, String page) {
        List<StrategyItem> matching = new ArrayList<>();
        for (StrategyItem item : items) {
            // Unlike filterByType, page clauses are tested here, and a condition that names a
            // level still fails because level is null.
            if (evaluate(item.condition, type, page, null)) {
                matching.add(item);
            }
        }
        return matching;
    }

    /**
     * The index of the item whose condition holds with the highest priority, the earlier one on a
     * tie; -1 when none holds.
     */
    public static int selectIndex(List<? extends StrategyItem> items, String type, String page, String level) {
        // List.indexOf finds the chosen item through equals and gives -1 when best returns null.
        return items.indexOf(best(items, type, page, level, null));
    }

    /**
     * The item of one ad type's strategy list for the page, as selectIndex picks it, with the
     * type clauses left open: the list's items were kept for their type when it was loaded.
     * Null when none holds.
     */
    public static StrategyItem selectByPage(List<StrategyItem> items, String page) {
        // Passing "type" as open strips the type clauses, since type itself is null and any such
        // clause left in would fail or pass on null alone.
        return best(items, null, page, null, "type");
    }

    private static StrategyItem best(List<? extends StrategyItem> items, String type, String page, String level, String open) {
        StrategyItem best = null;
        for (StrategyItem item : items) {
            // Strict greater-than keeps the first of equal priorities: priorities 2, 5, 5 pick the
            // second item.
            if (evaluate(without(item.condition, open), type, page, level) && (best == null || item.priority > best.priority)) {
                best = item;
            }
        }
        return best;
    }

    /**
     * The condition without its clauses on the named variable (none when null), which is left
     * open.
     */
    private static String without(String condition, String name) {
        if (condition == null || name == null) {
            return condition;
        }
        StringBuilder rest = new StringBuilder();
        // Each kept clause gets a trailing '&'; String.split later drops the empty piece after it,
        // and removing every clause leaves "", which holds.
        for (String clause : condition.split("&")) {
            // The name is the text before "=" or "!="; a clause with neither is compared whole, so
            // "false" is kept and still fails.
            if (!clause.split("!?=")[0].trim().equalsIgnoreCase(name)) {
                rest.append(clause).append('&');
            }
        }
        return rest.toString();
    }

    /**
     * The grammar's core: whether every clause of the condition holds for these variables.
     */
    static boolean holds(String condition, Map<String, String> variables) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        // A doubled "&&" yields an empty clause, which has no '=' and so makes the whole condition
        // fail.
        for (String clause : condition.split("&")) {
            int eq = clause.indexOf('=');
            if (eq < 0) {
                return false;
            }
            // An '=' preceded by '!' marks a negated clause; eq > 0 guards against charAt(-1) for
            // a clause that starts with '='.
            boolean negated = eq > 0 && clause.charAt(eq - 1) == '!';
            String name = clause.substring(0, negated ? eq - 1 : eq).trim().toLowerCase(Locale.ROOT);
            String value = variables.get(name);
            boolean listed = false;
            for (String v : clause.substring(eq + 1).split(",")) {
                listed |= value != null && v.trim().equalsIgnoreCase(value);
            }
            // The clause fails when the match disagrees with its sign. For "lang!=fr" with lang
            // "en", listed is false and negated is true, so the clause holds.
            if (listed == negated) {
                return false;
            }
        }
        return true;
    }
}
