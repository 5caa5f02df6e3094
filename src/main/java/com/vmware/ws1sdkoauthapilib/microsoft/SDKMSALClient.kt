/*
 * Holds an internal enum of partner device states, each paired with an integer code.
 */
package com.vmware.ws1sdkoauthapilib.microsoft

import androidx.annotation.Keep

class SDKMSALClient {

    internal enum class PartnerDeviceState(value: Int) {
        UNKNOWN(0),
        CONDITIONAL_ACCESS_NOT_CONFIGURED(1),
        REGISTRATION_REQUIRED(2),
        REGISTRATION_FAILED(3),
        USER_INTERACTION_REQUIRED(4),
        DEVICE_WAITING_TO_BE_COMPLIANT(5),
        DEVICE_COMPLIANT(6),
        DEVICE_NOT_COMPLIANT(7);

        @Keep
        companion object {
            /**
             * Indexes by declaration order, so code 2 gives REGISTRATION_REQUIRED; codes outside
             * 0..7 throw.
             */
            fun getState(value: Int): PartnerDeviceState {
                return values()[value];
            }
        }
    }
}
