package vision.ux.core.util.log

/**
 * The area a kit log line comes from; it prefixes the tag.
 */
enum class LogCategory {
    /**
     * UI is the only category.
     */
    UI
}
