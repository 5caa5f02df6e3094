package com.lanrilor.signaturevalidation

/**
 * Checks the signature rules for ComplianceTasks; no rule is named yet.
 */
interface SignatureRuleChecker
