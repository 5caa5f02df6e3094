/*
 * Runtime exception for SDK context failures that can carry an SDKErrorCode. Only the code-taking
 * constructor sets the code; the message constructors leave it at NONE.
 */
package com.lanrilor.sdk.context

open class SDKContextException : RuntimeException  {

    var errorCode : SDKErrorCode = SDKErrorCode.NONE
        private set

    /**
     * Constructors
     */
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
    constructor(errorCode: SDKErrorCode) :  super(errorCode.getDescription()) {
        this.errorCode =  errorCode
    }

    /**
     * The numeric code is a plain constructor parameter and is not stored; only the description is
     * kept and used as the exception message.
     */
    enum class SDKErrorCode (code:Int, private val description:String) {
        NONE(0,"None"),
        SDK_DECRYPTION_FAILED(1,"SDK Initialization failed.")
        ;
        fun getDescription() : String {
            return description
        }
    }
}
