package device.management.owner

import android.app.admin.DevicePolicyManager
import android.content.Context
import org.koin.java.KoinJavaComponent

/**
 * Tells whether an app on this device is its device owner, that is, whether a device policy
 * controller manages the whole device.
 */
object DeviceOwnerChecker {
    @JvmStatic
    fun isDeviceManagedByDeviceOwner(): Boolean {
        // The Context comes from Koin, so calling this before a Context is registered throws.
        val context = KoinJavaComponent.get(Context::class.java)
        // activeAdmins is null when no admin is active. The == true below turns that, and a
        // missing manager, into false.
        val policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager?
        return policyManager?.activeAdmins?.any { policyManager.isDeviceOwnerApp(it.packageName) } == true
    }
}
