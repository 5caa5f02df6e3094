/*
 * Clears compliance reports and continues the chain only from ComplianceManager's completion
 * callback, so later handlers wait for the clear.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel

class ClearReportsHandler: SDKDataModelHandler() {
    override fun handle(dataModel: SDKDataModel?) {
        reportProgress(dataModel)
        ComplianceManager.clearReports {
            handleNextHandler(dataModel)
        }
    }
}
