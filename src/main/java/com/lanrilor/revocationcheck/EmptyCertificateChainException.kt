/*
 * Carries a fixed message rejecting an empty chain for validation.
 */
package com.lanrilor.revocationcheck

class EmptyCertificateChainException : Exception("The chain to be validated should not be empty")
