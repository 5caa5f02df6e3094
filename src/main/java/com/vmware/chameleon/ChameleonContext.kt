package com.vmware.chameleon

import android.content.Context
import com.vmware.chameleon.function.FunctionFactory
import java.util.concurrent.Future

/**
 * Most calls return a Future, so their outcome is only known after get().
 */
interface ChameleonContext {
    // Create the chameleon context
    fun chameleonContextCreate(app: Context)
    // Start the Chameleon context using the provided configuration
    // If the context is started successfully return true, otherwise false.
    fun startChameleonContext(config: Configuration): Future<Boolean>
    // Register a new function with the given name using a factory parameter
    fun registerFunction(name: String, factory: FunctionFactory)
    // Evaluate a JavaScript snippet
    fun evaluateScript(script: String): Future<Boolean>
    // Emit an event which will be handled by the JavaScript
    // Returns true if the event is propagated succesfully, otherwise false
    fun emitEvent(eventId: String, eventData: String, isJSON: Boolean): Future<Boolean>
    // Stop the Chameleon context.
    @Throws(InterruptedException::class, java.util.concurrent.ExecutionException::class)
    fun stopChameleonContext()
    // Query if the driver supports a specified event
    fun hasEvent(eventId: String): Future<Boolean>
    // Set the specified resource path and mapping to load JavaScript files
    fun setResourcePathMapping(prefix: String, path: String): Future<Boolean>
    // Set the specified path and mapping for the context to load private files
    fun setStoragePathMapping(prefix: String, path: String): Future<Boolean>
}
