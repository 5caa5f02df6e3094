/*
 * Settings contract for beacon code: reset the secure channel, give the server address, and record
 * console version, response status and receipt time.
 */
package app.beacon.api;

import android.content.Context;

import com.lanrilor.bizlib.beacon.BeaconResponseStatusCode;
import com.lanrilor.net.ServerAddress;

public interface AppSettings {

    void resetSecureChannel(Context context);
    ServerAddress getBeaconServerAddress();
    void setConsoleVersion(String version);
    void onBeaconResponse(BeaconResponseStatusCode code);
    void setBeaconReceivedOn(long time);
}
