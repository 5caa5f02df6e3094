/*
 * Carries a fixed message saying RevocationChecker must be initialized.
 */
package com.lanrilor.revocationcheck

class CheckerInitializationException() : Exception("RevocationChecker must be initialized")
