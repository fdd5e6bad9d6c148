/*
 * Reads and writes the taskTb table: setRewarded inserts or updates a row, isRewarded reads its
 * flag, and getTasks maps the stored ids back to live tasks through TaskDataStore. Each call opens
 * its own TaskDbHelper and closes it in finally. Any exception is printed and swallowed, so
 * callers get a default result rather than an error.
 */
package app.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, per task id, whether the reward of an app-verified task was paid, in TaskDbHelper's table
 * taskTb (taskId, targetId, rewards).
 */
public class TaskProviderManager {

    private static TaskProviderManager instance;

    private TaskProviderManager() {
    }

    public static TaskProviderManager getInstance() {
        if (instance == null) {
            instance = new TaskProviderManager();
        }
        return instance;
    }

    /**
     * Updates the task's row, or adds one (with the task's target id when the task is known).
     */
    public void setRewarded(Context context, String taskId, boolean rewarded) {
        TaskDbHelper helper = new TaskDbHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The boolean is stored as 1 or 0, which isRewarded reads back with getInt.
            values.put("rewards", rewarded);
            // update returns the number of rows changed, and 0 means the task has no row yet, so
            // one is inserted; the target id is written only on insert and is never refreshed by
            // later updates.
            if (db.update("taskTb", values, "taskId=?", new String[]{taskId}) == 0) {
                values.put("taskId", taskId);
                Task task = TaskDataStore.getInstance().getTaskById(taskId);
                if (task != null && task.getTaskContentBean() != null) {
                    values.put("targetId", task.getTaskContentBean().getTarget_id());
                }
                db.insert("taskTb", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * @return true when the task's row says its reward was paid; false without a row.
     */
    public boolean isRewarded(Context context, String taskId) {
        boolean rewarded = false;
        TaskDbHelper helper = new TaskDbHelper(context);
        try (Cursor cursor = helper.getReadableDatabase().query("taskTb", new String[]{"rewards"},
                "taskId=?", new String[]{taskId}, null, null, null)) {
            // moveToFirst is false when no row matches, giving false; when several rows match,
            // only the first is read.
            rewarded = cursor.moveToFirst() && cursor.getInt(0) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return rewarded;
    }

    /**
     * The current tasks that have a row in the table; rows of tasks no longer current are left out.
     */
    public List<Task> getTasks(Context context) {
        List<Task> tasks = new ArrayList<>();
        TaskDbHelper helper = new TaskDbHelper(context);
        try (Cursor cursor = helper.getReadableDatabase().query("taskTb", new String[]{"taskId"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Task task = TaskDataStore.getInstance().getTaskById(cursor.getString(0));
                if (task != null) {
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        // Returned after the catch, so an exception partway through the loop still yields the
        // tasks added so far.
        return tasks;
    }
}
