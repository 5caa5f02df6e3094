/*
 * Koin definition that builds a FetchEscrowedKeyMessage from a Context and an EscrowRecord, which
 * the caller passes as definition parameters in that order.
 */
package com.lanrilor.app

import android.content.Context
import com.lanrilor.keymanagement.unifiedpin.escrow.FetchEscrowedKeyMessage
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FetchEscrowedKeyMessageDefinition : Function2<Scope, DefinitionParameters, FetchEscrowedKeyMessage> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): FetchEscrowedKeyMessage {
        val (context: Context, escrowDataModel: EscrowRecord) = parameters
        // The record's enrollmentUserId, serverUrl, key, alias and token are passed by position,
        // so their order must match the constructor's.
        return FetchEscrowedKeyMessage(context, escrowDataModel.enrollmentUserId, escrowDataModel.serverUrl, escrowDataModel.key, escrowDataModel.alias, escrowDataModel.token)
    }
}
