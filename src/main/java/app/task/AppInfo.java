/*
 * Static fields the game may overwrite; countryCode is taken from the device locale once, when the
 * class loads.
 */
package app.task;

import java.util.Locale;

/**
 * Facts about the host app that the game may set: the icon name that selects the header's
 * background image variant, the country used for ad prices and conditions, and whether
 * self-served (custom) ads may be picked.
 */
public class AppInfo {

    public static String iconName;
    public static String countryCode = Locale.getDefault().getCountry();
    public static boolean customAdEnabled = true;
}
