package com.lanrilor.privacy.ui

import android.graphics.Typeface

/**
 * One row of a privacy list: its texts, the screen it opens and, for device management rows,
 * the section that screen shows.
 */
class AWPrivacyData {
    var title: String? = null
    var description: String? = null
    /**
     * A null fragmentType makes a tapped row open nothing.
     */
    var fragmentType: AWPrivacyFragmentsType? = null
    var typeface: Typeface? = null
    var url: String? = null
    var webViewTitle: String? = null
    /**
     * Passed on by name under DEVICE_MANAGEMENT_ITEM_TYPE.
     */
    var itemType: DeviceManagementItemType? = null

    enum class DeviceManagementItemType {
        WhatWeCannotSee,
        WhatWeCollect,
        HowWeCanProtectYou
    }
}
