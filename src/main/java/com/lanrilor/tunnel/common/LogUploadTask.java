/*
 * Gathers log files on a background thread and hands their paths to a LogExporter callback.
 * execute takes one mode number: 1 copies the basic and diagnostic tunnel logs into a shared
 * directory, 3 does that and also zips the debug log directory plus an optional capture file, and
 * 2 only empties the shared directory. onPreExecute shows the LogView progress and onPostExecute
 * hides it, both on the UI thread. onPostExecute then passes the collected paths to the listener,
 * or null for cleanup and unknown modes.
 */
package com.lanrilor.tunnel.common;

import android.os.AsyncTask;

import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.logs.vmware.VMwareTunnelLogs;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.ui.activities.diagnostics.LogExporter;
import com.lanrilor.tunnel.ui.activities.diagnostics.LogView;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.LoggerService;
import com.lanrilor.tunnel.util.VpnLogger;
import com.lanrilor.tunnel.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LogUploadTask extends AsyncTask<Integer, Void, LogUploadTask.LogResult> {

    /**
     * The listener and the view may both be null, as in executeCleanup; every use checks for null
     * first.
     */
    private LogExporter.LogsCallback listener = null;
    private LogView view;

    /**
     * Paths handed to the listener, in this order: the basic log copy, the diagnostic log copy,
     * then the zip when mode 3 succeeds.
     */
    static class LogResult {
        ArrayList<String> files = new ArrayList<>();
    }

    public LogUploadTask(LogExporter.LogsCallback listener, LogView view) {
        this.listener = listener;
        this.view = view;
    }

    // copy log file from source to destination
    private String copyLogFile(File destDir, String destFileName, File sourceFile) {
        String result = "";
        File destFile = null;

        try {

            String destFilePath = destDir + "/" + destFileName + ".log";
            VpnLogger.debug(destFilePath);
            destFile = new File(destFilePath);

            if (destFile.createNewFile()) {
                GeneralUtil.copyFile(sourceFile, destFile);
                result = destFile.getAbsolutePath();
            }
        } catch (IOException e) {
            VpnLogger.errorWithException("LRT: can't copy log file to external storage dir", e);
            if (destFile != null) {
                destFile.delete();
            }
        }

        return result;
    }

    // delete shared logs
    private void deleteSharedLogs() {
        // Deletes only the directory's direct entries; if listFiles returns null because of an I/O
        // error, nothing is removed.
        File dir = getSharedLogDir();
        if (!dir.exists()) {
            return;
        }
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File tempFile : listFiles) {
            tempFile.delete();
        }
    }

    private File getSharedLogDir() {
        // createZipPath writes into this same directory, so cleanup also removes earlier zips.
        String sharedLogFilesDirPath = BaseSdkApplication.getAppContext().getFilesDir()
                + "/vmware/tunnel/sharedLogFiles";
        return new File(sharedLogFilesDirPath);
    }

    // copying tunnel log files to directory accessible to log exporter
    private void collectTunnelLogs(LogResult result) {
        File dir = getSharedLogDir();

        // The directory is emptied before each collection so that only files from this run remain
        // in it.
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            deleteSharedLogs();
        }

        File basicTunnelLogFile = BasicTunnelLogs.getInstance().dumpToFile();
        File diagnosticTunnelLogFile = VMwareTunnelLogs.getInstance().dumpToFile();

        String destFilePath;

        if (basicTunnelLogFile != null && basicTunnelLogFile.length() > 0) {
            destFilePath = copyLogFile(dir, "TunnelBasic", basicTunnelLogFile);
            // The dumped source is deleted after the copy whether or not the copy succeeded, and
            // the returned path is added as it is, including an empty string.
            basicTunnelLogFile.delete();
            result.files.add(destFilePath);
        } else {
            VpnLogger.error("LRT: Basic log file is null");
        }

        if (diagnosticTunnelLogFile != null && diagnosticTunnelLogFile.length() > 0) {
            destFilePath = copyLogFile(dir, "TunnelDiagnostic", diagnosticTunnelLogFile);
            diagnosticTunnelLogFile.delete();
            result.files.add(destFilePath);
        } else {
            VpnLogger.error("LRT: Diagnostic log file is null");
        }
    }

    private String createZipPath() {
        // The stamp has one-second resolution, so two runs within the same second get the same
        // name, and zipDebugLogs deletes the older zip first.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        String dtStamp = df.format(new Date());
        String zipPath = BaseSdkApplication.getAppContext().getFilesDir()
                + "/vmware/tunnel/sharedLogFiles"
                + "/TunnelLogs-"
                + dtStamp + ".zip";

        VpnLogger.debug("LRT: Zip file path: " + zipPath);
        return zipPath;
    }

    public static void executeCleanup() {
        // Mode 2 returns null, and with a null listener and view, onPostExecute then does nothing.
        new LogUploadTask(null, null).execute(2); // 2 = clean up
    }

    @Override
    protected LogResult doInBackground(Integer... retVal) {
        // 1 = collect logs in background
        // 2 = clean up
        // 3 = collect tunnel logs and zipped diagnostic logs
        if (retVal.length > 0) {
            LogResult result = new LogUploadTask.LogResult();

            switch (retVal[0]) {
                case 1:
                    collectTunnelLogs(result);
                    return result;
                case 2:
                    deleteSharedLogs();
                    return null;
                case 3:
                    collectTunnelLogs(result);
                    // The zip is built after collectTunnelLogs because collecting empties the
                    // shared directory that the zip is written into.
                    zipDebugLogs(result);
                    return result;
                default:
                    VpnLogger.error("LRT: Fallen in to default case.");
            }
        }
        return null;
    }

    public void zipDebugLogs(LogResult result) {
        try {
            // stop logging
            LoggerService.stopLogging(BaseSdkApplication.getAppContext());
            ArrayList<File> srcFiles = new ArrayList<>();

            File srcFileDir = new File(GeneralUtil.getLogDirectoryPath());
            if (srcFileDir.exists() && srcFileDir.isDirectory()) {
                File[] sourceFiles = srcFileDir.listFiles();
                if (sourceFiles == null || sourceFiles.length <= 0) {
                    VpnLogger.error("LRT: Debug log directory does not contain any files");
                } else {
                    srcFiles.addAll(Arrays.asList(sourceFiles));
                }
            } else {
                VpnLogger.error("LRT: Debug log directory path  does not exist or not a directory");
            }

            //adding pcap file to zip
            String pcapFilePath = "/mnt/sdcard/VMwareTunnel.pcap";
            // The capture file at this fixed path is included only when it exists as a regular
            // file.
            File pcapFile = new File(pcapFilePath);
            if (pcapFile.exists() && pcapFile.isFile()) {
                srcFiles.add(pcapFile);
            } else {
                VpnLogger.error("LRT: PCAP File does not exist or not a file");
            }

            String zipPath = createZipPath();

            File zipFile = new File(zipPath);

            // If zip file exists, delete it
            if (zipFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                zipFile.delete();
            }

            // A failed zip is only logged; the result then holds just the copied tunnel logs.
            boolean zipSuccess = ZipUtil.zipFiles(srcFiles, zipPath, true);
            if (zipSuccess) {
                result.files.add(zipPath);
            } else {
                VpnLogger.error("LRT: Not able to zip diagnostic log files.");
            }
            //start logging
            LoggerService.startLogging(BaseSdkApplication.getAppContext(), false);
        } catch (IllegalArgumentException ex) {
            VpnLogger.errorWithException("LRT: Got an exception while zipping log files.", ex);
        }
    }


    /**
     * Runs on the UI thread after doInBackground: it hides the progress first, then forwards
     * result.files, or null, to the listener.
     */
    @Override
    protected void onPostExecute(LogResult result) {
        super.onPostExecute(result);
        if (view != null) {
            view.setProgressVisible(false);
        }
        if (listener != null) {
            if (result != null) {
                listener.onLogsFetched(result.files);
            } else {
                listener.onLogsFetched(null);
            }
        }
    }

    /**
     * Shows the progress on the UI thread before the background work starts; skipped when no view
     * was given.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (view != null) {
            view.setProgressVisible(true);
        }
    }

}
