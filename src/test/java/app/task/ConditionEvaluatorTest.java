/*
 * Checks ConditionEvaluator. evaluate reads the country from AppInfo, and matches also supplies
 * the ad type and page. Clauses joined by & must all hold: = means the value is in a comma list,
 * ignoring case, and != means it is not.
 */
package app.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ConditionEvaluatorTest {

    private final String countryCode = AppInfo.countryCode;

    @After
    public void restoreCountry() {
        AppInfo.countryCode = countryCode;
    }

    @Test
    public void emptyConditionHoldsAndClauseWithoutEqualsNever() {
        assertTrue(ConditionEvaluator.evaluate(null, null, null, null));
        assertTrue(ConditionEvaluator.matches(" ", null, null));
        // The test name says AdConfig.showCondition is a clause without an equals sign, which
        // never matches.
        assertFalse(ConditionEvaluator.matches(AppConfig.showCondition, null, null));
    }

    @Test
    public void clausesMatchListsIgnoringCaseAndAllMustHold() {
        AppInfo.countryCode = "US";
        // The list "de, us" is split on commas with spaces dropped, and us matches US regardless
        // of case.
        assertTrue(ConditionEvaluator.evaluate("country=de, us", null, null, null));
        assertFalse(ConditionEvaluator.evaluate("country!=US", null, null, null));
        assertTrue(ConditionEvaluator.matches("country=us & type=native & page!=home", "native", "level_end"));
        assertFalse(ConditionEvaluator.matches("country=us & page=home", "native", "level_end"));
        // a variable without a value is in no list
        assertFalse(ConditionEvaluator.evaluate("level=3", null, null, null));
        assertTrue(ConditionEvaluator.evaluate("level!=3", null, null, null));
    }
}
