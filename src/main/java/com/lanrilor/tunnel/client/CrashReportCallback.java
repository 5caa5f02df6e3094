/*
 * Handles a crash-reporting library callback by writing the crash data it receives to the debug
 * log, framed by begin and end marker lines.
 */
package com.lanrilor.tunnel.client;

import com.lanrilor.tunnel.util.VpnLogger;
import com.crittercism.app.CrashData;
import com.crittercism.app.CrittercismCallback;

public class CrashReportCallback implements CrittercismCallback
{
    @Override
    public void a(Object object)
    {
        // A null argument logs nothing, and any non-null argument that is not CrashData throws
        // ClassCastException.
        if (object != null)
        {
            CrashData crashData = (CrashData) object;

            VpnLogger.debug("Previous Session Crash:");
            VpnLogger.debug("******* Begin *******");
            VpnLogger.debug(crashData.d().toString());
            VpnLogger.debug(crashData.b());
            VpnLogger.debug(crashData.c());
            VpnLogger.debug("******* End  *******");
        }
    }
}
