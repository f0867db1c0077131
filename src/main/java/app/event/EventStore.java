/*
 * Front for event storage: it owns one EventDatabase and the app's files directory, and forwards
 * event, app-id, tid and global-config operations to the database. Each database call catches
 * TrackException, reports it through ErrorReporter and returns a neutral value instead of
 * throwing. It also manages the on-disk event and temp directories: it turns pending event files
 * into upload tasks and deletes files for given app ids.
 */
package app.event;

import android.util.Log;

import app.config.ChannelUtils;
import app.config.SceneConfig;
import app.config.SceneItem;
import app.info.AppInfo;
import app.magazine.MgzFileUtil;
import app.monitor.ErrorReporter;
import app.monitor.TrackException;
import app.uid.ChangeListener;
import app.uid.EventCursor;
import app.uid.EventDatabase;
import app.uid.EventRecord;
import app.utils2.AppUtils;
import com.transsion.athena.data.AppIdData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventStore {
    private EventDatabase database;
    private String filesDirPath;

    public EventStore() {
        AppInfo.ensureInit();
        AppHost.init();
        // The database is opened under the fixed name athena.db on the application context, so
        // every EventStore instance works on the same file.
        this.database = new EventDatabase(AppUtils.getAppContext(),
                "athena.db");
        this.filesDirPath = AppUtils.getAppContext().getFilesDir().getPath();
    }

    /**
     * Returns -1 on failure, unlike the other counting methods here, which fall back to 0.
     */
    public int loadEvents(int listType, ChangeListener listener) {
        try {
            return database.load(EventDatabase.TableType.EVENTS, listType, listener);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return -1;
        }
    }

    public int deleteEvents(long lastRecordId, long batchId, String timeCondition) {
        try {
            return database.delete(EventDatabase.TableType.EVENTS, lastRecordId, batchId, timeCondition);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return 0;
        }
    }

    /**
     * Record types 1 and 2 are inserted with mode 1 and every other type with mode 0; a failure
     * returns 0.
     */
    public int insertEvent(EventRecord record) {
        int insertType = 0;
        if (record.getType() == 1 || record.getType() == 2) {
            insertType = 1;
        }
        try {
            return database.insert(EventDatabase.TableType.EVENTS, record, insertType);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return 0;
        }
    }

    public int loadEventList(ArrayList eventList, ChangeListener listener) {
        try {
            return database.loadList(EventDatabase.TableType.EVENTS, eventList, listener);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return 0;
        }
    }

    /**
     * Returns null on failure, so callers must check the cursor before reading it.
     */
    public EventCursor queryEvents(long lastId, long batchId, String selection, int first, int last) {
        try {
            return database.query(EventDatabase.TableType.EVENTS, lastId, batchId, selection, first, last);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return null;
        }
    }

    /**
     * The database is cleared outside the try, so an exception from it propagates and the
     * directories stay in place. Errors while deleting the directories are only logged.
     */
    public void clearStorage() {
        this.database.clear();
        try {
            MgzFileUtil.deleteDir(this.filesDirPath + File.separator + ChannelUtils.eventDirName);
            MgzFileUtil.deleteDir(this.filesDirPath + File.separator + ChannelUtils.tempDirName);
        } catch (Exception exception) {
            AppHost.logger.error(Log.getStackTraceString(exception));
        }
    }

    /**
     * Passes each pending event file for the request to the callback as an EventFileUploadTask
     * carrying that request's requester. It then deletes the whole temp directory, whether or not
     * any files were found.
     */
    public void uploadPendingFiles(long requestId, EventFileCallback callback) {
        String eventDirPath = this.filesDirPath + File.separator + ChannelUtils.eventDirName;
        File eventDir = new File(eventDirPath);
        if (eventDir.exists()) {
            List<File> fileList = ThreadPools.listFiles(eventDirPath, requestId);
            for (File file : fileList) {
                File eventFile = file;
                // Files not yet marked for upload get an upload suffix first
                if (!file.getName().contains("upload")) {
                    // Only f_ and r_ files are renamed. An unmarked file with another prefix, or
                    // one whose rename fails, is skipped and left on disk.
                    if (file.getName().startsWith("f_") || file.getName().startsWith("r_")) {
                        // The marker and timestamp are appended to the full path, so f_12-a
                        // becomes f_12-auploadT, where T is the current epoch milliseconds.
                        File targetFile = new File(file.getPath() + "upload" + System.currentTimeMillis());
                        if (file.renameTo(targetFile)) {
                            eventFile = targetFile;
                        } else {
                            eventFile = null;
                        }
                    } else {
                        eventFile = null;
                    }
                }
                // Files whose names already contain upload are sent under their existing name, so
                // a file renamed on an earlier pass is sent again without a second rename.
                if (eventFile != null) {
                    callback.onRecord(new EventFileUploadTask(requestId, eventFile, UploadManager.getInstance().getRequester(requestId)));
                }
            }
        }
        String tempDirPath = this.filesDirPath + File.separator + ChannelUtils.tempDirName;
        File tempDir = new File(tempDirPath);
        if (tempDir.exists()) {
            try {
                MgzFileUtil.deleteDir(tempDirPath);
            } catch (Exception exception) {
                AppHost.logger.error(Log.getStackTraceString(exception));
            }
        }
    }

    public void saveAppId(AppIdData appIdData) {
        try {
            database.saveAppId(EventDatabase.TableType.APPID_CONFIG, appIdData);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void saveTidConfig(SceneItem sceneItem) {
        try {
            database.saveTidConfig(EventDatabase.TableType.TID_CONFIG, sceneItem);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void saveGlobalConfig(SceneConfig sceneConfig, boolean updateTimes) {
        try {
            database.saveGlobalConfig(EventDatabase.TableType.APPID_CONFIG, sceneConfig, updateTimes);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void registerListener(ChangeListener listener) {
        try {
            database.registerListener(listener);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void updateEventState(String eventId, long sceneId) {
        try {
            database.updateEventState(EventDatabase.TableType.EVENTS, eventId, sceneId);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void deleteAppIds(List appIds) {
        try {
            database.deleteAppIds(EventDatabase.TableType.APPID_CONFIG, appIds);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void updateAppIds(List updateList, int configType) {
        try {
            database.updateAppIds(EventDatabase.TableType.APPID_CONFIG, updateList, configType);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void queryEventsForUpload(List appIds, long lastId, String selection, ChangeListener listener) {
        try {
            database.queryForUpload(EventDatabase.TableType.EVENTS, appIds, lastId, selection, listener);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    public void markEventsUploaded(List appIds, String selection) {
        try {
            database.markUploaded(EventDatabase.TableType.EVENTS, appIds, selection);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    /**
     * With deleteAll set, this deletes event files for the given app ids and every event file
     * without an f_ or r_ prefix, and removes the temp directory. The database cleanup below runs
     * in both cases.
     */
    public void cleanupEvents(List appIds, boolean deleteAll, ChangeListener listener) {
        if (deleteAll) {
            String eventDirPath = this.filesDirPath + File.separator + ChannelUtils.eventDirName;
            File eventDir = new File(eventDirPath);
            if (eventDir.exists()) {
                List<File> fileList = ThreadPools.listFiles(eventDirPath);
                for (File file : fileList) {
                    String fileName = file.getName();
                    // For r_1234-xyz the parsed id is 1234. A name without '-' or with a
                    // non-numeric id makes substring or parseLong throw, and that exception is not
                    // caught here.
                    if (fileName.startsWith("f_") || fileName.startsWith("r_")) {
                        // The id sits between the two-character prefix and the first '-'
                        long appId = Long.parseLong(fileName.substring(2, fileName.indexOf('-')));
                        // The id is boxed as a Long, so it matches only when the list holds Long
                        // values; an Integer 1234 would not match.
                        if (appIds.contains(appId)) {
                            boolean deleted = MgzFileUtil.deleteFile(file.getPath());
                            AppHost.logger.debug("cleanupEvents deleteFile " + fileName + " " + deleted);
                        }
                    } else {
                        // Names without an app id prefix are deleted regardless of the app id
                        // list.
                        boolean deleted = MgzFileUtil.deleteFile(file.getPath());
                        AppHost.logger.debug("cleanupEvents deleteFile " + fileName + " " + deleted);
                    }
                }
            }

            String tempDirPath = this.filesDirPath + File.separator + ChannelUtils.tempDirName;
            File tempDir = new File(tempDirPath);
            if (tempDir.exists()) {
                try {
                    MgzFileUtil.deleteDir(tempDirPath);
                } catch (Exception exception) {
                    AppHost.logger.error(Log.getStackTraceString(exception));
                }
            }
        }

        try {
            database.cleanup(EventDatabase.TableType.EVENTS, appIds, listener);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }

    /**
     * Returns true when the database call completes without a TrackException.
     */
    public boolean deleteEvent(int eventId) {
        try {
            database.deleteEvent(EventDatabase.TableType.EVENTS, eventId);
            return true;
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return false;
        }
    }

    public void flushEvents() {
        this.database.flush(true);
    }

    /**
     * Returns null on failure rather than an empty list.
     */
    public List getAppIdConfigs() {
        try {
            return database.getAppIdConfigs(EventDatabase.TableType.APPID_CONFIG);
        } catch (TrackException exception) {
            ErrorReporter.getInstance().report(exception);
            return null;
        }
    }

    /**
     * Receives each upload task built by uploadPendingFiles, one call per file.
     */
    public interface EventFileCallback {
        void onRecord(Task2 task);
    }
}
