package app.beacon.channel;

import android.content.Context;

import app.beacon.api.SecureChannelConfig;

import com.lanrilor.core.LanriLorDevice;

/**
 * A factory class to create the {@link com.lanrilor.net.securechannel.SecureChannelConfig} from a given {@link SecureChannelConfig}
 */

public class SecureChannelFactory {

    public synchronized static com.lanrilor.net.securechannel.SecureChannelConfig createChannelConfig(Context context, SecureChannelConfig secureChannelConfig) {
        String sessionKey = secureChannelConfig.getSessionKey();
        // A missing or empty session key gives an empty channel info.
        if (sessionKey != null && sessionKey.length() > 0) {
            String verificationKey = secureChannelConfig.getExpectedKey();
            String deviceIdKey = secureChannelConfig.getDeviceId();
            // The expected key must equal the device id, ignoring case, or an empty channel info
            // is returned.
            if(verificationKey.equalsIgnoreCase(deviceIdKey)) {
                // The device UID comes from the context, not from the config's device id.
                com.lanrilor.net.securechannel.SecureChannelConfig channelInfo = new com.lanrilor.net.securechannel.SecureChannelConfig(secureChannelConfig.getServerUrl(),
                        secureChannelConfig.getUserName(),
                        LanriLorDevice.getAwDeviceUid(context), null, null, sessionKey,
                        secureChannelConfig.getSecurityLevel(),
                        secureChannelConfig.getConfigStore(),
                        secureChannelConfig.getPassphrase());
                return channelInfo;
            }
        }
        return new com.lanrilor.net.securechannel.SecureChannelConfig();
    }
}
