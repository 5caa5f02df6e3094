/*
 * Holds enums for activity types, verbose log kinds and reporting servers, and switches the
 * reporting collector URL setting between production and staging.
 */
package com.vmware.xsw.opdata

import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log

object OperationalData {

    enum class ActivityType {
        User,
        Service,
        Launch
    }

    enum class VerboseLog {
        DroppedEvents
    }

    enum class ReportingServer {
        Production,
        Staging
    }

    /**
     * Nothing is written here directly; the block goes to OperationalDataLauncher.launch, and each
     * branch overwrites the same services.supercollider._.url key, so the most recently run
     * selection is the one in effect.
     */
    public fun selectServer(server: ReportingServer) {
        OperationalDataLauncher.launch {
            when(server) {
                OperationalData.ReportingServer.Production -> {
                    log(LoggerLevel.info, "Reporting to production server")
                    OperationalDataLauncher.settings.setString(
                        "services.supercollider._.url",
                        "https://reporting.example/sc/api/collectors/workspace_one_operations/batch"
                    )
                }
                OperationalData.ReportingServer.Staging -> {
                    log(LoggerLevel.info, "Reporting to staging server")
                    OperationalDataLauncher.settings.setString(
                        "services.supercollider._.url",
                        "https://reporting-staging.example/ph-stg/api/hyper/send?_c=workspace_one_operations"
                    )
                }
            }
        }
    }
}
