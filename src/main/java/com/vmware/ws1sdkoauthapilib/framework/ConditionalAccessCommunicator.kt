package com.vmware.ws1sdkoauthapilib.framework

/**
 * Holds only the partner type enum and declares no members.
 */
interface ConditionalAccessCommunicator {

    /** possible values for returning partners ID*/
    enum class PartnerType(partnerType: Int) {
        MICROSOFT(1),
        GOOGLE(2)
    }
}
