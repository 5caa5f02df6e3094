/*
 * Acts as a step in the SDKDataModelHandler chain: it reports progress and unregisters the
 * compliance listener, then passes the model on only when handleComplianceActions returns false.
 */
package com.lanrilor.keymanagement.unifiedpin

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler
import com.lanrilor.util.ComplianceManager

internal class UnifiedPinHandler : SDKDataModelHandler() {
    override fun handle(dataModel: SDKDataModel) {
        reportProgress(dataModel)
        ComplianceManager.unregisterListener()
        val complianceActions = ComplianceManager.handleComplianceActions()
        if (!complianceActions) {
            handleNextHandler(dataModel)
        }
    }
}
