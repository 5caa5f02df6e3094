package vision.log

/**
 * Log sink of the UI kit. The companion writes to the kit's logger, so `VisionLog.debug(tag, ...)`
 * logs directly.
 */
interface VisionLog {
    fun verbose(tag: String, message: String, e: Exception? = null)

    fun debug(tag: String, message: String, e: Exception? = null)

    fun info(tag: String, message: String, e: Exception? = null)

    fun warn(tag: String, message: String, e: Exception? = null)

    fun error(tag: String, message: String, e: Exception? = null)

    /**
     * The companion delegates to VisionLogger, so calls made on VisionLog itself reach that
     * logger.
     */
    companion object : VisionLog by VisionLogger
}
