/*
 * Plain mutable record; weight is boxed and the comparators unbox it, so a null weight throws
 * during sorting.
 */
package app.task;

/**
 * A network picked (or offered as a candidate) for an ad type and page, with its weight.
 */
public class AdSelection {

    public String name;
    public String type;
    public String page;
    public String layerName;
    public Integer weight;
}
