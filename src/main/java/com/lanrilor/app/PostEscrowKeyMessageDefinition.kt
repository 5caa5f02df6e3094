/*
 * Koin definition that builds a PostEscrowKeyMessage from three caller-supplied parameters: a
 * Context, an EscrowRecord and the escrow key bytes.
 */
package com.lanrilor.app

import android.content.Context
import com.lanrilor.keymanagement.unifiedpin.escrow.PostEscrowKeyMessage
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PostEscrowKeyMessageDefinition : Function2<Scope, DefinitionParameters, PostEscrowKeyMessage> {

    override fun invoke(receiver: Scope, parameters: DefinitionParameters): PostEscrowKeyMessage {
        val (context: Context, escrowDataModel: EscrowRecord, escrowKey: ByteArray) = parameters
        // The separate escrowKey goes in fourth, between serverUrl and the record's own key. The
        // other record fields follow by position in the constructor's order.
        return PostEscrowKeyMessage(context, escrowDataModel.enrollmentUserId, escrowDataModel.serverUrl, escrowKey, escrowDataModel.key, escrowDataModel.alias, escrowDataModel.token)
    }
}
