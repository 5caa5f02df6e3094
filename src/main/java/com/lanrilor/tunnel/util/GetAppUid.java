/*
 * Finds the UID of the app that owns a connection by giving its protocol and local and remote
 * address pairs to the system ConnectivityManager, which is obtained once from the application
 * context when the class loads. The lookup runs only on Android Q or later and only off the main
 * thread; in every other case, or when the system call throws, -1 is returned. Each call and its
 * result are logged.
 */
package com.lanrilor.tunnel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.exceptions.GetAppUidOnMainThreadException;
import com.crittercism.app.Crittercism;

import java.net.InetSocketAddress;

public class GetAppUid {
    /**
     * Set when the class loads, so the application context must exist before the first call.
     */
    private static final ConnectivityManager connectivityManager = ((ConnectivityManager)
            BaseSdkApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * Looks up the UID that owns the connection between the given source and destination.
     * Returns -1 when the lookup is not available, fails, or is attempted on the main thread.
     */
    @TargetApi(29)
    public static int getAppUid(int protocol, String localAddress, int localPort, String remoteAddress, int
            remotePort) {
        VpnLogger.info("getAppUid called with " + localAddress + ":" + localPort + "-->" + remoteAddress + ":" +
                remotePort);
        int uid = -1;
        // getConnectionOwnerUid exists from API 29, so older devices skip the lookup and get -1.
        if (GeneralUtil.isAndroidQOrAbove()) {
            InetSocketAddress sourceSocketAddress = new InetSocketAddress(localAddress, localPort);
            InetSocketAddress destinationSocketAddress = new InetSocketAddress(remoteAddress, remotePort);
            // On the main thread the lookup is skipped and uid stays -1.
            if (!Looper.getMainLooper().isCurrentThread()) {
                try {
                    // Protocol is expected to be an IP protocol number such as IPPROTO_TCP or
                    // IPPROTO_UDP.
                    uid = connectivityManager.getConnectionOwnerUid(protocol, sourceSocketAddress,
                            destinationSocketAddress);
                } catch (SecurityException | IllegalArgumentException ex) {
                    // These exceptions are logged and leave uid at -1, so callers see the same
                    // result as when no owner is found.
                    VpnLogger.error("getAppUid: Got an exception when calling getConnectionOwnerUid " + ex);
                }
            } else {
                Crittercism.m(new GetAppUidOnMainThreadException());
            }
            VpnLogger.debug("UID is " + uid + " for source " + sourceSocketAddress.toString() +
                    " and destination " + destinationSocketAddress.toString());
        }
        return uid;
    }
}
