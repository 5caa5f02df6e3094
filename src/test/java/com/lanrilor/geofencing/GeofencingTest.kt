/*
 * Checks geofencing driven by SDK settings. Areas come from a GeofencingSettingsV2 characteristic
 * spliced into the passcode policy, and SDKBaseActivity's resume asks for the location permission.
 * Granting it registers the manager's listener with the location service, and a fix with no login
 * session removes that listener. GeofencingManager is a singleton, so tearDown nulls its instance
 * and resets the SDK and key store before the next test.
 */
package com.lanrilor.geofencing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.lanrilor.login.LoginApp
import com.lanrilor.login.SDKBaseActivity
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** Geofencing as the guarded base activity starts it, with one area in the SDK settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class GeofencingTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        ReflectionHelpers.setStaticField(GeofencingManager::class.java, "instance", null)
        LoginApp.reset()
        // The process ends: its key store and the secrets it held go
        com.lanrilor.crypto.CryptoStore.wipe(app)
        com.lanrilor.crypto.util.SecureWiper.wipe(101, 100)
    }

    /**
     * A GPS fix at the given latitude and longitude, in degrees.
     */
    private fun fix(latitude: Double, longitude: Double) =
        Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }

    @Test
    fun resumingAsksForLocationAGrantStartsUpdatesInsideTheAreaAndAFixWithoutASessionStopsThem() {
        // Describes one area, "Office", with radius 500 and centre 52.37, 4.89; the string ends
        // the provisioning document, taking the place of the policy's own closing tag.
        val area = "<characteristic uuid=\"g1\" type=\"GeofencingSettingsV2\"><parm name=\"EnableGeofencing\" value=\"True\"/>" +
            "<parm name=\"GeofenceAreaCount\" value=\"1\"/><parm name=\"Name1\" value=\"Office\"/><parm name=\"UniqueId1\" value=\"a1\"/>" +
            "<parm name=\"Radius1\" value=\"500\"/><parm name=\"CenterX1\" value=\"52.37\"/><parm name=\"CenterY1\" value=\"4.89\"/>" +
            "</characteristic></wap-provisioningdoc>"
        // The activity's resume reads the setting from the app configuration, the manager from the SDK settings
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY.replace("</wap-provisioningdoc>", area))
        // The same characteristic goes into a document named App, so the app configuration holds
        // it too.
        SdkContextHolder.current().appConfiguration.refreshSettings("<wap-provisioningdoc id=\"1\" name=\"App\">$area")
        get(SDKDataModel::class.java).setAuthenticationMode("standAlone")
        // The enrolled start's compliance step, which the activity's resume consults
        com.lanrilor.util.ComplianceManager.initCompliance()
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val controller = Robolectric.buildActivity(SDKBaseActivity::class.java)
        // The theme is set on the created activity before setup runs onCreate, so onCreate sees an
        // AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()

        // The resume's permission request carries request code 500, the code the grant below
        // answers.
        assertEquals(500, shadowOf(activity).lastRequestedPermission.requestCode)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(500, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val listener = GeofencingManager.getInstance().locationListener
        assertTrue(locations.getLocationUpdateListeners().contains(listener))

        // The area is 500 m around its centre
        assertTrue(GeofencingManager.getInstance().isWithinGeofence(fix(52.371, 4.891)))
        assertFalse(GeofencingManager.getInstance().isWithinGeofence(fix(52.40, 4.89)))

        // No login session: a fix ends the tracking
        listener.onLocationChanged(fix(52.37, 4.89))
        assertTrue(locations.getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun startingWithoutTheLocationPermissionTellsTheCallback() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY.replace("</wap-provisioningdoc>", "<characteristic uuid=\"g1\" type=\"GeofencingSettingsV2\">" +
            "<parm name=\"EnableGeofencing\" value=\"True\"/><parm name=\"GeofenceAreaCount\" value=\"1\"/></characteristic></wap-provisioningdoc>"))
        val asked = mutableListOf<Activity>()
        GeofencingManager.getInstance().setCallback(object : GeofencingCallback {
            override fun onError(activity: Activity, exception: GeofencingErrorType) {}
            override fun onLimitViolation(activity: Activity, message: GeofencingErrorType) {}
            override fun onPermissionNeeded(activity: Activity) { asked += activity }
            override fun onGeofenceEntered() {}
            override fun onSettingsRequired(activity: Activity) {}
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // The location permission was never granted in this test, so start reports through the
        // callback, once, with this activity.
        GeofencingManager.getInstance().start(activity)

        assertEquals(listOf(activity), asked)
    }

    @Test
    fun theTenthAreaIsReadAsItsOwn() {
        // Ten areas at latitude 52.37 whose longitudes step by one degree, from 1.89 to 10.89.
        val areas = (1..10).joinToString("") { "<parm name=\"Name$it\" value=\"A$it\"/><parm name=\"UniqueId$it\" value=\"a$it\"/>" +
            "<parm name=\"Radius$it\" value=\"500\"/><parm name=\"CenterX$it\" value=\"52.37\"/><parm name=\"CenterY$it\" value=\"$it.89\"/>" }
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY.replace("</wap-provisioningdoc>", "<characteristic uuid=\"g1\" " +
            "type=\"GeofencingSettingsV2\"><parm name=\"GeofenceAreaCount\" value=\"10\"/>$areas</characteristic></wap-provisioningdoc>"))

        // Only the tenth centre is near this fix, about 130 m away; the next, at 9.89, is some 68
        // km off, so the check passes only if the parameters ending in 10 form an area of their
        // own.
        assertTrue(GeofencingManager.getInstance().isWithinGeofence(fix(52.371, 10.891)))
    }
}
