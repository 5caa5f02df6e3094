package com.lanrilor.util

/**
 * What ApplicationInfoUtility found out about an installed package, filled in check by check.
 */
class ApplicationInformation(
    applicationType: ApplicationType,
    signatureValidity: SignatureValidity,
    appInstalled: Boolean
) {
    private var type = applicationType
    private var validity = signatureValidity
    private var installed = appInstalled
    /**
     * Not a constructor argument: it reads false until setIsInstallerSourceValid has run.
     */
    private var installerValid = false

    /**
     * Read-only to callers; each value changes only through its setter as a check completes.
     */
    val applicationType: ApplicationType
        get() = type
    val signatureValidity: SignatureValidity
        get() = validity
    val appInstalled: Boolean
        get() = installed
    val isInstallerSourceValid: Boolean
        get() = installerValid

    fun setApplicationType(applicationType: ApplicationType) {
        type = applicationType
    }

    fun setSignatureValidity(signatureValidity: SignatureValidity) {
        validity = signatureValidity
    }

    fun setAppInstalled(appInstalled: Boolean) {
        installed = appInstalled
    }

    fun setIsInstallerSourceValid(valid: Boolean) {
        installerValid = valid
    }
}
