package com.lanrilor.signaturevalidation

/**
 * The signature lists that trust is decided on: LanriLor signatures with the packages each may
 * sign, and the implicitly trusted SDK signatures.
 */
object SignatureAllowLists {
    /**
     * This is a getter, not a stored value: every read calls getRuleMap again, just as
     * getLanriLorAppSignatures does.
     */
    val allowLists: Map<String, List<String>>
        get() = getRuleMap()

    fun getLanriLorAppSignatures(): Map<String, List<String>> = getRuleMap()

    fun getNonVMwareSdkSignatures(): Set<String> = getNameSet()

    fun getThirdPartySdkSignatures(): Set<String> = getSecondarySet()
}
