/*
 * Decides how the compliance settings fetch happens before the chain moves on. SDKContext and
 * ComplianceWorkScheduler are resolved from Koin, and the login collector id comes from the
 * application context. The handler either schedules fetch work and continues at once, or hands the
 * rest of the chain to a settings listener.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import com.lanrilor.core.compliance.ComplianceWorkScheduler
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ComplianceManager
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Schedules the compliance settings fetch for the current login when the application context
 * implements [SdkContextListener]. Otherwise the chain continues once the settings listener
 * registered on [SDKContext] is called.
 */
class ComplianceSettingsHandler: SDKDataModelHandler(), KoinComponent {

        override fun handle(dataModel: SDKDataModel?) {
            reportProgress(dataModel)

            val sdkContext = get<SDKContext>()
            val scheduler = get<ComplianceWorkScheduler>()

            if (sdkContext.getContext() is SdkContextListener) {
                val collector = sdkContext.getContext() as SdkContextListener
                val collectorId = collector.loginCollectorId

                // Pending compliance actions come first: when handleComplianceActions returns
                // true, nothing is scheduled and this handler does not call the next handler.
                if(!ComplianceManager.handleComplianceActions()) {

                    // Work is scheduled only when no settings are stored for this collector id,
                    // but the chain continues in both cases.
                    if (!sdkContext.hasSettingsFor(collectorId)) {
                        scheduler.scheduleWork()
                    }
                    handleNextHandler(dataModel)
                }
            } else {
                AppLogger.warnWithTagAndThrowable(TAG, "Application needs to implement SDKLoginDataCollector " +
                        "for compliance settings fetch scheduling to work")
              // The chain resumes only when SDKContext calls this listener.
              sdkContext.addSettingsListener { handleNextHandler(dataModel) }
            }
    }

    companion object {

        /**
         * Tag for logging
         */
        private const val TAG = "ComplianceSettingsHandler"
    }
}
