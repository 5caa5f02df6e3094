package app.settings

import android.app.Application
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import com.lanrilor.core.R
import com.lanrilor.ui.activity.LegalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppInfoScreensTest {

    @Test
    fun appInfoShowsTheVersionAndItsLegalEntryOpensTheLicences() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val info = AppInfoFragment()
        // commitNow creates the fragment at once, so its preferences can be looked up on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, info).commitNow()

        assertEquals("1.0", info.findPreference<Preference>("key_app_version")!!.summary)
        info.findPreference<Preference>("key_legal")!!.performClick()
        // Robolectric records the started intent without launching it. The legal screen is then
        // built from that intent, so it gets the same extras the click supplied.
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(LegalActivity::class.java.name, opened.component!!.className)

        val legal = Robolectric.buildActivity(LegalActivity::class.java, opened).setup().get()
        assertEquals("Legal", legal.title.toString())
        // The page is loaded as data with a base URL, not fetched, so its HTML can be read
        // straight from the shadow.
        val page = shadowOf(legal.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.contains("Open source software in this app"))
    }
}
