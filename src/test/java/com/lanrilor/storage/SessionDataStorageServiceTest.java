package com.lanrilor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SessionDataStorageServiceTest.RunningJobScheduler.class)
public class SessionDataStorageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static SessionDataStorageService service;
    private static ExecutorService jobs;
    /**
     * Field initialisers set the statics so the static shadow class can reach the service and
     * executor; each test instance replaces them.
     */
    private final SessionDataStorageService started = service = Robolectric.setupService(SessionDataStorageService.class);
    /**
     * One thread, so work items run one at a time in enqueue order and off the main thread.
     */
    private final ExecutorService executor = jobs = Executors.newSingleThreadExecutor();
    private final HandlerThread replies = new HandlerThread("replies");

    /** Runs each enqueued work item on the job service off the main thread, as the system does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Calls the service's handler directly instead of scheduling a real job.
            jobs.execute(() -> service.handleIntent(work.getIntent()));
            return JobScheduler.RESULT_SUCCESS;
        }
    }

    /** JobIntentService keeps one enqueuer (and its scheduler) per service for the process. */
    private static void dropEnqueuers() throws Exception {
        // Reads a private field by its name, so the name must match the JobIntentService in use.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private SessionDataRequester requester() throws Exception {
        // Without this the cached enqueuer keeps the scheduler from an earlier requester or test.
        dropEnqueuers();
        return new SessionDataRequester(app, "session-test", replies.getLooper());
    }

    @After
    public void tearDown() throws Exception {
        // shutdownNow interrupts a job still waiting, so none outlives the test.
        jobs.shutdownNow();
        replies.quit();
        // Later tests enqueue through the platform's scheduler again
        dropEnqueuers();
    }

    @Test
    public void aSavedBundleIsServedToAnotherRequesterAndComesBackFromTheSaveAlarmAfterTheProcessLostIt() throws Exception {
        // HandlerThread.getLooper returns null until the thread is started, so this must run
        // before the first requester.
        replies.start();
        Bundle saved = new Bundle();
        saved.putString("token", "t1");
        requester().saveBundle(saved);

        SessionDataRequester other = requester();
        assertEquals("t1", other.awaitBundle(5, TimeUnit.SECONDS).getString("token"));

        // the save alarm carries the whole store; the process restarts with an empty store
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's saved intent is kept now, before the store is emptied.
        Intent held = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // An empty bundle stands for a process that restarted and lost its in-memory store.
        SessionDataStorageService.finishDataRetrieval(new Bundle());
        SessionDataRequester restarted = requester();
        restarted.requestLoad();

        // the reading job fires the alarm early and waits for its broadcast
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm().getTriggerAtMs() > SystemClock.elapsedRealtime() + 1; i++) {
            Thread.sleep(20);
        }
        // Nothing is served until the alarm's broadcast arrives.
        assertNull(restarted.getBundle());
        // The held intent is delivered by hand, as the fired alarm would deliver it.
        new SessionDataStorageWorkerReceiver().onReceive(app, held);
        for (int i = 0; i < 100 && restarted.getBundle() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("t1", restarted.getBundle().getString("token"));
    }
}
