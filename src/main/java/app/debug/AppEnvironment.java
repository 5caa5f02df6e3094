package app.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppEnvironment {

    // Reflects whether the app is flagged as debuggable.
    private static boolean debuggable;

    // Reflects whether the current app is a test build
    private static boolean testBuild;

    /**
     * Leaves both flags false when the context is null; each later call overwrites the earlier
     * values.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }

        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The package name must match exactly, including case.
        testBuild = context.getPackageName().equals("com.lanrilor.core.test");
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static boolean isTestBuild() {
        return testBuild;
    }

}
