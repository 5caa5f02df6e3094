package com.vmware.chameleon

import android.app.Application

// ChameleonApplication extends Application to a Chameleon application.
// Once the onCreate method has been called, the application can be started using the startChameleon
// method and the parameters configuring the Chameleon context.
open class ChameleonApplication : Application(), ChameleonContext by ContextDelegate() {
    /**
     * One shared instance, so modules added to it stay for every later start that uses the
     * default.
     */
    val defaultConfig: Configuration = Configuration("12345".toCharArray())

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so the delegate gets a fully initialised application;
        // startChameleon is only valid after this.
        chameleonContextCreate(this)
    }
    fun startChameleon(config: Configuration = defaultConfig): Boolean {
        val future = startChameleonContext(config);
        // Blocks the calling thread until the context reports whether it started; false means the
        // start failed.
        return future.get()
    }
}
