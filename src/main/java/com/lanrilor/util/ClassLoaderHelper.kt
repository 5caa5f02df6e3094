package com.lanrilor.util

/**
 * Looks up classes that only some devices' frameworks have.
 */
open class ClassLoaderHelper {

    open fun loadClassOrNull(className: String): Class<*>? {
        return try {
            // forName also initializes the class, so its static initializers run here.
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }

    open fun isClassAvailable(className: String): Boolean = loadClassOrNull(className) != null
}
