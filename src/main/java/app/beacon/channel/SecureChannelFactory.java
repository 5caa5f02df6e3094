package app.beacon.channel;

import android.content.Context;

import app.beacon.api.SecureChannelConfig;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.net.securechannel.SecureChannelInfo;

/**
 * A factory class to create the {@link SecureChannelInfo} from a given {@link SecureChannelConfig}
 */

public class SecureChannelFactory {

    public synchronized static SecureChannelInfo createChannelConfig(Context context, SecureChannelConfig secureChannelConfig) {
        String sessionKey = secureChannelConfig.getSessionKey();
        // A missing or empty session key gives an empty channel info.
        if (sessionKey != null && sessionKey.length() > 0) {
            String verificationKey = secureChannelConfig.getExpectedKey();
            String deviceIdKey = secureChannelConfig.getDeviceId();
            // The expected key must equal the device id, ignoring case, or an empty channel info
            // is returned.
            if(verificationKey.equalsIgnoreCase(deviceIdKey)) {
                // The device UID comes from the context, not from the config's device id.
                SecureChannelInfo channelInfo = new SecureChannelInfo(secureChannelConfig.getServerUrl(),
                        secureChannelConfig.getUserName(),
                        LanriLorDevice.getAwDeviceUid(context), null, null, sessionKey,
                        secureChannelConfig.getSecurityLevel(),
                        secureChannelConfig.getConfigStore(),
                        secureChannelConfig.getPassphrase());
                return channelInfo;
            }
        }
        return new SecureChannelInfo();
    }
}
