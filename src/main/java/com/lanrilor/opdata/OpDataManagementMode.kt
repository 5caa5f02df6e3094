package com.lanrilor.opdata

import com.lanrilor.sdk.AnchorAppEnrollmentState

/**
 * Each value is the mode's lower-case string form, such as "cope_workprofile" for
 * AE_COPE_WORK_PROFILE.
 */
enum class OpDataManagementMode(val value: String) {
    AE_WORK_MANAGED_DO("workmanaged"),
    AE_WORK_PROFILE_PO("workprofile"),
    AE_COPE_WORK_MANAGED("cope_workmanaged"),
    AE_COPE_WORK_PROFILE("cope_workprofile"),
    KNOX("knox"),
    KNOX_PLAY_FOR_WORK("knoxplayforwork"),
    AOSP("aosp"),
    LEGACY_ENROLLED("legacy"),
    REGISTERED("registered"),
    STAND_ALONE("standalone"),
    CONSUMER("consumer"),
    UNENROLLED("unenrolled"),
    UNKNOWN("unknown");

    companion object {
        /**
         * The when has no else branch, so adding an enrollment state breaks compilation until that
         * state is mapped here. STAND_ALONE and CONSUMER are never produced by this mapping, and
         * HUB_REGISTERED maps to REGISTERED.
         */
        fun fromEnrollmentStatus(enrollmentState: AnchorAppEnrollmentState): OpDataManagementMode {
            return when (enrollmentState) {
                AnchorAppEnrollmentState.DEVICE_OWNER -> AE_WORK_MANAGED_DO
                AnchorAppEnrollmentState.PROFILE_OWNER -> AE_WORK_PROFILE_PO
                AnchorAppEnrollmentState.DEVICE_OWNER_COPE -> AE_COPE_WORK_MANAGED
                AnchorAppEnrollmentState.PROFILE_OWNER_COPE -> AE_COPE_WORK_PROFILE
                AnchorAppEnrollmentState.KNOX -> OpDataManagementMode.KNOX
                AnchorAppEnrollmentState.KNOX_PLAY_FOR_WORK -> OpDataManagementMode.KNOX_PLAY_FOR_WORK
                AnchorAppEnrollmentState.AOSP -> OpDataManagementMode.AOSP
                AnchorAppEnrollmentState.LEGACY_ENROLLED -> OpDataManagementMode.LEGACY_ENROLLED
                AnchorAppEnrollmentState.HUB_REGISTERED -> OpDataManagementMode.REGISTERED
                AnchorAppEnrollmentState.UNENROLLED -> OpDataManagementMode.UNENROLLED
                AnchorAppEnrollmentState.UNKNOWN -> OpDataManagementMode.UNKNOWN
            }
        }
    }
}
