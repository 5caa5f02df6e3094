/*
 * Routes log calls at five levels either to a delegate VisionLog or, when none is set, to
 * android.util.Log, always prefixing the tag with "Vision/". The shorthand methods at the end map
 * onto these levels, with the category overloads folding the category name into the tag first.
 */
package vision.log

import android.util.Log
import vision.ux.core.util.log.LogCategory

/**
 * Default implementation to forward all logs to Android logger
 */
internal object VisionLogger : VisionLog {
    /**
     * Settable only inside this object; null means output goes straight to android.util.Log.
     */
    var delegate: VisionLog? = null
        private set

    /**
     * @see VisionLog.verbose
     */
    override fun verbose(tag: String, message: String, e: Exception?) {
        // The delegate call returns Unit, which is non-null, so the run block runs only when
        // delegate is null.
        delegate?.verbose("Vision/$tag", message, e) ?: run {
            // A null exception uses the two-argument overload.
            if (e != null) {
                Log.v("Vision/$tag", message, e)
            } else {
                Log.v("Vision/$tag", message)
            }
        }
    }

    /**
     * @see VisionLog.debug
     */
    override fun debug(tag: String, message: String, e: Exception?) {
        delegate?.debug("Vision/$tag", message, e) ?: run {
            if (e != null) {
                Log.d("Vision/$tag", message, e)
            } else {
                Log.d("Vision/$tag", message)
            }
        }
    }

    /**
     * @see VisionLog.info
     */
    override fun info(tag: String, message: String, e: Exception?) {
        delegate?.info("Vision/$tag", message, e) ?: run {
            if (e != null) {
                Log.i("Vision/$tag", message, e)
            } else {
                Log.i("Vision/$tag", message)
            }
        }
    }

    /**
     * @see VisionLog.warn
     */
    override fun warn(tag: String, message: String, e: Exception?) {
        delegate?.warn("Vision/$tag", message, e) ?: run {
            if (e != null) {
                Log.w("Vision/$tag", message, e)
            } else {
                Log.w("Vision/$tag", message)
            }
        }
    }

    /**
     * @see VisionLog.error
     */
    override fun error(tag: String, message: String, e: Exception?) {
        delegate?.error("Vision/$tag", message, e) ?: run {
            if (e != null) {
                Log.e("Vision/$tag", message, e)
            } else {
                Log.e("Vision/$tag", message)
            }
        }
    }

    /**
     * Shorthand for error level without an exception; log is the debug-level equivalent.
     */
    fun e(tag: String, message: String) = error(tag, message, null)

    fun log(tag: String, message: String) = debug(tag, message, null)

    /**
     * A category named C with tag T is logged under Vision/C/T.
     */
    fun verbose(category: LogCategory, tag: String, message: String) = verbose("${category.name}/$tag", message, null)

    fun debug(category: LogCategory, tag: String, message: String) = debug("${category.name}/$tag", message, null)

    fun info(category: LogCategory, tag: String, message: String) = info("${category.name}/$tag", message, null)
}
