/*
 * Robolectric tests of the logging pipeline, which runs from AppLogger through a level filter and
 * a timestamp formatter into a rolling file aggregator and is read back through
 * DefaultLogRetriever. setUp starts the pipeline, waits for its aggregator to become active and
 * adds the pipeline as an AppLogger appender. tearDown removes it before closing the aggregator.
 * Each test logs, sleeps while the records are written, then requests the logs and waits on a
 * latch released by the request's completion.
 */
package com.lanrilor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.lanrilor.log.rolling.DefaultLogPipeline;
import com.lanrilor.log.rolling.DefaultLogRetriever;
import com.lanrilor.log.rolling.RollingFileAggregator;
import com.lanrilor.util.AppLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogPipelineTest {
    private Application context;
    private DefaultLogPipeline pipeline;
    private DefaultLogRetriever retriever;

    /** Takes each file's text as it is handed over, and counts the request's completion. */
    private static class Collector implements LogTransmitter.LogRequestListener {
        final List<String> texts = Collections.synchronizedList(new ArrayList<>());
        /**
         * A single count; onComplete releases the await in the tests.
         */
        final CountDownLatch completed = new CountDownLatch(1);

        @Override
        public boolean accept(String path, LogRequest logRequest) {
            try {
                // Reads the whole file as UTF-8 text; a read error fails the test instead of being
                // dropped.
                texts.add(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Returning true accepts every file handed over.
            return true;
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
            completed.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Logs go to sdk_logs under the app's files directory, the folder the roll test fills.
        String folder = context.getFilesDir().getPath() + File.separator + "sdk_logs";
        // The LogSchema arguments trace to 512,000 bytes, 32,768 bytes, 259,200,000 ms (three
        // days) and 10, the file count the roll test expects.
        pipeline = new DefaultLogPipeline(new LogFilter(Log.INFO), new TimestampLogFormatter(),
                new RollingFileAggregator(new LogSchema(folder, true, 500 * 1024, 32 * 1024, 3L * 24 * 60 * 60 * 1000, 10)));
        pipeline.start();
        // Waits up to 100 × 20 ms = 2 s for the aggregator to become active, since it may not be
        // active yet when start() returns.
        for (int i = 0; i < 100 && !pipeline.getAggregator().isActive(); i++) {
            Thread.sleep(20);
        }
        assertTrue(pipeline.getAggregator().isActive());
        // Adding the pipeline as an AppLogger appender routes AppLogger calls into it.
        AppLogger.addAppender(pipeline.getPipeline());
        retriever = new DefaultLogRetriever(pipeline);
    }

    @After
    public void tearDown() {
        AppLogger.removeAppender(pipeline.getPipeline());
        pipeline.getAggregator().close();
    }

    /**
     * Builds a request of the given type and id; closeRequest later uses the same type and id.
     */
    private LogFileRequest request(int type, long id) {
        LogFileRequest request = new LogFileRequest(context);
        request.setRequestType(type);
        request.setRequestId(id);
        return request;
    }

    private static String joined(Collector collector) {
        return String.join("\n", collector.texts);
    }

    @Test
    public void appLoggerRecordsAtTheFilterLevelReachAConsoleRequestOnce() throws Exception {
        AppLogger.info("Pipeline", "kept line");
        AppLogger.debug("Pipeline", "dropped line");
        // Gives the pipeline time to write before the logs are read.
        Thread.sleep(300);

        Collector collector = new Collector();
        retriever.processRequest(request(LogRequest.TYPE_CONSOLE, 1L), collector);

        assertTrue(collector.completed.await(5, TimeUnit.SECONDS));
        String text = joined(collector);
        // The kept line appears as a |I|Pipeline|kept line| record, and the debug line, below
        // INFO, is missing.
        assertTrue(text, text.contains("|I|Pipeline|kept line|"));
        assertFalse(text.contains("dropped line"));
    }

    @Test
    public void aNewFilterOnThePipelineAppliesToLaterRecords() throws Exception {
        // Setting the filter to ERROR drops the info line logged after it.
        pipeline.setFilter(new LogFilter(Log.ERROR));
        AppLogger.info("Pipeline", "info after raise");
        AppLogger.error("Pipeline", "error after raise");
        Thread.sleep(300);

        Collector collector = new Collector();
        retriever.processRequest(request(LogRequest.TYPE_CONSOLE, 2L), collector);

        assertTrue(collector.completed.await(5, TimeUnit.SECONDS));
        String text = joined(collector);
        assertTrue(text, text.contains("error after raise"));
        assertFalse(text.contains("info after raise"));
    }

    @Test
    public void aTimedRequestClosedThroughAnotherRequestWithItsIdGetsTheLastLogs() throws Exception {
        Collector collector = new Collector();
        // A listener request stays open and shows no completion after 300 ms.
        retriever.processRequest(request(LogRequest.TYPE_LISTENER, 77L), collector);
        AppLogger.warn("Pipeline", "during timed collection");
        Thread.sleep(300);
        assertEquals(1, collector.completed.getCount());

        // A second request object with the same type and id closes it, which completes the first
        // request with the warning line.
        retriever.closeRequest(request(LogRequest.TYPE_LISTENER, 77L));

        assertTrue(collector.completed.await(5, TimeUnit.SECONDS));
        assertTrue(joined(collector).contains("during timed collection"));
    }

    @Test
    public void aRollKeepsTheNewestRolledFilesUpToTheMaximumCount() throws Exception {
        // Twelve files named start_end.txt, 10 ms apart and starting 100 s in the past, well
        // inside the three-day window.
        long start = System.currentTimeMillis() - 100000;
        for (int i = 0; i < 12; i++) {
            Files.write(new File(context.getFilesDir(), "sdk_logs/" + (start + i * 10) + "_" + (start + i * 10 + 5) + ".txt").toPath(), "line".getBytes(StandardCharsets.UTF_8));
        }

        // A first listing over an unspecified source, whose result is not used, comes before the
        // timed query.
        pipeline.getAggregator().getFiles(LogSource.UnspecifiedSource.INSTANCE);

        // Only 10 of the 12 files remain, the count given as LogSchema's last argument.
        assertEquals(10, pipeline.getAggregator().getFiles(new LogSource.TimeRangeSource(0, System.currentTimeMillis())).size());
    }
}
