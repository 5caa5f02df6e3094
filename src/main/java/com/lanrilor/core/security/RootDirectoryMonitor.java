package com.lanrilor.core.security;

import com.lanrilor.util.AppLogger;

import dradano.CipherRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts CompromiseFileObservers for each sensitive directory
 */
public class RootDirectoryMonitor {
    private static final String[] systemPaths = {
            "/system",
            "/system/bin",
            "/system/xbin",
            "/system/sbin",
            "/sbin",
            "/vendor/bin"
    };

    private List<String> watchedPaths;

    private CompromiseFileObserver[] observers;

    public RootDirectoryMonitor(){

        watchedPaths = buildWatchedPaths();

        observers = new CompromiseFileObserver[watchedPaths.size()];
    }

    /**
     * Searches the system PATH for additional directories to monitor.
     */
    private List buildWatchedPaths(){
        List<String> watchedPaths = new LinkedList<String>(Arrays.asList(systemPaths));

        try {
            Class<?> systemProperties = Class.forName(CipherRegistry.decodeTwo("" , '\u001d' , '\u0003'));
            Object pathObject;
            Method get = systemProperties.getMethod(CipherRegistry.decodeTwo("" , ',' , '\u0005'), Class.forName(CipherRegistry.decodeTwo("" , '=' , '\u0005')));
            try {
                pathObject = get.invoke(null, new Object[] {"PATH"});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String path = (String)pathObject;

            // Adds paths in PATH environment variable to watched path list
            String[] splitPaths = path.split(":");
            for (String splitPath : splitPaths){
                if (!watchedPaths.contains(splitPath)){
                    watchedPaths.add(splitPath);
                }
            }
        } catch (ReflectiveOperationException e) {
            // The lookup's class and method names come through the hidden-string decoders; where
            // they don't resolve, the fixed system paths are watched.
            AppLogger.warnWithTagAndThrowable("RootAttemptObserver", "PATH not read", e);
        } catch (Throwable t) {
            throw rethrow(t);
        }

        return watchedPaths;
    }

    /**
     * Starts the monitoring of each directory in the watchedPaths list.
     */
    public void startWatching() {
        for (int i=0; i<watchedPaths.size(); i++){
            observers[i] = new CompromiseFileObserver(watchedPaths.get(i));
            observers[i].startWatching();
        }
        AppLogger.verboseWithTag("RootAttemptObserver", "Directories are being monitored");
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
