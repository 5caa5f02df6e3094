/*
 * Extends the beacon settings with the values a secure channel needs; SecureChannelFactory reads
 * them to build the library's own channel configuration type.
 */
package app.beacon.api;

import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.SecurityLevel;
import com.lanrilor.util.NameValuePair;

public interface SecureChannelConfig extends AppSettings {

    byte[] getPublicKey();
    String getDeviceId();
    String getUserName();
    String getServerUrl();
    NameValuePair getConfigStore();
    ServerAddress getSecureChannel();
    String getExpectedKey();
    SecurityLevel getSecurityLevel();
    String getSessionKey();
    String getPassphrase();
}
