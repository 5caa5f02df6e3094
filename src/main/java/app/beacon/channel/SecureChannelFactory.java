/*
 * Turns the app-level channel settings into the library's SecureChannelConfig. A filled config
 * comes back only when a non-empty session key is present and the expected key matches the device
 * id, ignoring case; in every other case the no-argument constructor's config is returned.
 */
package app.beacon.channel;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.securechannel.SecureChannelConfig;

/**
 * A factory class to create the secure channel's {@link SecureChannelConfig} from a given
 * {@link app.beacon.api.SecureChannelConfig}
 */

public class SecureChannelFactory {

    public synchronized static SecureChannelConfig createChannelConfig(Context context, app.beacon.api.SecureChannelConfig secureChannelConfig) {
        String sessionKey = secureChannelConfig.getSessionKey();
        if (sessionKey != null && sessionKey.length() > 0) {
            String verificationKey = secureChannelConfig.getExpectedKey();
            String deviceIdKey = secureChannelConfig.getDeviceId();
            // getExpectedKey must not return null here, since equalsIgnoreCase is called on it; a
            // null device id just fails the match.
            if(verificationKey.equalsIgnoreCase(deviceIdKey)) {
                // The device uid is read from LanriLorDevice with the context rather than taken
                // from getDeviceId.
                SecureChannelConfig channelInfo = new SecureChannelConfig(secureChannelConfig.getServerUrl(),
                        secureChannelConfig.getUserName(),
                        LanriLorDevice.getAwDeviceUid(context), null, null, sessionKey,
                        secureChannelConfig.getSecurityLevel(),
                        secureChannelConfig.getConfigStore(),
                        secureChannelConfig.getPassphrase());
                return channelInfo;
            }
        }
        return new SecureChannelConfig();
    }
}
