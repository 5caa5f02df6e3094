/*
 * Koin definition that assembles a RevocationCheckManager from the Android context and four other
 * dependencies, all resolved from Koin. It takes nothing from the definition parameters.
 */
package com.lanrilor.app

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.revocationcheck.RevocationCheckManager
import com.lanrilor.sdk.certificate.CertificateManager
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.CertificateUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RevocationCheckDefinition : Function2<Scope, DefinitionParameters, RevocationCheckManager> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): RevocationCheckManager {
        // CertificateUtils and OpenSSLCryptUtil come from their own definitions in this package.
        // SDKContext and CertificateManager must also be registered, or resolution fails before
        // construction.
        return RevocationCheckManager(receiver.androidContext(), receiver.get<SDKContext>(), receiver.get<CertificateUtils>(), receiver.get<CertificateManager>(), receiver.get<OpenSSLCryptUtil>())
    }
}
