package dataprotection.clipboard

import android.content.ClipboardManager
import android.content.Context
import com.lanrilor.sdk.configuration.TypedSettingsAccess

/**
 * The clipboard service that the app hands out from getSystemService("clipboard"): kept once per
 * process, from the first ClipboardManager the app receives, so every caller shares one manager.
 */
object ClipboardCache {

    private var clipboard: ClipboardManager? = null

    /**
     * Each call replaces the held manager, even with null. context and settings are not read.
     */
    @JvmStatic
    fun init(context: Context, clipboard: ClipboardManager?, settings: TypedSettingsAccess?) {
        this.clipboard = clipboard
    }

    /**
     * Returns null until init has run.
     */
    @JvmStatic
    fun get(): ClipboardManager? = clipboard
}
