package feedback

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import com.lanrilor.core.R
import com.lanrilor.ui.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSensor
import java.io.File
import java.time.Duration

/** The shake detector reads the wall clock: instrumented, it follows the paused looper's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["feedback"])
class ShakeFeedbackTest {

    @Test
    fun twoShakesOpenTheFeedbackScreenWhichMailsTheScreenshot() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Adds an accelerometer to the shadow sensor manager; the jolts below go to the listeners
        // registered on it.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // as the guarded base activities do on resume
        val feedback = ShakeFeedback.getInstance(app)
        assertTrue(feedback.isEnabled)
        feedback.setActivity(Robolectric.buildActivity(Activity::class.java).setup().visible().get())

        // 30 m/s² along x is about three times gravity (9.81 m/s²); the other two axes stay at
        // zero.
        val jolt = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(30f, 0f, 0f)).build()
        repeat(2) {
            // The paused looper's clock moves 600 ms before each jolt, so the detector sees two
            // jolts 600 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            shadowOf(sensors).sendSensorEventToListeners(jolt)
        }

        // The shake starts the feedback screen from the application, so the intent is read off the
        // application's shadow.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, opened.component!!.className)
        val screenshot = opened.getStringExtra("screenshot_path")!!
        assertTrue(File(screenshot).length() > 0)

        // Built from the started intent, so the screen receives the screenshot path as its extra.
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, opened).setup().get()
        // Positions 0 and 1 must read "5 - Excellent" and "Suggestion", as the mail body checks
        // below expect.
        screen.findViewById<Spinner>(R.id.feedbackRating).setSelection(0)
        screen.findViewById<Spinner>(R.id.feedbackType).setSelection(1)
        screen.findViewById<EditText>(R.id.feedbackText).setText("The list is empty")
        screen.findViewById<android.view.View>(R.id.feedbackSend).performClick()

        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("tunnel-beta@feedback.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(Uri.fromFile(File(screenshot)), mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("RATE:5 - Excellent\nMAIL:Suggestion\n"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("FEEDBACK:The list is empty"))
    }
}
