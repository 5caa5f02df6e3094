/*
 * Koin definition that builds an SslFailureReporter from a Context and the PinningState, both
 * looked up in the scope.
 */
package com.lanrilor.app

import android.content.Context
import com.lanrilor.certpinning.PinningState
import com.lanrilor.certpinning.SslFailureReporter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ReachabilityMonitorDefinition : Function2<Scope, DefinitionParameters, SslFailureReporter> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): SslFailureReporter {
        // Unlike the androidContext() calls elsewhere, the Context comes from a plain get lookup,
        // so a Context definition must be resolvable.
        return SslFailureReporter(receiver.get<Context>(), receiver.get<PinningState>())
    }
}
