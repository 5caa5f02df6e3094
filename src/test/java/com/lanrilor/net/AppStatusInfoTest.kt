/*
 * Checks how AppStatusInfo reads the device-status settings list of a version-2 app status reply
 * that Gson has parsed.
 */
package com.lanrilor.net

import android.app.Application
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStatusInfoTest {

    @Test
    fun aV2SharedDeviceStatusThatNamesNoStatusKeepsTheDefault() {
        // The shareddevicestatus entry holds "1" rather than a status name. So sharedDeviceStatus
        // is expected to stay at NotAvailable, while usercontextid from the same list is still
        // taken.
        val body = """{"appaccessstatus":"AppSupported","authentication":{"ssoenabled":false,"authenticationurl":""},
            "devicestatus":[{"setting":"shareddevicestatus","value":"1"},{"setting":"usercontextid","value":"u1"}]}"""

        val info = AppStatusInfo(Gson().fromJson(body, AppStatusV2Response::class.java))

        assertEquals(SharedDeviceStatus.NotAvailable, info.sharedDeviceStatus)
        assertEquals("u1", info.userContextId)
    }
}
