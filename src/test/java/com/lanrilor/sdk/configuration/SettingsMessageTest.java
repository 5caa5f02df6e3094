/*
 * Checks the request path SettingsMessage builds. The device uid, config type id, bundle id and
 * group id passed to the constructor become query parameters of the settings endpoint.
 * deviceType=5 is added although no argument supplies it. The group id comes last in the query
 * even though the constructor takes it before the bundle id.
 */
package com.lanrilor.sdk.configuration;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrilor.net.ServerAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsMessageTest {

    @Test
    public void theRequestAsksTheSettingsEndpointForThisDevicesSettings() {
        SettingsMessage message = new SettingsMessage(ServerAddress.parse("console.example", true), "u1", "21", "corp", "com.example.app");

        assertEquals("/DeviceServices/android/SettingsEndpoint.aspx?uid=u1&configtypeid=21&bundleid=com.example.app&deviceType=5&groupid=corp",
                message.getServerAddress().getPath());
    }
}
