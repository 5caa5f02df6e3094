package com.lanrilor.visionux.ui.activities

import android.content.pm.ActivityInfo
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.lanrilor.core.R
import com.lanrilor.login.LoginApp
import com.lanrilor.login.ui.activity.SDKSplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class BaseSplashActivityTest {

    @After
    fun tearDown() {
        // Clears what startSdk set up, so one test's SDK does not carry into the next.
        LoginApp.reset()
    }

    @Test
    fun theSdkSplashShowsTheKitSplashWithItsThemesProgressColourInPortrait() {
        val app = RuntimeEnvironment.getApplication()
        // The SDK is started before the activity is built, so create() runs with it up.
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val splash = Robolectric.buildActivity(SDKSplashActivity::class.java).create().get()

        val bar = splash.findViewById<ProgressBar>(R.id.progressBar)
        // The bar's tint must be the splashProgress colour resolved against the app's theme.
        assertEquals(ContextCompat.getColor(app, R.color.splashProgress), bar.progressTintList!!.defaultColor)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.requestedOrientation)
    }
}
