package com.lanrilor.login.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The tick scheduler on the main looper, as its users (settings and compliance fetches, the
 * tunnel's configuration sync) start and stop it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskSchedulerTest {

    private int ticks;
    private final TaskScheduler.Listener listener = () -> ticks++;

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ticksAtOnceThenEveryIntervalUntilStopped() {
        TaskScheduler scheduler = new TaskScheduler(listener);

        scheduler.startImmediately(1000);
        // Idling runs the tick posted at start.
        advance(0);
        assertEquals(1, ticks);
        advance(2000);
        // At a 1000 ms interval, 2000 ms adds ticks at 1000 and 2000, for 3 in all.
        assertEquals(3, ticks);

        scheduler.stop();
        // After stop, no tick arrives however long the looper runs.
        advance(5000);
        assertEquals(3, ticks);
        assertFalse(scheduler.isScheduled());
    }

    @Test
    public void aDelayedStartWaitsAnIntervalAndARestartCanTickAtOnce() {
        TaskScheduler scheduler = new TaskScheduler(listener);

        scheduler.startDelayed(1000);
        advance(999);
        assertEquals(0, ticks);
        advance(1);
        assertEquals(1, ticks);

        scheduler.restart(false);
        // restart(false) ticks at once, with no idling, and then waits a full interval.
        assertEquals(2, ticks);
        advance(999);
        assertEquals(2, ticks);
        // restart(true) skips the immediate tick, so the next one comes only after 1000 ms.
        scheduler.restart(true);
        advance(999);
        assertEquals(2, ticks);
        advance(1);
        assertEquals(3, ticks);
    }

    @Test
    public void withoutAnIntervalTheTicksRepeatEveryFifteenMinutes() {
        TaskScheduler scheduler = new TaskScheduler(listener);

        // An interval of 0 falls back to 15 minutes, which is 900000 ms between ticks.
        scheduler.startImmediately(0);
        advance(0);
        advance(Duration.ofMinutes(15).toMillis() - 1);
        assertEquals(1, ticks);
        advance(1);
        assertEquals(2, ticks);
        scheduler.stop();
    }
}
