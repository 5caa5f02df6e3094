/*
 * Reports progress, downloads the SDK certificates through the Koin-resolved CertificateManager,
 * then hands the same data model to the next handler as soon as the download call returns.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers

import com.lanrilor.sdk.certificate.CertificateManager
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.koin.core.KoinComponent
import org.koin.core.get

class CertificateRefreshHandler : SDKDataModelHandler(), KoinComponent {
    override fun handle(dataModel: SDKDataModel) {
        reportProgress(dataModel)
        val certificateManager = get<CertificateManager>()
        certificateManager.downloadSdkCertificates()
        handleNextHandler(dataModel)
    }
}
