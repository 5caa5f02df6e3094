/*
 * Declares the one contract the application object offers the SDK. It merges the configuration,
 * channel, command, key, scripting, preference-error, branding, pinning, beacon, clipboard and
 * certificate-rotation interfaces and adds a few lifecycle members of its own. AWApplication
 * implements it, mostly by forwarding to its delegate.
 */
package com.lanrilor.app

import com.lanrilor.bizlib.beacon.BeaconPayloadFactory
import com.lanrilor.bizlib.command.CommandConfig
import com.lanrilor.certpinning.SSLPinningContext
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
import com.lanrilor.login.branding.BrandingProvider
import com.lanrilor.mutualtls.CertificateRotationListener
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.configuration.SettingsChangeListener
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener
import com.lanrilor.sdk.p2p.ChannelRegistry
import com.lanrilor.storage.PreferenceErrorListener
import com.vmware.chameleon.ChameleonContext
import support.core.push.ChameleonSupport
import app.clipboard.ServiceListener

/**
 * App context contract that combines the SDK's component interfaces.
 */
interface SdkAppContext : ConfigSource, SdkContextListener, ChannelRegistry, CommandConfig,
    UnifiedPinComponents, ChameleonSupport,
    PreferenceErrorListener, BrandingProvider, SettingsChangeListener, SSLPinningContext, BeaconPayloadFactory,
    ServiceListener, CertificateRotationListener, ChameleonContext {

    fun isEnrollmentComplete(): Boolean

    fun clearSession()

    /**
     * In AWApplication this maps to feature module set-up, startService maps to starting the login
     * session, and stopService maps to the delegate's stopService.
     */
    fun initializeServices()

    fun startService()

    fun stopService()

    /** The night mode the delegate applies at start-up (AppCompatDelegate.setDefaultNightMode). */
    fun getAppGroup(): Int

}
