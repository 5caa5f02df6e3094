package com.lanrilor.tunnel.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.ui.activities.diagnostics.LoggingActivity;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Semaphore;

/**
 * Foreground service that copies logcat output into a ring of up to ten log files. The static
 * semaphore makes stopLogging, off the main thread, block until the logger thread has left its
 * read loop.
 */
public class LoggerService extends Service {
    /**
     * One permit, held by LoggerThread.run for as long as it runs. stopLogging, off the main
     * thread, acquires and then releases it, so it returns only once the thread has released it.
     */
    protected static final Semaphore serviceSemaphore = new Semaphore(1);
    protected LoggerThread loggerThread;
    protected String logCommand = "logcat -v threadtime";
    protected String clearCommand = "logcat -c";

    protected String fileCountKey = "FILE_COUNT";
    protected String prefsName = "LOGGER_SERVICE";

    /**
     * Returns the index of the last log file opened, or 0 when nothing is stored or the read
     * fails.
     */
    private int getFileCount() {
        int count = 0;
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
            count = sharedPreferences.getInt(fileCountKey, 0);
        } catch (Exception e) {
            Log.e("LoggerService", "LoggerService: writeCountToFile: Failed in writing to preferences. E: " + e, e);
        }
        return count;
    }

    /**
     * This method start the service. Service will log all Log calls and save it
     * to the file starting with the path defined in the GeneralUtil file
     */
    public static boolean startLogging(Context context, boolean clearLogs) {
        boolean isSuccess = true;

        try {
            Log.i("LoggerService", "startService: Starting the logger service");

            Intent logger = null;
            if (clearLogs)
                logger = new Intent("ClearLogFiles", null, context, LoggerService.class);
            else
                logger = new Intent("StartLoggerService", null, context, LoggerService.class);
            // On Android O and above a background start must use startForegroundService. The
            // service keeps that promise by calling startForeground in onCreate.
            if (GeneralUtil.isAndroidOOrAbove()) {
                context.startForegroundService(logger);
            } else {
                context.startService(logger);
            }

        } catch (Exception e) {
            isSuccess = false;
            Log.e("LoggerService", "Not able to start the logger service: " + e, e);
        }

        return isSuccess;
    }

    /**
     * This method stops the service. It sends a stop service intent to the
     * service and the service takes care of stopping the thread.
     */
    public static boolean stopLogging(Context context) {
        boolean isSuccess = true;

        try {
            Log.i("LoggerService", "stopService: Stopping the logger service");

            Intent logger = new Intent("StopLoggerService", null, context, LoggerService.class);
            context.stopService(logger);

            Log.i("LoggerService", "stopService: Waiting for the service to stop...");

            // If the thread never started, the permit is free and this returns at once. The permit
            // is released right away so that a later start or stop can take it again. The main
            // thread does not wait: onDestroy, which ends the thread, runs on it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                serviceSemaphore.acquire();

                Log.i("LoggerService", "stopService: Service stopped");

                serviceSemaphore.release();
            }

        } catch (Exception e) {
            isSuccess = false;
            Log.e("LoggerService", "Not able to stop the logger service: " + e, e);
        }

        return isSuccess;
    }

    /**
     * Stores the current file index with a synchronous commit, so the value is on disk before the
     * next file is opened. Failures are logged and ignored.
     */
    private void saveFileCount(int count) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(prefsName, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(fileCountKey, count);
            editor.commit();
        } catch (Exception e) {
            Log.e("LoggerService", "LoggerService: writeCountToFile: Failed in writing to preferences. E: " + e, e);
        }
    }

    /**
     * Deletes children before the directory itself, since File.delete fails on a directory that is
     * not empty.
     */
    void deleteRecursively(File f) {

        if (f.isDirectory()) {
            for (File innerFile : f.listFiles()) {
                deleteRecursively(innerFile);
            }
        }

        f.delete();

    }

    /**
     * Drops the foreground state and removes the notification. Below Android O nothing is done
     * here.
     */
    protected void moveToBackground() {
        Log.i("LoggerService", "makeServiceBackground");

        synchronized (this) {
            Log.i("LoggerService", "makeServiceBackground after acquiring lock");

            if (GeneralUtil.isAndroidOOrAbove()) {
                stopForeground(true);
            } else {
                Log.i("LoggerService", "makeServiceBackground: Android OS Version is below O");
            }

        }
    }

    /**
     * Shows the ongoing notification and enters foreground state. On Android O and above a
     * notification channel is required, and it is created here each time.
     */
    protected void moveToForeground() {
        Log.i("LoggerService", "makeServiceForeground");
        synchronized (this) {
            Log.i("LoggerService", "makeServiceForeground after acquiring lock");
            Notification notification;
            try {
                Context context = BaseSdkApplication.getAppContext();
                Intent notificationIntent = new Intent(context, LoggingActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                if (GeneralUtil.isAndroidOOrAbove()) {

                    final String NOTIFICATION_CHANNEL_ID = "VMwareTunnelLoggerService";
                    final String channelDescription = getResources().getString(R.string.noti_tunnel_channel_logger_desc) ;
                    final String channelName = getResources().getString(R.string.noti_tunnel_channel_logger_name) ;
                    int notificationImportance = NotificationManager.IMPORTANCE_LOW;
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, notificationImportance);

                    notificationChannel.setDescription(channelDescription);
                    notificationManager.createNotificationChannel(notificationChannel);

                    Notification.Builder notiBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                                                        .setContentText(getResources().getString(R.string.logger_svc_notification))
                                                        .setSmallIcon(R.drawable.ic_tunnel_notification)
                                                        .setContentIntent(contentIntent);

                    notification = notiBuilder.build();

                } else {
                    notification = new Notification.Builder(getApplicationContext())
                            .setContentTitle(getResources().getString(R.string.logger_svc_notification))
                            .setSmallIcon(R.drawable.ic_tunnel_notification)
                            .setContentIntent(contentIntent).build();
                }
                // The same id, 403, must be used for every call so that the notification is
                // replaced rather than duplicated.
                startForeground(403, notification);
            } catch (NullPointerException ne) {
                Log.i("LoggerService", "makeServiceForeground: Got Null ptr Exception", ne);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("LoggerService", "onCreate: Starting the logger service");
        moveToForeground();
    }

    /**
     * Clears keepRunning and waits for the thread to finish, so its writers are flushed and closed
     * before the service leaves the foreground.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("LoggerService", "onDestroy: Stopping the logger service");

        //	Stop the thread. Make keep running flag as false and wait for the thread to finish.
        if (loggerThread != null) {
            loggerThread.setRunning(false);

            Log.i("LoggerService", "onDestroy: Logging for stopping the thread.");
            try {
                // The thread checks the flag only after the next logcat line arrives, so this join
                // can wait until one more line is read.
                loggerThread.join();
            } catch (InterruptedException e) {
                Log.e("LoggerService", "ALARM ALARM ALARM : Got interrupt exception while stopping the thread", e);
            } finally {
                loggerThread = null;
            }
        }
        moveToBackground();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * A null intent means the system restarted the sticky service without a command. Returning
     * NOT_STICKY then stops further restarts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return START_NOT_STICKY;
        Log.i("LoggerService", "onStartCommand: Starting the logger service thread");

        // Get the action from the received Intent
        String action = intent.getAction();

        // Check the specific requested action
        if (action.equalsIgnoreCase("StartLoggerService")) {
            // A repeated start while the thread exists is ignored, so only one thread ever writes
            // the files.
            if (loggerThread == null) {
                loggerThread = new LoggerThread();


                String fName = String.format(GeneralUtil.getLogFilePathFormat(), getFileCount());
                File file = new File(fName);
                // If the previous file was already more than 10 MB, then change
                // the file name. Change the file only if none exists or the
                // file exists, but is larger than 10 Mb
                if (file.exists() && file.length() < 10485760L) {
                    loggerThread.fileIndex = getFileCount();
                } else {
                    loggerThread.fileIndex = (getFileCount() + 1) % 10;
                }

                loggerThread.setRunning(true);
                loggerThread.start();
            }
        } else if (action.equalsIgnoreCase("ClearLogFiles")) {
            // While the thread is running, the delete is left to the thread itself so that it does
            // not remove files it still has open.
            if (loggerThread != null && loggerThread.keepRunning) {
                EventBus.getDefault().post(new ClearLogsEvent());
            } else {
                File f = new File(GeneralUtil.getLogDirectoryPath());
                if (f.isDirectory())
                    deleteRecursively(f);
                this.saveFileCount(0);
                stopSelf();
            }
            return START_NOT_STICKY;

        } else if (action.equalsIgnoreCase("StopLoggerService")) {
            this.stopSelf();
        } else {
            VpnLogger.error("LoggerService: unknown action " + action);
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads logcat and writes each line into the current file, rolling over to the next slot at 10
     * MiB. Both flags are volatile because other threads set them.
     */
    protected class LoggerThread extends Thread {
        protected volatile Boolean clearRequested = false;
        protected volatile Boolean keepRunning = false;

        protected File currentFile;
        protected int fileIndex;
        protected FileWriter fileWriter;
        protected BufferedWriter bufferedWriter;

        /**
         * Writers are closed before the directory is deleted. After a clear, writing resumes at
         * index 1, and the stored count is 0 until the next file is opened.
         */
        private void clearLogs() throws IOException {
            closeWriters();

            File f = new File(GeneralUtil.getLogDirectoryPath());
            if (f.isDirectory())
                deleteRecursively(f);

            saveFileCount(0);

            fileIndex = 1;
            clearRequested = false;

            try {
                Runtime.getRuntime().exec(clearCommand).waitFor();
            } catch (InterruptedException ie) {
                VpnLogger.error("Failed to clear logs");
            }
        }

        void closeWriters() throws IOException {
            if (bufferedWriter != null) {
                bufferedWriter.close();
                bufferedWriter = null;
            }

            if (fileWriter != null) {
                fileWriter.close();
                fileWriter = null;
            }
        }

        protected void flushWriters() {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                }
            } catch (IOException e) {
                Log.e("LoggerService", "writeToFile: Got an IO Exception while writing to the file: " + e, e);
            }
        }

        /**
         * Saves the index before opening, so a restart resumes in the same slot. A file under 10
         * MiB in that slot is appended to; a full one is truncated. Returns false on IO failure
         * and leaves the writers null.
         */
        protected boolean openLogFile() {
            String fName = String.format(GeneralUtil.getLogFilePathFormat(), fileIndex);

            saveFileCount(fileIndex);

            try {
                closeWriters();

                currentFile = new File(fName);
                fileWriter = new FileWriter(currentFile, currentFile.length() < 10485760L);
                bufferedWriter = new BufferedWriter(fileWriter, 4 * 1024);

                return true;
            } catch (IOException e) {
                Log.e("LoggerService", "openTheFile: Got an IO Exception while opening the file: " + fName, e);
                return false;
            }
        }

        // Sets the keep running flag. If this flag is set to false, then
        // the thread stops after the next log line is read.
        public void setRunning(boolean run) {
            keepRunning = run;
        }

        // Appends the given line to the current log file, moving on to the
        // next file once the current one reaches the size limit.
        protected int writeLine(String strToWrite) {
            try {
                if (strToWrite == null) {
                    Log.d("LoggerService", "writeToFile: String is null");
                    return 0;
                }

				/*
                 * If the file writer is not created, then create one and open
				 * the file only if directory exists
				 */
                if (fileWriter == null || bufferedWriter == null) {
                    // The first write creates the log directory if it is missing. If the directory
                    // cannot be created, the thread and the service are stopped.
                    File f = new File(GeneralUtil.getLogDirectoryPath());
                    if (!f.exists()) {
                        boolean bRet = f.mkdirs();
                        if (!bRet) {
                            Log.e("LoggerService", " Not able to create directories. Stopping self not able to create: " + GeneralUtil.getLogDirectoryPath() + ", Media state: " + Environment.getExternalStorageState());
                            setRunning(false);
                            stopSelf();
                            return -1;
                        }
                    } else {
                        if (f.exists() && !f.isDirectory()) {
                            Log.e("LoggerService", "File (NOT Directory) with name already exists: " + GeneralUtil.getLogDirectoryPath());
                            return -1;
                        }
                    }

                    // If openLogFile fails, bufferedWriter stays null, and the append below throws
                    // a NullPointerException, which is caught and returns -1.
                    openLogFile();

                    bufferedWriter.append(strToWrite);
                    bufferedWriter.append("\n");
                } else {
                    // Create the new file if the current file size is > max
                    // size.
                    if (currentFile.length() >= 10485760L) {
                        fileIndex = (fileIndex + 1) % 10;

                        openLogFile();
                    }

                    bufferedWriter.append(strToWrite);
                    bufferedWriter.append("\n");
                }

            } catch (IOException e) {
                Log.e("LoggerService", "writeToFile: Got an IO Exception while writing to the file: " + e, e);
                return -1;
            } catch (NullPointerException ne) {
                Log.e("LoggerService", "writeToFile: Got NUll Pointer Exception while writing to the file: " + ne, ne);
                return -1;
            }

            return strToWrite.length();
        }

        /**
         * Runs on an EventBus background thread. It only sets a flag, and the logger thread
         * performs the clear itself before writing its next line.
         */
        public void onEventBackgroundThread(ClearLogsEvent event) {
            clearRequested = true;
        }

        // Reads logcat output and writes it to the log files until stopped
        public void run() {
            // Register for the clear logs event while the thread is running.
            EventBus.getDefault().register(this);

            BufferedReader bufferedReader;

            try {
                // Acquire the semaphore
                serviceSemaphore.acquire();

                Log.i("LoggerService", "run: Acquired semaphore");

                Process process;
                // If logcat exits or a read fails, the outer loop starts a new logcat process for
                // as long as keepRunning is still true.
                while (keepRunning) {
                    Log.i("LoggerService", "run: Started writing logs to file");
                    // Start logcat and read its stdout using the
                    // BufferedReader class. Exit the loop if the keep
                    // running flag is false.
                    try {
                        process = Runtime.getRuntime().exec(logCommand);
                        bufferedReader = new BufferedReader(new InputStreamReader(
                                process.getInputStream()));
                        String line = "";
                        try {
                            // Keep reading the log lines. Quit the loop if
                            // keep running flag is false.
                            while ((line = bufferedReader.readLine()) != null && keepRunning) {

                                if (clearRequested) {
                                    clearLogs();
                                } else {
                                    writeLine(line);
                                }

                            }
                        } catch (IOException e) {
                            Log.e("LoggerService", "run: Got an IOException during reading", e);
                        } finally {
                            Log.e("LoggerService", "run: Flushing and Closing files");
                            flushWriters();
                            bufferedReader.close();
                            closeWriters();
                        }
                    } catch (IOException e) {
                        Log.e("LoggerService", "run: Got an IOException during either creating a process or buffered reader", e);
                    }
                }

                Log.i("LoggerService", "run: Notifying that thread is stopped");

                // Notify the thread waiting for the logger thread to stop
                serviceSemaphore.release();
            } catch (InterruptedException e) {
                Log.e("LoggerService", "run: Got an InterruptedException", e);
            }

            // Unregister from the event bus
            EventBus.getDefault().unregister(this);
        }
    }

    private class ClearLogsEvent {
    }

}
