/*
 * Declares an exception type with no message and no cause.
 */
package com.vmware.ws1sdkoauthapilib.microsoft

class SDKMSALException: Exception()
