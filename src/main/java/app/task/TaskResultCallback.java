/*
 * Single-method callback that receives a boolean result.
 */
package app.task;

public interface TaskResultCallback {
    void onResult(boolean result);
}
