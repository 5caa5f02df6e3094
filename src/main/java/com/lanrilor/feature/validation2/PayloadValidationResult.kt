/*
 * Pairs an error code with content; ConfigValidator returns 0 with the verified content on
 * success, and on failure one of these nonzero codes with null content.
 */
package com.lanrilor.feature.validation2

internal data class PayloadValidationResult(val errorCode: Int, val content: String?){
    companion object {
        const val CERTIFICATE_REVOCATION_CHECK_FAILED = 1
        const val COMMON_NAME_VERIFICATION_FAILED = 3
        const val CERTIFICATE_CHAIN_VALIDATION_FAILED = 4
        const val SIGNED_CERTIFICATE_SYNTAX_INVALID = 5
        const val SIGNATURE_CERT_DATA_EXTRACTION_FAILED = 6
        const val SIGNATURE_CONTEXT_DATA_EXTRACTION_FAILED = 7
        const val SIGNATURE_BASE_DATA_EXTRACTION_FAILED = 8
        const val SIGNATURE_VERIFICATION_FAILED = 9
    }
}
