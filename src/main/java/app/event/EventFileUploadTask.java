/*
 * Uploads one event file as a task and deletes the file once the post succeeds. execute reads the
 * file only if it exists, is a regular file and its name contains "upload". It counts the
 * newline-separated lines and passes the bytes, line count and requester to ThreadPools.postEvents
 * under the task id. A nonzero result code is logged as an error and the file is kept. Tasks
 * compare equal and hash by their file alone.
 */
package app.event;

import android.text.TextUtils;

import app.config.FetchResult;
import app.magazine.MgzFileUtil;

import java.io.File;

public class EventFileUploadTask extends Task2 {
    private long taskId;
    private File file;
    private FetchResult requester;

    public EventFileUploadTask(long taskId, File file, FetchResult requester) {
        this.taskId = taskId;
        this.file = file;
        this.requester = requester;
    }

    @Override
    public Object execute() {
        String content = null;
        int lines = 0;
        // A missing file, a non-file or a name without "upload" leaves content null, so nothing is
        // posted.
        if ( file != null && file.exists() && file.isFile() && file.getName().contains("upload") ) {
            int state = ThreadPools.state;
            if ( !file.exists() ) {
                content = "";
            } else {
                content = MgzFileUtil.readFilePath(file.getPath());
            }
            // split drops trailing empty strings, so "a\nb\n" counts 2 lines.
            lines = content.split("\n").length;
        }

        if ( !TextUtils.isEmpty(content) && lines > 0 ) {
            ConfigResult result = ThreadPools.postEvents(taskId, content.getBytes(), lines, requester);

            if ( result.code != 0 ) {
                AppHost.logger.error("PostEventFileTask requestByPost error");
            } else {
                if ( file != null ) {
                    boolean deleteFile = MgzFileUtil.deleteFile(file.getPath());
                    AppHost.logger.info(taskId + " PostEventFileTask lines:" + lines + ", deleteFile:" + deleteFile);
                }
            }
        }

        return null;
    }

    @Override
    public String describe() {
        // Throws NullPointerException when file is null, before the "taskId-path" text is built.
        file.getClass();
        return taskId + "-" + file.getPath();
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if ( o instanceof EventFileUploadTask ) {
            // A task whose file is null equals only itself, which agrees with its hashCode of 0.
            if ( file != null ) {
                return file.equals(((EventFileUploadTask)o).file);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return file != null ? file.hashCode() : 0;
    }

}
