/*
 * Koin definition that builds a BiometricManager for a Context that the caller passes as a
 * definition parameter.
 */
package com.lanrilor.app

import android.content.Context
import androidx.biometric.BiometricManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object BiometricManagerDefinition : Function2<Scope, DefinitionParameters, BiometricManager> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): BiometricManager {
        // The Context is the first positional definition parameter, so callers must pass it first.
        val (context: Context) = parameters
        return BiometricManager.from(context)
    }
}
