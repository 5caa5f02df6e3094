package com.lanrilor.privacy.networking

/**
 * Enum value represents general type associated with the data
 * such as image or text or etc
 */

enum class HTTPContentType constructor(actualString: String) {
    /**
     * Only the JSON media type is defined; the constructor argument is a plain parameter, not a
     * property, so the string is not readable from an entry.
     */
    JSON("application/json");
}
