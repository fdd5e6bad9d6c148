/*
 * Turns URL endings into cache file names with one query cut and one regex pass.
 */
package app.task;

/**
 * Turns the last part of an image URL into the name its file has in the image cache.
 */
public class FileNameUtil {

    /**
     * Drops a query ("pic.png?v=2" gives "pic.png") and replaces every character other than
     * letters, digits, '.', '_' and '-' with '_'.
     */
    public static String toFileName(String name) {
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // Here \w means ASCII letters, digits and '_', so "a b€.png" gives "a_b_.png", and names
        // that differ only in replaced characters give the same file name.
        return name.replaceAll("[^\\w.-]", "_");
    }
}
