package app.timer;

import android.text.TextUtils;

import com.lanrilor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * TimerManager class is used to create and manage all the timers used in the platform.
 * Any module which wants to enable a timer for tracking execution time can get/create its own timer using TimerManager.getInstance().createTimer("name")
 * getTimer returns null if it has no timer with the given name.
 */

public final class TimerManager {

    /**
     * Created lazily under the class lock in getInstance; one manager is shared by all callers.
     */
    private static TimerManager instance = null;

    Map<String, StopWatch> timers = new HashMap<>();

    private TimerManager() {
    }

    public synchronized static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    /**
     * Returns null for an unknown name, including a null name.
     */
    public synchronized StopWatch getTimer (String name) {
        if (timers.containsKey(name)) {
            return timers.get(name);
        }
        else {
            return null;
        }
    }

    public synchronized StopWatch createTimer (String name) {
        // Empty or null names are refused with null, so callers must check the result.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // An existing timer with this name is replaced by a fresh one; holders of the old instance
        // keep a timer no longer tracked here.
        if (timers.containsKey(name)) {
            AppLogger.warnWithTag("AWTimerManager", "Timer " + name + "already exists, reset it");
        }
        StopWatch timer = new StopWatch();
        timers.put(name, timer);
        return timer;
    }
}
