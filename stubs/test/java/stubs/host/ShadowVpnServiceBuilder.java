package stubs.host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the host only: the device's VPN platform, which brings up the tun interface a
 * VpnService.Builder describes, is not on the Robolectric host. Establishing keeps the interface's
 * configuration (addresses, routes, DNS servers, search domains, allowed and disallowed apps,
 * session) as the platform would hold it, and hands back one end of a pipe as the interface.
 * Numeric addresses given as text are parsed by the JDK, which lacks the platform's parser, and
 * apps are looked up in the package manager the host has.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    private static VpnConfig established;
    private static ParcelFileDescriptor deviceSide;

    @RealObject
    private VpnService.Builder realBuilder;

    @Resetter
    public static synchronized void reset() throws IOException {
        established = null;
        if (deviceSide != null) {
            deviceSide.close();
            deviceSide = null;
        }
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return realBuilder.addAddress(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return realBuilder.addRoute(numeric(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return realBuilder.addDnsServer(numeric(address));
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    private static InetAddress numeric(String address) throws UnknownHostException {
        if (!address.matches("[0-9.]+|[0-9a-fA-F.]*:[0-9a-fA-F:.]*")) {
            throw new IllegalArgumentException("Not a numeric address: " + address);
        }
        return InetAddress.getByName(address);
    }

    /**
     * Always returns a pipe end, where the platform's establish returns null if the app was not
     * prepared as a VPN.
     */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnConfig config = new VpnConfig(ReflectionHelpers.<VpnConfig>getField(realBuilder, "mConfig"));
        config.addresses = ReflectionHelpers.getField(realBuilder, "mAddresses");
        config.routes = ReflectionHelpers.getField(realBuilder, "mRoutes");
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        synchronized (ShadowVpnServiceBuilder.class) {
            established = config;
            if (deviceSide != null) {
                deviceSide.close();
            }
            deviceSide = pipe[1];
        }
        return pipe[0];
    }

    /** The configuration of the interface last brought up, or null. */
    public static synchronized VpnConfig getEstablished() {
        return established;
    }
}
