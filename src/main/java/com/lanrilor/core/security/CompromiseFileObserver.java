/*
 * Watches one path for content, attribute, close-after-write, move, create and delete events. At
 * most once per five minutes it initializes ComplianceManager with defaults and runs a
 * CompromisedProtectionTask for the registered compromised policy, but only when both the
 * application context and that policy are non-null.
 */
package com.lanrilor.core.security;

import android.content.Context;
import android.os.FileObserver;

import com.lanrilor.core.compliance.AppLifecycleDelegate;
import com.lanrilor.core.compliance.ComplianceManager;
import com.lanrilor.core.compliance.ComplianceRegistry;
import com.lanrilor.core.compliance.task.CompromisedProtectionTask;
import com.lanrilor.sdk.context.SdkContextHolder;

/**
 * This class is responsible for observing file changes and triggering compromised compliance check
 */
public class CompromiseFileObserver extends FileObserver {
    /**
     * Time of the last event that passed the throttle, in milliseconds; starting at zero lets the
     * first event through.
     */
    private long lastEventTime;

    public CompromiseFileObserver(String path) {
        super(path, MODIFY | ATTRIB | CLOSE_WRITE | MOVED_FROM | MOVED_TO | CREATE
                | DELETE | DELETE_SELF | MOVE_SELF);
    }

    @Override
    public void onEvent(int event, String path) {
        long now = System.currentTimeMillis();
        // The window is 300,000 ms. After an event handled at t, one at t+200,000 is dropped and
        // one at t+300,000 runs. Dropped events do not move the window.
        if (now - lastEventTime < (1000 * 60 * 5)) {
            return;
        }
        // Set before the context and policy checks, so an event skipped for a missing policy still
        // blocks further events for five minutes.
        lastEventTime = now;

        Context context = SdkContextHolder.getInstance().getContext().getApplicationContext();
        CompromisedProtectionTask.CompromisedPolicy policy = ComplianceRegistry.INSTANCE.compromisedPolicies();
        if (context != null && policy != null) {
            ComplianceManager.instance.initializeWithDefaults(context);
            ComplianceManager.instance.runTask(
                    new CompromisedProtectionTask(policy),
                    org.koin.java.KoinJavaComponent.get(AppLifecycleDelegate.class));
        }
    }
}
