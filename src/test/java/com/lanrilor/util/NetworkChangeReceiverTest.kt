package com.lanrilor.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanrilor.login.LoginApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The connectivity receiver the start-up registers tells the app whether the network policy lets it out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class NetworkChangeReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp

    @After
    fun tearDown() = LoginApp.reset()

    @Test
    fun cellularIsRefusedAndWifiAllowedWhenThePolicyBarsCellular() {
        // Network access is on, but AllowCellularConnection is 0, so cellular is barred and other
        // transports stay allowed.
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"n1\" type=\"NetworkAccessV2\">" +
            "<parm name=\"EnableNetworkAccess\" value=\"true\"/><parm name=\"AllowCellularConnection\" value=\"0\"/></characteristic></wap-provisioningdoc>")
        val heard = mutableListOf<Boolean>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Defaults to true, so a broadcast missing the extra counts as allowed.
                heard.add(intent.getBooleanExtra("is_network_access_valid", true))
            }
        }, IntentFilter("com.lanrilor.sdk.network_access_validity_changed"))
        // The system connectivity broadcast reaches this receiver. Its verdict comes back on the
        // local broadcast registered above.
        app.registerReceiver(NetworkChangeReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Cellular, Wi-Fi, cellular: after the first change, each of the last two changes must
        // flip the verdict.
        for (transport in listOf(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR)) {
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            // Validated and not roaming on every pass, so the transport is the only thing that
            // changes.
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
            // Set on the active network, which is the one the receiver reads.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Delivers the broadcast and the local reply before the next transport is set.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The first change may find the state it was left in; the last two always tell.
        assertEquals(listOf(true, false), heard.takeLast(2))
    }
}
