/*
 * Checks that selecting a profile records the app's current received and sent byte totals as start
 * values without losing range. A shadow of TrafficStats supplies per-uid totals above the int
 * range, and a different value for each direction.
 */
package com.lanrilor.tunnel.client;

import static org.junit.Assert.assertEquals;

import android.net.TrafficStats;

import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Selecting a profile snapshots the app's traffic totals, for later usage deltas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficCounterTest.ShadowUidTraffic.class)
public class TrafficCounterTest {
    /**
     * 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647); narrowed to int it would wrap to
     * -1,294,967,296, so any int step in the snapshot shows up as a mismatch.
     */
    private static final long THREE_GB = 3_000_000_000L;

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the selection written to the StateStore
        // singleton does not reach later tests.
        ProcessState.reset();
    }

    @Test
    public void selectingAProfileKeepsTotalsAboveTwoGigabytes() {
        // Setting the selected profile is the only action; the expected values show it reads both
        // uid totals from TrafficStats as a side effect.
        StateStore.getInstance().setSelectedProfileId("p1");
        assertEquals(THREE_GB, StateStore.getInstance().getStartRxBytes());
        // The sent total is one more than the received total, so a test that swapped the two
        // counters would fail.
        assertEquals(THREE_GB + 1, StateStore.getInstance().getStartTxBytes());
    }

    /** The system's counters for this app after a long session. */
    @Implements(TrafficStats.class)
    public static class ShadowUidTraffic {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return THREE_GB;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Returning a value distinct from getUidRxBytes lets the test tell the two directions
            // apart; the uid argument is ignored, so every uid reports the same totals.
            return THREE_GB + 1;
        }
    }
}
