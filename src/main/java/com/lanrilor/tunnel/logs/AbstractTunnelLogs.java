/*
 * Keeps recent log lines in a bounded in-memory queue and can write them to a text file. log and
 * info append timestamped entries, clear empties the queue, and snapshot copies it, each under the
 * lock the subclass returns from getLock. dumpToFile picks an unused numbered file name, then
 * writes a snapshot, so the file work happens outside the lock. Subclasses must assign buffer in
 * their constructors before any call, since every method reads it directly.
 */
package com.lanrilor.tunnel.logs;

import android.text.format.DateFormat;
import android.util.Log;

import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * Generic internal log buffer.
 * Derived classes are singletons that supply the lock object and the name used for the log file.
 */
public abstract class AbstractTunnelLogs implements ILogBuffer {

    /**
     * Capacity the subclasses give their queues; once a queue is full, each add drops the oldest
     * entry.
     */
    protected static final int MAX_LOG_BUFFER_SIZE = 500;

    protected CircularFifoQueue<LogEntry> buffer;

    protected abstract Object getLock();
    public abstract String getName();

    /**
     * If name1.txt and name2.txt already exist, the loop stops at name3.txt; the file itself is
     * only created later, when writeEntries opens it.
     */
    private File createLogFile() {
        File file;
        int i = 0;
        // Pick the first numbered file name that does not exist yet
        do {
            ++i;
            file = new File(GeneralUtil.getLogsDirectory() + "/" + getName() + i + ".txt");
        } while (file.exists());

        VpnLogger.debug("AVLLW: File name for logs: " + file.getAbsolutePath());
        return file;
    }

    /*
        Reforms the log messages to the desired date format and
        returns the formatted string.
    */
    private String formatEntry (LogEntry entry) {
        final String TIMESTAMP_FORMAT = "MM-dd hh:mm:ss";
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(entry.timestamp);

        // Android's hh is the 12-hour clock and the pattern has no AM/PM marker; the level shows
        // as its first letter, so INFO becomes I.
        CharSequence s = DateFormat.format(TIMESTAMP_FORMAT, cal);
        String formattedString = s.toString() + " (" + entry.level.toString().substring(0, 1) + ") " + ": " + entry.message;
        return formattedString;
    }

    private void writeEntries (File file, List<LogEntry> list) {

        try {
            FileOutputStream fp = new FileOutputStream(file);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fp));

            for (ILogBuffer.LogEntry logLine : list) {
                // Format the date and append message
                writer.write(formatEntry(logLine));
                writer.newLine();
            }

            writer.close();
        } catch (FileNotFoundException e) {
            VpnLogger.error("FileNotFoundException: " + Log.getStackTraceString(e));
        } catch (IOException e) {
            VpnLogger.error("IOException: " + Log.getStackTraceString(e));
        }
    }

    public void log(LogLevel level, String message) {
        synchronized (getLock()) {
            final LogEntry entry = new ILogBuffer.LogEntry();
            entry.level = level;
            entry.message = message;
            entry.timestamp = System.currentTimeMillis();
            buffer.add(entry);
        }

    }

    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    public void clear() {
        synchronized (getLock()) {
            buffer.clear();
        }
    }

    /**
     * Copies under the lock so callers can iterate the result while other threads keep logging.
     */
    public List<LogEntry> snapshot() {
        synchronized (getLock()) {
            return new ArrayList<LogEntry>(buffer);
        }
    }

    public File dumpToFile() {

        File file = createLogFile();
        writeEntries(file, snapshot());

        return file;
    }
}
