package com.vmware.chameleon.function

import java.io.IOException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import org.json.JSONException

/**
 * A function the JavaScript runtime calls by name through FunctionRegistry: it takes the call's
 * arguments and answers with one output.
 */
interface Function {
    @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class, JSONException::class)
    fun invoke(args: Array<FunctionArg>?): FunctionOutput
}
