/*
 * Runnable that TaskOfferManager.scheduleRefresh posts with an 8-second delay; when run, it closes
 * the task dialog and logs any exception.
 */
package app.task;

/**
 * 延时调用任务管理器
 */
class RefreshTaskRunnable implements Runnable {

    final TaskOfferManager manager;

    RefreshTaskRunnable(TaskOfferManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            TaskManager.getInstance().closeDialog();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
