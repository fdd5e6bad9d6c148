/*
 * Plain data base class, extended by LayerStrategy, its Layer and LevelStrategyItem.
 */
package app.task;

/**
 * One entry of an ad strategy list: the condition it needs (see ConditionEvaluator), its
 * priority among the entries that match (the highest wins) and its "name:weight" pairs.
 */
public class StrategyItem {

    public String condition;
    public int priority;
    public String weight;
}
