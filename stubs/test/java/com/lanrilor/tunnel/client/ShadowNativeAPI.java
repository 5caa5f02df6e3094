package com.lanrilor.tunnel.client;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in, for the JVM host only, for the native tunnel engine (libvpn_plugin), which cannot be
 * had. It answers NativeAPI's commands with the up-calls into NativeCommandManager that the engine
 * makes: each command's completion, the session notifications with the session's configuration,
 * and the on-demand request when an app's traffic reaches a started NAT. It carries no tunnel
 * traffic: connecting opens a TCP connection to the gateway of the server config it was given, and
 * checkConnectivity probes a host and port. Data the commands carry is all it knows. Like the
 * engine through JNI, it reaches the Java side by class and member names.
 */
@Implements(className = "com.lanrilor.tunnel.client.NativeAPI", isInAndroidSdk = false)
public class ShadowNativeAPI {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static boolean initialized;
    private static Object serverConfig;
    private static int natDescriptor = -1;
    private static Socket gateway;

    @Resetter
    public static synchronized void reset() {
        closeGateway();
        initialized = false;
        serverConfig = null;
        natDescriptor = -1;
    }

    @Implementation
    protected static int executeCommandObjArray(int target, int major, int minor, Object[] data) {
        if (target == 2008) {
            synchronized (ShadowNativeAPI.class) {
                natDescriptor = initialized && major > 0 ? major : -1;
            }
            complete(target, natDescriptor > 0 ? 0 : -1, natDescriptor > 0 ? 0 : -1002);
        } else if (target == 2002) {
            complete(target, major > 0 ? 0 : -1, major > 0 ? 0 : -301);
        }
        return 0;
    }

    @Implementation
    protected static int executeCommand(int target, int major, int minor, Object data) {
        switch (target) {
            case 2001:
                initialized = true;
                complete(target, 0, 0);
                break;
            case 2003:
                connect();
                break;
            case 2004:
                closeGateway();
                complete(target, 0, 0);
                break;
            case 2005:
                complete(target, 0, 0);
                break;
            case 2006:
                initialized = false;
                complete(target, 0, 0);
                break;
            case 2009:
                synchronized (ShadowNativeAPI.class) {
                    natDescriptor = -1;
                }
                complete(target, 0, 0);
                break;
            case 2010:
                boolean valid = data != null && data.getClass().getName().equals("com.lanrilor.tunnel.model.NativeServerConfig")
                        && !ReflectionHelpers.<String>callInstanceMethod(data, "getServerAddress").isEmpty();
                serverConfig = valid ? data : null;
                complete(target, valid ? 0 : -1, valid ? 0 : -203);
                break;
            default:
                // 2007 and 2011 to 2019 report no completion.
                break;
        }
        return 0;
    }

    @Implementation
    protected static int executeTestCommand(int target, int major, int minor, String magicWord, String devCmdProtectKey, Object data) {
        return 0;
    }

    /** The callers pass the server port as the second argument. */
    @Implementation
    protected static boolean checkConnectivity(String host, int port) {
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /** An app's first packet through the started NAT of an on-demand tunnel asks for a session. */
    public static void appTraffic() {
        if (natDescriptor > 0) {
            ReflectionHelpers.callInstanceMethod(manager(), "postEventToFsm", ClassParameter.from(int.class, 1001), ClassParameter.from(int.class, 0));
        }
    }

    /** The gateway ends the session, as the engine reports it. */
    public static void gatewayClosed() {
        closeGateway();
        notification(-18, null);
    }

    public static synchronized boolean isConnected() {
        return gateway != null && gateway.isConnected() && !gateway.isClosed();
    }

    public static synchronized boolean isNatStarted() {
        return natDescriptor > 0;
    }

    private static void connect() {
        Object config = serverConfig;
        if (!initialized || config == null) {
            complete(2003, -1, -1002);
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ReflectionHelpers.<String>callInstanceMethod(config, "getServerAddress"),
                    ReflectionHelpers.<Integer>callInstanceMethod(config, "getServerPort")), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            complete(2003, -1, -3);
            return;
        }
        synchronized (ShadowNativeAPI.class) {
            closeGateway();
            gateway = socket;
        }
        notification(1, null);
        complete(2003, 0, 0);
        notification(4, null);
        // The session's configuration: the tunnel address and mask the client gave the interface.
        Object session = ReflectionHelpers.callConstructor(type("com.lanrilor.tunnel.model.NativeTunnelConfig"));
        ReflectionHelpers.callInstanceMethod(session, "setIPAddress", ClassParameter.from(String.class, configuration(2001)));
        ReflectionHelpers.callInstanceMethod(session, "setSubnetMask", ClassParameter.from(String.class, configuration(2002)));
        notification(5, session);
    }

    private static synchronized void closeGateway() {
        if (gateway != null) {
            try {
                gateway.close();
            } catch (IOException ignored) {
                // already closed
            }
            gateway = null;
        }
    }

    private static void complete(int command, int status, int secondaryStatus) {
        ReflectionHelpers.callInstanceMethod(manager(), "onCommandComplete", ClassParameter.from(int.class, command),
                ClassParameter.from(int.class, status), ClassParameter.from(int.class, secondaryStatus));
    }

    private static void notification(int code, Object data) {
        ReflectionHelpers.callInstanceMethod(manager(), "vpnNotification", ClassParameter.from(int.class, code), ClassParameter.from(Object.class, data));
    }

    private static String configuration(int type) {
        return ReflectionHelpers.callInstanceMethod(manager(), "getConfiguration", ClassParameter.from(int.class, type));
    }

    private static Object manager() {
        return ReflectionHelpers.callStaticMethod(type("com.lanrilor.tunnel.client.NativeCommandManager"), "getInstance");
    }

    @SuppressWarnings("unchecked")
    private static Class<Object> type(String name) {
        try {
            return (Class<Object>) Class.forName(name, true, ShadowNativeAPI.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
