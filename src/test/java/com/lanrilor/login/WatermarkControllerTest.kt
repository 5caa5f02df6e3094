/*
 * Checks the data loss prevention watermark under LoginApp. WatermarkController, taken from Koin,
 * adds an AWWatermarkView and shows or hides it according to the current SDK settings. The view
 * tiles its text when drawn, and night mode raises its alpha. The first test reloads settings
 * between calls to show that each update reads the settings anew, and tearDown resets the
 * process-wide state that LoginApp sets up.
 */
package com.lanrilor.login

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanrilor.core.MenuIds
import com.lanrilor.core.StyleableIds
import com.lanrilor.login.ui.AWWatermarkView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class WatermarkControllerTest {

    @After
    fun tearDown() {
        LoginApp.reset()
    }

    /**
     * Settings with data loss prevention on, the watermark flag set to the given value and the
     * overlay text Confidential.
     */
    private fun dlp(watermark: Boolean) = "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"d1\" type=\"DataLossPreventionV2\">" +
        "<parm name=\"EnableDataLossPrevention\" value=\"true\"/><parm name=\"EnableWatermark\" value=\"$watermark\"/>" +
        "<parm name=\"OverlayText\" value=\"Confidential\"/></characteristic></wap-provisioningdoc>"

    @Test
    fun theWatermarkPolicyOverlaysItsTextOnTheResumedScreenAndHidesItWhenTurnedOffUntilTurnedOnAgain() {
        val sdk = LoginApp.startSdk(RuntimeEnvironment.getApplication(), dlp(true))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Stands for what an activity's resume does; each call reads whatever settings are loaded
        // at that moment.
        val resume = { KoinJavaComponent.get(WatermarkController::class.java).updateWatermark(activity) }

        resume()
        // The view is looked up once, and later checks use this same view, so turning the flag off
        // hides the view rather than removing it.
        val watermark = activity.findViewById<AWWatermarkView>(MenuIds.watermarkView)
        assertEquals("Confidential", watermark.text)
        assertEquals(View.VISIBLE, watermark.visibility)

        sdk.sdkSettings.loadSettings(dlp(false))
        resume()
        assertEquals(View.GONE, watermark.visibility)

        sdk.sdkSettings.loadSettings(dlp(true))
        resume()
        assertEquals(View.VISIBLE, watermark.visibility)
    }

    @Test
    fun aWatermarkLaidOutBeforeItHasTextTilesTheScreenOnceTheTextIsSet() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val watermark = AWWatermarkView(activity)
        activity.setContentView(watermark)
        // Laying out first, with no text, is the case under test: the text arrives only after the
        // view already has its size.
        shadowOf(Looper.getMainLooper()).idle()

        watermark.text = "Confidential"
        shadowOf(Looper.getMainLooper()).idle()
        var tiles = 0
        // Each save() is counted as one tile; past 10,000 it throws at once instead of letting a
        // runaway draw loop continue.
        val canvas = object : Canvas(Bitmap.createBitmap(watermark.width, watermark.height, Bitmap.Config.ARGB_8888)) {
            override fun save(): Int {
                if (++tiles > 10_000) throw AssertionError("more than 10000 tiles")
                return super.save()
            }
        }
        watermark.draw(canvas)
        // At least one tile must be drawn, so text set late still produces a watermark.
        assertTrue(tiles in 1..10_000)
    }

    @Test
    @Config(qualifiers = "night")
    fun inNightModeTheConfiguredAlphaIsRaisedByAFifthNotMadeFullyOpaque() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(StyleableIds.AWWatermarkView[StyleableIds.watermarkAlpha], "0.3")
            .build()
        val watermark = AWWatermarkView(RuntimeEnvironment.getApplication(), attrs)
        // 0.3 as configured plus a fifth of full opacity, 0.2, gives 0.5 in night mode rather than
        // 1.0.
        assertEquals(0.5f, watermark.textAlpha, 0.001f)
    }
}
