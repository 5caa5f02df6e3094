package app.beacon.api;

import android.content.Context;

import com.lanrilor.bizlib.beacon.BeaconResponseStatusCode;
import com.lanrilor.net.ServerAddress;

/**
 * Settings a beacon sender reads and updates around each beacon exchange.
 */
public interface AppSettings {

    void initialize(Context context);
    ServerAddress getChannel();
    void setDeviceUid(String id);
    void handleBeaconResponse(BeaconResponseStatusCode code);
    void setLastBeaconTime(long time);
}
