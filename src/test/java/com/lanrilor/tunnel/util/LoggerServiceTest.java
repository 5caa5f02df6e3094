/*
 * Starts LoggerService under Robolectric with the test's Application, but the capture reads a real
 * file through a tail process. Each test points Robolectric's log stream at a temp file, turns on
 * debug logs, takes the service start that the app queued, creates the service, and then replaces
 * logCommand with tail on that file before startCommand. The log file is written from the logger
 * thread, so the tests poll for it for up to about 10 s. tearDown detaches the log stream and
 * resets process state.
 */
package com.lanrilor.tunnel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.client.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Debug log capture: with debug logging switched on, the logger service copies the device's log
 * into its numbered log files; a clear request deletes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerServiceTest {

    @After
    public void tearDown() {
        // Stops Robolectric's log from going on into the last test's temp file.
        ShadowLog.stream = null;
        ProcessState.reset();
    }

    private static ServiceController<LoggerService> startedLogger() {
        Intent start = null;
        // Drains every queued service start and keeps the last one for LoggerService. The drain
        // also empties the queue, so a later call sees only newer starts. If no such start is
        // found, the service is built with a null intent.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (LoggerService.class.getName().equals(next.getComponent().getClassName())) {
                start = next;
            }
        }
        return Robolectric.buildService(LoggerService.class, start).create();
    }

    @Test
    public void debugLoggingCopiesTheLogIntoTheLogFilesAndAClearDeletesThem() throws Exception {
        // The host has no logcat: the device's log is a file that tail follows as logcat would,
        // and Robolectric's log goes on into it.
        File deviceLog = File.createTempFile("logcat", ".txt");
        Files.write(deviceLog.toPath(), "I/TunnelTest: captured line\n".getBytes());
        ShadowLog.stream = new PrintStream(new FileOutputStream(deviceLog, true), true);
        GeneralUtil.setDebugLogsEnabled(true);
        ServiceController<LoggerService> logger = startedLogger();
        assertEquals(403, shadowOf(logger.get()).getLastForegroundNotificationId());
        logger.get().logCommand = "tail -n +1 --pid=" + ProcessHandle.current().pid() + " -f " + deviceLog;

        logger.startCommand(0, 1);
        // The path format takes a file number; this run is expected to write file 1.
        File logFile = new File(String.format(GeneralUtil.getLogFilePathFormat(), 1));
        for (int i = 0; i < 100 && !logFile.exists(); i++) {
            Thread.sleep(100);
        }
        // The logger is destroyed before the file is read, so the file holds everything written so
        // far.
        logger.destroy();
        assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("TunnelTest: captured line"));

        // Passing true requests a clear, and the next startCommand deletes the whole log
        // directory.
        LoggerService.startLogging(RuntimeEnvironment.getApplication(), true);
        startedLogger().startCommand(0, 1);
        assertFalse(new File(GeneralUtil.getLogDirectoryPath()).exists());
    }

    @Test
    public void aRestartInTheLastSlotKeepsItsEarlierLogs() throws Exception {
        File deviceLog = File.createTempFile("logcat", ".txt");
        ShadowLog.stream = new PrintStream(new FileOutputStream(deviceLog, true), true);
        GeneralUtil.setDebugLogsEnabled(true);
        // Pre-fills file 0 with a line of its own before the logger starts.
        File logFile = new File(String.format(GeneralUtil.getLogFilePathFormat(), 0));
        logFile.getParentFile().mkdirs();
        Files.write(logFile.toPath(), "earlier line\n".getBytes());
        ServiceController<LoggerService> logger = startedLogger();
        logger.get().logCommand = "tail -n +1 --pid=" + ProcessHandle.current().pid() + " -f " + deviceLog;
        logger.startCommand(0, 1);
        // Waits up to about 10 s for the logger thread to open its writer. The later assertion
        // then shows that opening the file kept its earlier content.
        for (int i = 0; i < 100 && logger.get().loggerThread.bufferedWriter == null; i++) {
            Thread.sleep(100);
        }
        logger.destroy();
        assertTrue(new String(Files.readAllBytes(logFile.toPath())).startsWith("earlier line\n"));
    }

    /**
     * Fails the test after 20000 ms instead of letting it hang.
     */
    @Test(timeout = 20000)
    public void stoppingTheLoggerOnTheMainThreadDoesNotHang() throws Exception {
        File deviceLog = File.createTempFile("logcat", ".txt");
        ShadowLog.stream = new PrintStream(new FileOutputStream(deviceLog, true), true);
        GeneralUtil.setDebugLogsEnabled(true);
        ServiceController<LoggerService> logger = startedLogger();
        logger.get().logCommand = "tail -n +1 --pid=" + ProcessHandle.current().pid() + " -f " + deviceLog;
        logger.startCommand(0, 1);
        File logFile = new File(String.format(GeneralUtil.getLogFilePathFormat(), 1));
        for (int i = 0; i < 100 && !logFile.exists(); i++) {
            Thread.sleep(100);
        }

        // The service's onDestroy, which ends the logger thread, runs on this same thread after
        // the stop request; a wait here is cut only by the test's timeout, which makes it false.
        assertTrue(LoggerService.stopLogging(RuntimeEnvironment.getApplication()));
        logger.destroy();
    }
}
