/*
 * Outcomes of a policy signing validation: SUCCESS, a generic FAILED, or the specific chain,
 * certificate, header or signature check that failed.
 */
package com.lanrilor.bizlib.policysigning

enum class PolicySigningResult {
    CERT_CHAIN_EMPTY,
    CERT_CHAIN_INVALID,
    CERT_CHAIN_CONTAINS_NON_CA_CERTIFICATE,
    CERT_CHAIN_FAILED_REVOCATION_CHECK,
    INVALID_KEY_USAGE_FOR_POLICY_SIGNING_CERT,
    BAD_CERTIFICATE,
    POLICY_SIGNING_CERT_EMPTY,
    POLICY_SIGNING_HEADER_MISSING,
    POLICY_SIGNING_OID_HEADER_MISSING,
    POLICY_SIGNING_SIGNATURE_VALIDATION_FAILED,
    SUCCESS,
    FAILED
}
