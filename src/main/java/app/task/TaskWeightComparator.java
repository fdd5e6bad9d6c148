/*
 * Orders tasks by weight, highest first, by comparing the second task's weight to the first's.
 * Both arguments are cast to Task.
 */
package app.task;

import java.util.Comparator;

/**
 * Task权重比较器
 */
final class TaskWeightComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        return compareByWeight((Task) o1, (Task) o2);
    }

    /**
     * 权重比较，权重高的排在前面
     *
     * @param task1 任务1
     * @param task2 任务2
     */
    public int compareByWeight(Task task1, Task task2) {
        return task2.getWeight().compareTo(task1.getWeight());
    }

}
