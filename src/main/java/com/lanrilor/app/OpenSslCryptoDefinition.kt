/*
 * Koin definition that gets OpenSSLCryptUtil through its getInstance factory rather than a
 * constructor, passing the Android context registered with Koin.
 */
package com.lanrilor.app

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OpenSslCryptoDefinition : Function2<Scope, DefinitionParameters, OpenSSLCryptUtil> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): OpenSSLCryptUtil {
        return OpenSSLCryptUtil.getInstance(receiver.androidContext())
    }
}
