/*
 * Checks that a header survives a round trip through an Android Parcel, which Robolectric makes
 * usable on the JVM. writeParcelable stores the object together with its class. Reading it back as
 * the CustomHeader base type must still give the actionable-text subclass, with its key and that
 * subclass's layout.
 */
package com.lanrilor.login.ui.settings.model

import android.app.Application
import android.os.Parcel
import com.lanrilor.core.Layouts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomHeaderWithActionableTextTest {

    @Test
    fun aParcelledHeaderIsRestoredAsAnActionableTextHeaderWithItsLayout() {
        val header = CustomHeaderWithActionableText()
        header.setKey("key")
        val parcel = Parcel.obtain()
        parcel.writeParcelable(header, 0)
        // Rewinds the parcel's shared read/write position, because a read that started where
        // writing stopped would find no data.
        parcel.setDataPosition(0)

        val restored = parcel.readParcelable<CustomHeader>(javaClass.classLoader)
        parcel.recycle()
        assertTrue(restored is CustomHeaderWithActionableText)
        assertEquals(Layouts.headerWithActionableText, restored!!.layoutId)
        assertEquals("key", restored.key)
    }
}
