/*
 * Starts a share of a task's copy text and images, then checks whether the target app came to the
 * front and marks the task done. share chooses between a direct intent to a fixed component and a
 * system chooser. The chooser path falls back to shareWithFileUri if the media-store insert or the
 * launch throws. Every launch that does not throw ends in startShareCheck, which either completes
 * the task at once or starts a TaskShareRetry thread. That thread, completeShare and
 * stopShareCheck coordinate only through the static shareThread and shareRetryCount.
 */
package app.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dorvalia.one.task.service.TaskCheckService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskShare {

    public static int maxShareChecks = 10;

    String tag = "TaskShare";

    /**
     * The current check thread. startShareCheck sets it; completeShare clears it, and so does
     * TaskShareRetry when it gives up.
     */
    static Thread shareThread = null;

    /**
     * Number of 5-second waits done by the current check. It is static so that stopShareCheck can
     * end a running check.
     */
    static int shareRetryCount = 0;

    /**
     * Limit on waits: 12 waits of 5 seconds give about 60 seconds of polling.
     */
    static int maxShareRetries = 12;

    /**
     * 分享任务
     */
    public void share(Activity curAct,
                      Task task) {
        try {
            // If the task has no current branch or no content, a call throws near here and share
            // only logs the error.
            TaskBranch branch = task.getCurTaskBranch();
            TaskContent content = task.getTaskContentBean();
            String shareContent = branch.getDetail_copy();

            String shareFeature = content.getTarget_feature();

            String shareTarget = content.getTarget_pkgname();
            // An uninstalled target becomes null, so the chooser intent is not bound to any
            // package.
            if (!AppUtils.isAppInstalled(curAct, shareTarget)) {
                shareTarget = null;
            }

            List<String> localImgs = AppUtils.splitToList(branch.getDetail_describe_img());
            String shareImage = "";
            if (localImgs != null && localImgs.size() > 0) {
                shareImage = localImgs.get(0);
            }
            // The first image path goes through getShareImgPath. An empty string means no image is
            // attached.
            shareImage = task.getShareImgPath(shareImage);

            TaskLog.debug(tag + " share imgPath:" + shareImage + " share target pkgName：" + shareTarget);

            // The direct path needs this feature string and an installed target. It sends every
            // listed image, each resolved through getShareImgPath with empty results skipped; the
            // chooser path sends only the first image.
            if ("wechat".equals(shareFeature) && AppUtils.isAppInstalled(curAct, shareTarget)) {
                // Stays null when there are no images, so the direct intent then carries only
                // text.
                List<File> fileList = null;
                if (localImgs != null && localImgs.size() > 0) {
                    fileList = new ArrayList<>();
                    for (String path : localImgs) {
                        path = task.getShareImgPath(path);
                        if (!TextUtils.isEmpty(path)) {
                            fileList.add(new File(path));
                        }
                    }
                }

                shareToWechat(curAct, task, shareTarget, shareContent, fileList);
            } else {
                shareByChooser(curAct, task, shareContent, shareTarget, shareImage);
            }

        } catch (Exception e) {
            TaskLog.error(tag + " share err:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_SEND carrying the text when there is any, plus the image as a media-store
     * URI when the file exists. The image type is set after the text type, so it replaces
     * text/plain.
     */
    private void shareByChooser(Activity curAct, Task task, String shareContent, String shareTarget,
                                String shareImage) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareContent)) {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        }
        try {
            if (!TextUtils.isEmpty(shareImage)) {
                File file = new File(shareImage);
                if (file.exists()) {
                    // Inserting the image into the media store yields a content URI. Any exception
                    // here falls back to shareWithFileUri, which shares the file's own content URI
                    // and skips the media store.
                    String url = MediaStore.Images.Media.insertImage(curAct.getContentResolver(),
                            shareImage, file.getName(), "");
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
                }
            }
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(shareTarget)) {
                shareIntent.setPackage(shareTarget);
            }
            curAct.startActivity(Intent.createChooser(shareIntent, "分享到"));

            // The check starts right after the chooser opens, before any target has been picked.
            startShareCheck(curAct, task, shareTarget);


        } catch (Exception e) {
            e.printStackTrace();
            // Retries without the media store. An error there is only logged, with no further
            // fallback.
            shareWithFileUri(curAct, task, shareContent, shareTarget, shareImage);
            TaskLog.error(tag + " share task is error: " + e.getMessage());
        }
    }

    /**
     * Names the component and the package, so no chooser appears. Images go as content URIs under
     * ACTION_SEND_MULTIPLE with read permission granted, and the text goes in the "Kdescription"
     * extra. Without images the intent has no action or type set.
     */
    private void shareToWechat(Activity curAct,
                               Task task,
                               String shareTarget,
                               String shareContent,
                               List<File> files) {
        try {
            Intent shareIntent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            shareIntent.setComponent(comp);
            shareIntent.setPackage("com.tencent.mm");
            if (files != null && files.size() > 0) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");

                ArrayList<Uri> fileArrayList = new ArrayList<>();
                for (File f : files) {
                    fileArrayList.add(shareUri(curAct, f));
                }
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        fileArrayList);
            }

            if (!TextUtils.isEmpty(shareContent)) {
                shareIntent.putExtra("Kdescription", shareContent);
            }
            curAct.startActivity(shareIntent);

            startShareCheck(curAct, task, shareTarget);

        } catch (Exception e) {
            TaskLog.error(tag + " share task is error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The image's content URI, through the app's FileProvider: Android 7 and later refuse to hand
     * a file URI to another app.
     */
    private static Uri shareUri(Activity curAct, File file) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // provider with that authority is declared, and share's catch handles it.
        return FileProvider.getUriForFile(curAct, curAct.getPackageName() + ".fileprovider", file);
    }

    /**
     * 使用内容Uri分享，不写入媒体库
     */
    private void shareWithFileUri(Activity curAct, Task task, String shareContent, String shareTarget,
                                  String shareImage) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareContent)) {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        }
        try {
            if (!TextUtils.isEmpty(shareImage)) {
                File file = new File(shareImage);
                if (file.exists()) {
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri(curAct, file));
                    // Read permission lets the receiving app open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (!TextUtils.isEmpty(shareTarget)) {
                shareIntent.setPackage(shareTarget);
            }

            curAct.startActivity(Intent.createChooser(shareIntent, "分享到"));

            startShareCheck(curAct, task, shareTarget);

        } catch (Exception e) {
            e.printStackTrace();
            TaskLog.error(tag + " share task is error: " + e.getMessage());
        }
    }

    /**
     * Above API 23 the task is completed at once with no polling. On API 23 and below, an
     * uninstalled target also completes at once. Only an installed target on API 23 or lower
     * starts a TaskShareRetry thread.
     */
    public void startShareCheck(Activity activity, Task task, String targetPackage) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                TaskLog.debug(tag + " share version > 23");
                AppUtils.markTaskComplete(task);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !AppUtils.isAppInstalled(activity, targetPackage)) {
                TaskLog.debug(tag + " share version >= 21");
                //未安装目标APP
                AppUtils.markTaskComplete(task);
            } else if (!AppUtils.isAppInstalled(activity, targetPackage)) {
                TaskLog.debug(tag + " share version < 21, not install target app");
                //未安装目标APP
                AppUtils.markTaskComplete(task);
            } else {
                // Resets the shared count so that the new check gets the full number of waits.
                if (shareThread != null) {
                    shareThread = null;
                    shareRetryCount = 0;
                }
                shareThread = new Thread(new TaskShareRetry(this, activity, targetPackage, task));
                shareThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the share: clears the branch's experience time, stamps the start time, saves the
     * task, queues it with TaskCheckService and reports the target as opened. It then resets the
     * static check state so that a new check can start.
     */
    public static void completeShare(Activity activity, Task task) {
        try {
            TaskBranch branch = task.getCurTaskBranch();

            branch.setExprienceTime(0L);
            // Whole seconds: 12,345 ms gives 12.
            task.setTaskStartTime((System.currentTimeMillis() / 1000));
            TaskDataManager.updateTaskState(task);
            TaskCheckService.addCheckTask(activity, task);
            TaskStatistics.reportOpenTarget(task);
            shareThread = null;
            shareRetryCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the check thread for 5 seconds between polls; an interrupt is printed and ends the
     * wait early.
     */
    final void sleepBeforeRetry() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止分享检测，检测线程下次运行时结束
     */
    public static void stopShareCheck() {
        if (shareThread != null) {
            try {
                TaskLog.debug("task stop check share task thread");

                // maxShareRetries + 1 (13) fails every test in TaskShareRetry.run that would lead
                // to another poll. A thread that is asleep raises the count to 14 on waking, then
                // resets the state and stops.
                shareRetryCount = maxShareRetries + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
