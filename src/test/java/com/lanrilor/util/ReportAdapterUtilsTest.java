package com.lanrilor.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContextWrapper;


import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.storage.PreferenceErrorListener.PreferenceErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric test of which listener callback each ReportAdapterUtils call reaches on a context
 * that is itself the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportAdapterUtilsTest {

    /** A context that listens, as the SDK's Application does. */
    static class ListeningContext extends ContextWrapper implements PreferenceErrorListener {
        /**
         * Each entry records the callback kind, the code and the first detail, so the assertion
         * can tell errors from exceptions.
         */
        final List<String> reports = new ArrayList<>();

        ListeningContext() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSDKException(PreferenceErrorCode code, String... details) {
            // details[0] needs at least one detail; both calls in the test pass exactly one.
            reports.add("exception " + code + " " + details[0]);
        }

        @Override
        public void onPreferenceError(PreferenceErrorCode code, String... details) {
            reports.add("error " + code + " " + details[0]);
        }
    }

    @Test
    public void errorsAndFailuresReachTheListeningContext() {
        ListeningContext context = new ListeningContext();
        ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorCode.DECRYPTION_FAIL, "a");
        // Failures must land in onSDKException, not onPreferenceError, as the expected "exception"
        // entry shows.
        ReportAdapterUtils.reportPreferenceFailures(context, PreferenceErrorCode.PUZZLE_BOX_MIGRATION, "b");

        assertEquals(List.of("error DECRYPTION_FAIL a", "exception PUZZLE_BOX_MIGRATION b"), context.reports);
    }
}
