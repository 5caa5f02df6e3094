/*
 * Forwards each result delivered to this Android ResultReceiver to the optional listener. If no
 * listener is set, the result is dropped.
 */
package com.lanrilor.login

import android.os.Bundle
import android.os.ResultReceiver

class EnrollmentResultReceiver protected constructor() : ResultReceiver(null) {

    var listener: ResultListener? = null

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        listener?.onResult(resultCode, resultData)
    }

    interface ResultListener {
        fun onResult(resultCode: Int, resultData: Bundle?)
    }
}
