/*
 * Keeps the HTML templates used by task pages as unpacked zip archives under
 * Constants.templateDir. The check methods decide what to fetch: downloadBranchTemplates and
 * downloadBranchTemplate handle each branch's own template, and checkTemplateUpdate compares the
 * list template version from the server config with the one stored in AdFixedConfigStore.
 * Downloads go to TaskDownManager, and results arrive through the TaskRequestCallback methods,
 * where the zip is saved, unpacked and removed before any state is recorded. The store keys form a
 * two-step record: new* is written before a download starts and is copied to old* only after that
 * download unpacks.
 */
package app.task;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 1.检测更新
 * 2.下载
 * 3.更新
 */

public class TaskTemplateManager implements TaskRequestCallback{
    private String tag = "TaskTemplateManager";
    private static TaskTemplateManager instance = new TaskTemplateManager();

    public static TaskTemplateManager getInstance(){
        return instance;
    }

    /**
     * A template counts as present when a file or directory with that name sits directly in the
     * template directory; nothing checks what it contains.
     */
    public boolean isTemplateExists(String templateName) {
        boolean exists = false;
        try {
            String templatePath = Constants.templateDir + File.separator + templateName;
            File file = new File(templatePath);
            if (file.exists()) {
                exists = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            TaskLog.error(tag + " existTemplate is error:"+e.getMessage());
        }
        return exists;
    }

    /**
     * Strips the archive suffix from the branch's template value, so "detail_a.zip" becomes
     * "detail_a". A value without ".zip", or an empty one, gives "", which callers read as "this
     * branch has no template".
     */
    public String getTemplateName(TaskBranch taskBranch) {
        String templateName = "";
        try {
            String taskPageTemplateUrl = taskBranch.getDetail_templet();
            if(!TextUtils.isEmpty(taskPageTemplateUrl)){
                if(taskPageTemplateUrl.contains(".zip")) {
                    String[] parts = taskPageTemplateUrl.split(".zip");
                    if (parts != null && parts.length > 0) {
                        templateName = parts[0];
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return templateName;
    }

    public String getNameFromUrl(String url){
        String templateName = "";
        try {
            if (!TextUtils.isEmpty(url)) {
                String lastSegment = url.substring(url.lastIndexOf("/"));
                templateName = lastSegment.substring(1, lastSegment.lastIndexOf("."));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return templateName;
    }

    /**
     * 下载模板
     */
    public List<Task> downloadBranchTemplates(List<Task> tasks) {
        try {
            if (tasks != null && tasks.size() > 0) {
                TaskLog.info(tag + " downBranchTemplate");
                // Each branch with a named template that is not on disk starts a download. A task
                // moves from INACTIVITY to ACTIVITY here only when none of its branches needed
                // one; otherwise its state is not changed here.
                for (Task task : tasks) {
                    boolean isDownloading = false;
                    TaskContent taskBean = task.getTaskContentBean();
                    List<TaskBranch> branchList = taskBean.getTaskBranchBeans();
                    if (branchList != null && branchList.size() > 0) {
                        for (TaskBranch taskBranch : branchList) {
                            String templateName = getTemplateName(taskBranch);
                            if (!TextUtils.isEmpty(templateName)) {
                                if (!isTemplateExists(templateName)) {
                                    isDownloading = true;
                                    downloadBranchTemplate(task, taskBranch);
                                }
                            }
                        }
                    }
                    if (!isDownloading && Task.TaskState.INACTIVITY.equals(task.getTaskState())) {
                        task.setTaskState(Task.TaskState.ACTIVITY);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The same list is returned, with the task states changed in place.
        return tasks;
    }


    /**
     * Handles one branch in three cases. No template name means there is nothing to fetch, so the
     * branch is marked downloaded. A missing template starts a download. A template already on
     * disk is marked downloaded. Marking is skipped when the branch flag is already set, which
     * avoids writing the task again.
     */
    public void downloadBranchTemplate(Task task, TaskBranch taskBranch) {
        try {
            boolean isDown = taskBranch.isDownTemplate();
            String templateName = getTemplateName(taskBranch);
            if (TextUtils.isEmpty(templateName)) {
                if (!isDown) {
                    TaskLog.info(tag + " template is null,update task branch template state is true, taskId:" + task.getId());
                    markBranchDownloaded(task, taskBranch);
                }
            } else {
                if (!isTemplateExists(templateName)) {
                    TaskLog.info(tag + " start to down task branch template:" + templateName + ", taskId:" + task.getId());
                    TaskDownManager.getInstance().downTemplate(task, taskBranch);
                } else {
                    if (!isDown) {
                        TaskLog.info(tag + " " + templateName + " is exist,update task branch template download state is true, taskId:" + task.getId());
                        markBranchDownloaded(task, taskBranch);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getTemplateUrl(TaskBranch taskBranch){
        String templateUrl = "";
        try {
            templateUrl = "http://" + Constants.host + "/res"+File.separator+"task" + File.separator + taskBranch.getDetail_templet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TaskLog.info(tag + " template url:" + templateUrl);
        return templateUrl;
    }

    /**
     * 将同一索引的分支标记为模板已下载，并更新任务
     */
    public void markBranchDownloaded(Task task, TaskBranch taskBranch) {
        // Branches are matched by index, not by identity. Only the first branch with that index is
        // flagged, and only then is the task written to TaskDataManager. A null index throws and is
        // swallowed.
        try {
            TaskContent taskBean = task.getTaskContentBean();
            TaskBranch.IndexType indexType = taskBranch.getIndex();
            List<TaskBranch> taskBranches = taskBean.getTaskBranchBeans();
            for (TaskBranch tb : taskBranches) {
                if (indexType.equals(tb.getIndex())) {
                    tb.setDownTemplate(true);
                    TaskDataManager.updateTaskState(task);
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 检测并且更新模板的条件：
     *  1.比较本地保存的版本与服务器返回的版本不一致时：
     *      保存新的模板名和版本，并下载新模板
     *  2.比较本地保存的版本与服务器返回的版本一致时：
     *      同时比较oldKey中保存的模板目录中模板是否存在，不存在进行下载
     */
    public boolean checkTemplateUpdate(JSONObject jsonObject){
        boolean isUpdate = false;
        try {
            // A reply without "cfg" or "adtype_ctrl" makes the next lookup throw. The catch then
            // returns false, with nothing saved or downloaded.
            JSONObject cfg = jsonObject.optJSONObject("cfg");
            JSONObject adTypeCtrl = cfg.optJSONObject("adtype_ctrl");
            //服务器返回的模板版本
            String newTemplateUrl = adTypeCtrl.optString("task_page_template_url");
            String newTemplateName = getNameFromUrl(newTemplateUrl);
            String newTemplateVersion = adTypeCtrl.optString("task_page_template_version");
            //旧模板name和version
            String oldTemplateName = AdFixedConfigStore.instance.getString("oldTemplateName");
            String oldTemplateVersion = AdFixedConfigStore.instance.getString("oldTemplateVersion");

            TaskLog.info(tag+" newTemplateVersion:"+newTemplateVersion+"  oldTemplateVersion:"+oldTemplateVersion + "  newTemplateName:"+newTemplateName+"  oldTemplateTName:"+ oldTemplateName);

            boolean hasNewExists = isTemplateExists(newTemplateName);

            if(!TextUtils.isEmpty(newTemplateVersion)){
                newTemplateVersion = newTemplateVersion.trim();
            }
            // Both version-mismatch branches take the same two steps, so any difference between
            // the server version and old* starts a download of the new template, whether or not it
            // is already on disk. Example: with server "3" and stored old "2", new* becomes ("3",
            // name) and the zip is fetched. Only after it unpacks does onTaskResponse copy new* to
            // old*, so the next check finds "3" equal to "3".
            if(hasNewExists && !(newTemplateVersion.equals(oldTemplateVersion))){
                //更新模板
                TaskLog.info(tag+" update template by version is difference");
                saveTemplateInfo(newTemplateVersion, newTemplateName);
                downloadDefaultTemplate(newTemplateName);
                isUpdate = true;
                return isUpdate;
            }
            if(!newTemplateVersion.equals(oldTemplateVersion)){
                //保存当前版本号和模板名
                TaskLog.info(tag+" "+ newTemplateName+ " is not exist, and template version is difference, start to down");
                saveTemplateInfo(newTemplateVersion,newTemplateName);
                downloadDefaultTemplate(newTemplateName);
                isUpdate = true;
                return isUpdate;
            }
            boolean hasOldExists = isTemplateExists(oldTemplateName);
            if(newTemplateVersion.equals(oldTemplateVersion) && !hasOldExists){
                //保存模板名，重新回退下载旧模板
                TaskLog.info(tag+" "+oldTemplateName + " is not exist, and template version is same, start to down old template");
                saveTemplateInfo(oldTemplateVersion,oldTemplateName);
                downloadDefaultTemplate(oldTemplateName);
                isUpdate = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // True whenever one of the three branches started a download.
        return isUpdate;
    }

    public String getTemplateDir(){
        return Constants.templateDir;
    }


    /**
     * Writes the downloaded bytes to a file named by the branch's template value inside the
     * template directory, creating the directory first. A name that resolves outside the
     * directory, such as "../x.zip", is refused before any write. Any failure returns null, which
     * unzipTemplate turns into false.
     */
    public File saveZipTemplate(DownloadResult result, TaskBranch taskBranch) {
        FileOutputStream fos = null;
        File templateFile = null;
        try{
            String templateDir = getTemplateDir();
            File dir = new File(templateDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String detail_templet = taskBranch.getDetail_templet();
            templateFile = new File(dir, detail_templet);
            if (!isInsideDir(dir, templateFile)) {
                TaskLog.error(tag + " saveZipTemplate is error: invalid template name " + detail_templet);
                return null;
            }
            fos = new FileOutputStream(templateFile);
            fos.write(result.data);
            fos.flush();
            TaskLog.info(tag + " save template success");
        } catch (Exception e) {
            e.printStackTrace();
            TaskLog.error(tag + " saveZipTemplate is error:"+e.getMessage());
            return null;
        }finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return templateFile;
    }

    /**
     * 保存模板的名称和版本
     * newTemplateName
     * newTemplateVersion
     */
    public void saveTemplateInfo(String templateVersion,String templateName){
        // The arguments come version first, then name, and callers must keep that order.
        try {
            AdFixedConfigStore.instance.putValue("newTemplateName",templateName);
            AdFixedConfigStore.instance.putValue("newTemplateVersion",templateVersion);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新旧的模板信息
     * oldTemplateName
     * oldTemplateVersion
     */
    public void saveOldTemplateInfo(){
        // onTaskResponse calls this only when the unzip succeeded. That is what lets
        // checkTemplateUpdate treat old* as the installed version.
        try{
            String templateName = AdFixedConfigStore.instance.getString("newTemplateName");
            String templateVersion = AdFixedConfigStore.instance.getString("newTemplateVersion");
            AdFixedConfigStore.instance.putValue("oldTemplateName",templateName);
            AdFixedConfigStore.instance.putValue("oldTemplateVersion",templateVersion);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Removes the template folder of the given name. onTaskResponse calls it with the old* name
     * once a new list template zip is saved, before that zip is unpacked.
     */
    public void deleteOldTemplate(String defaultTemplateName){
        try {
            if (!TextUtils.isEmpty(defaultTemplateName)) {
                String templateDir = getTemplateDir();
                String templatePath = templateDir + File.separator + defaultTemplateName;
                AppUtils.deleteFile(templatePath);
                TaskLog.info(tag+" delete old default template success:"+defaultTemplateName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 删除压缩包
     */
    public void deleteZipTemplate(TaskBranch taskBranch) {
        try {
            String detail_templet = taskBranch.getDetail_templet();
            String templateDir = getTemplateDir();
            String templatePath = templateDir + File.separator + detail_templet;
            File templateFile = new File(templatePath);
            // Uses the same containment check as saveZipTemplate, so this delete can only touch a
            // file inside the template directory.
            if (!isInsideDir(new File(templateDir), templateFile)) {
                TaskLog.error(tag + " deleteZipTemplate is error: invalid template name " + detail_templet);
                return;
            }
            if (templateFile.exists()) {
                templateFile.delete();
            }
            TaskLog.info(tag + " delete zipTemplate success");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Extracts every entry of the zip into the template directory, overwriting files that already
     * exist. Entries whose type AppUtils reports as "p" are written with a ".htm" extension. The
     * result is true only when a non-null zip was read to its end without an exception. An entry
     * whose file cannot be created is skipped without failing the whole extraction.
     */
    public boolean unzipTemplate(File zipTemplate) {
        boolean isUnZip = false;
        ZipInputStream zis = null;
        try {
            if (zipTemplate != null) {
                String unZipDir = getTemplateDir() + File.separator;
                // The canonical directory path gets a trailing separator so that the prefix test
                // below does not accept a sibling such as "templates2" for "templates".
                String unZipDirPath = new File(unZipDir).getCanonicalPath() + File.separator;
                zis = new ZipInputStream(new FileInputStream(zipTemplate));
                ZipEntry zipEntry = null;
                while ((zipEntry = zis.getNextEntry()) != null) {
                    String entryName = zipEntry.getName();
                    String fileType = AppUtils.getFileType(entryName);
                    if ("p".equals(fileType)) {
                        entryName = AppUtils.getFileNameWithoutExt(entryName) + ".htm";
                    }
                    File unZipFile = new File(unZipDir + entryName);
                    // skip entries that would land outside the template directory
                    if (!unZipFile.getCanonicalPath().startsWith(unZipDirPath)) {
                        continue;
                    }
                    // Parents are created first because an entry for a file can come before its
                    // directory's entry, or without one.
                    File parentDir = unZipFile.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    if (zipEntry.isDirectory()) {
                        if (!unZipFile.exists()) {
                            unZipFile.mkdirs();
                        }
                    } else {
                        if (!unZipFile.exists()) {
                            try {
                                unZipFile.createNewFile();
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        try (FileOutputStream fos = new FileOutputStream(unZipFile)) {
                            byte[] bytes = new byte[1024];
                            int length = 0;
                            // read returns -1 at the end of the current entry, which ends the copy
                            // for this entry before getNextEntry moves on to the next.
                            while ((length = zis.read(bytes)) > 0) {
                                fos.write(bytes, 0, length);
                            }
                            fos.flush();
                        }
                    }
                }
                zis.close();
                isUnZip = true;
            }
            TaskLog.info(tag + " unZip template success");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isUnZip;
    }


    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the test. The added
     * trailing separator keeps "/t/templates2/a" from matching "/t/templates".
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Builds a one-branch task that exists only to carry the download. isDefaultTask marks it for
     * onTaskResponse, and its INDEX1 branch names "<name>.zip", so the saved file, the unpacked
     * folder and the later deleteOldTemplate call all use the same name.
     */
    private void downloadDefaultTemplate(String defaultTemplateName) {
        try {
            Task task = new Task();
            task.setDefaultTask(true);//这条任务只是用来下载模板
            task.setId("1000000");
            TaskBranch taskBranch = new TaskBranch();
            taskBranch.setDetail_templet(defaultTemplateName + ".zip");
            taskBranch.setIndex(TaskBranch.IndexType.INDEX1);
            List<TaskBranch> taskBranches = new ArrayList<>();
            taskBranches.add(taskBranch);
            TaskContent taskBean = new TaskContent();
            taskBean.setTaskBranchBeans(taskBranches);
            task.setTaskContentBean(taskBean);
            List<Task> tasks = new ArrayList<>();
            tasks.add(task);
            TaskDownManager.getInstance().downTemplate(task, taskBranch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A downloaded zip is saved, unzipped and deleted. A branch template then marks its branch
     * downloaded. The list template (the default task of downloadDefaultTemplate) first removes
     * the old one, then its name and version become the old* pair; the task data, which
     * restoreLastAppData left waiting for it, is built after it either way.
     */
    @Override
    public void onTaskResponse(DownloadResult downloadResult, Task taskBean, TaskBranch taskBranch) {
        File zipTemplate = saveZipTemplate(downloadResult, taskBranch);
        // Deleting before unzipping means that when the old and new names match, the folder is
        // cleared and then refilled. If the unzip then fails, old* is not updated, so the next
        // checkTemplateUpdate still sees a version difference and fetches the template again.
        if (zipTemplate != null && taskBean.isDefaultTask()) {
            deleteOldTemplate(AdFixedConfigStore.instance.getString("oldTemplateName"));
        }
        boolean isUnZip = unzipTemplate(zipTemplate);
        // The zip file is deleted whether or not unpacking succeeded.
        deleteZipTemplate(taskBranch);
        if (taskBean.isDefaultTask()) {
            if (isUnZip) {
                saveOldTemplateInfo();
            }
            TaskDataManager.initTaskData();
        } else if (isUnZip) {
            markBranchDownloaded(taskBean, taskBranch);
        }
    }

    /**
     * The branch stays not downloaded, so the next task data run asks for it again.
     */
    @Override
    public void onTaskRequestFailed(DownloadRequest downloadRequest, IOException e, Task taskBean, TaskBranch taskBranch) {
        TaskLog.error(tag + " download template failed:" + downloadRequest.url);
        // A failed list template download still starts building task data, the same outcome as a
        // failed unzip in onTaskResponse.
        if (taskBean.isDefaultTask()) {
            TaskDataManager.initTaskData();
        }
    }
}
