/*
 * Values are parsed as ints on each compare, so entries "a"→"3" and "b"→"7" sort b before a, and a
 * non-numeric value throws NumberFormatException during the sort.
 */
package app.task;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders "layerName:weight" entries, the highest weight first.
 */
final class AdEntryOrder implements Comparator<Map.Entry<String, String>> {

    AdEntryOrder(AdStrategy strategy) {
    }

    @Override
    public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
        return Integer.compare(Integer.parseInt(b.getValue()), Integer.parseInt(a.getValue()));
    }
}
