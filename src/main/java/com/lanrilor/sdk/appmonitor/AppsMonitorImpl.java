package com.lanrilor.sdk.appmonitor;

import android.os.FileObserver;
import android.os.Handler;

import com.lanrilor.util.AppLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;

/**
 * Implementation of {@link AppsMonitorApi}.
 *
 * <p>
 * <b>Important:</b> {@link #refresh2()} and {@link #hasMonitoredAppsChanged()} may be called on
 * different threads.
 * </p>
 */
class AppsMonitorImpl implements AppsMonitorApi {

    /**
     * Watches the apps directory and, after a debounced refresh, tells listeners on the handler
     * thread when a monitored app is present.
     */
    private final AppsSystem system;
    private final Handler handler;
    private final Debouncer refreshDebouncer;

    AppsMonitorImpl(AppsSystem system, Handler handler) {
        // Both collaborators are required, because the observer and the notifications depend on
        // them.
        if (system == null) throw new IllegalArgumentException("\"system\" is null");
        if (handler == null) throw new IllegalArgumentException("\"handler\" is null");

        this.system = system;
        this.handler = handler;
        // Bursts of directory events collapse into one refresh2 call, which runs on the Timer's
        // own thread.
        this.refreshDebouncer = new Debouncer(new Timer(), this::refresh2);
        // Only OPEN events are requested, and the mask check below ignores any other bits the
        // observer delivers.
        new FileObserver(system.getWatchedPath(), FileObserver.OPEN) {
            @Override public void onEvent(int event, String file) {
                AppLogger.debug("onEvent() 0x" + Integer.toHexString(event).toUpperCase());
                if ((event & FileObserver.OPEN) == FileObserver.OPEN) {
                    onAppsDirectoryChanged();
                }
            }
        };
    }

    private final ArrayList<AppsChangeListener> listeners = new ArrayList<>();

    /**
     * The notification is posted to the handler, so listeners run on the handler's thread and not
     * on the Timer thread.
     */
    private void notifyListenersAsync() {
        synchronized (listeners) {
            handler.post(this::notifyListeners);
        }
    }

    private void notifyListeners() {
        for (AppsChangeListener listener : listeners) {
            listener.onAppsChanged();
        }
    }

    /**
     * Volatile because it is read from the Timer thread and may be written from another thread. It
     * starts empty, so no app counts as monitored until it is set.
     */
    private volatile HashSet<String> monitoredApps = new HashSet<>();

    /**
     * Runs on the Timer thread after the debounce delay, and notifies only when the check reports
     * true.
     */
    private void refresh2() {
        AppLogger.debug("refresh()");
        if (hasMonitoredAppsChanged()) {
            notifyListenersAsync();
        }
    }

    private void onAppsDirectoryChanged() {
        refreshDebouncer.schedule();
    }

    /**
     * Throws only if monitoredApps is null. The result is true if any monitored package is present,
     * not only when the set has changed.
     */
    public boolean hasMonitoredAppsChanged() {
        if (monitoredApps == null) {
            throw new IllegalStateException("Monitored apps list has not been set.");
        }
        return system.isAnyMonitoredAppPresent(monitoredApps);
    }

    /**
     * Abstraction of system-specific operations.
     */
    interface AppsSystem {
        /**
         * Gets the path of the apps directory which will be observed for changes.
         */
        String getWatchedPath();

        /**
         * Checks if any of the given packages are present.
         */
        boolean isAnyMonitoredAppPresent(HashSet<String> packageNames);
    }
}
