/*
 * Turns on Server Name Indication for an SSLSocket by reflection. enableSni climbs the socket's
 * class chain to a class whose simple name is OpenSSLSocketImpl, ignoring case, and calls its
 * setHostname with the socket's remote host name. Failures are only logged.
 */
package com.lanrilor.net;

import com.lanrilor.util.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.net.ssl.SSLSocket;

public class SniEnabler {

    /**
     * Enable Server Name Indication (SNI) on the socket by calling setHostname, via reflection,
     * on the OpenSSLSocketImpl class found in the socket's class hierarchy.
     */
    public static void enableSni(SSLSocket socket) {

        String socketClassName = "OpenSSLSocketImpl";

        Class clazz = socket.getClass();
        // getDeclaredMethod sees only methods declared on the class itself, so the walk must stop
        // at that exact class rather than at the socket's own subclass.
        while (clazz != null && !clazz.getSimpleName().equalsIgnoreCase(socketClassName)) {
            clazz = clazz.getSuperclass();
        }

        if (clazz != null) {

            try {
                Method setHostnameMethod = clazz.getDeclaredMethod("setHostname", String.class);
                // The socket should already be connected, since the name comes from its remote
                // address. getHostName may do a reverse lookup when the address was given as an
                // IP.
                setHostnameMethod.invoke(socket, socket.getInetAddress().getHostName());

            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                AppLogger.debugWithTagAndThrowable("SniEnablerUtil", "enabling SNI using reflection failed.",
                        e);
            }
            // Returning here limits the not-found error below to the case where no matching class
            // exists.
            return;
        }

        AppLogger.errorWithTag("SniEnablerUtil", new StringBuilder().append("Unable to find ")
                .append(socketClassName).append(" to enable SNI").toString());
    }
}
