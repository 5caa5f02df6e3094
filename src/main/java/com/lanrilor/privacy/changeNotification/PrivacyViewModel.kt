/*
 * Display values for one privacy item: title, optional subtitle, image id.
 */
package com.lanrilor.privacy.changeNotification

data class PrivacyViewModel(val title: String, val subTitle: String?, val imageId: Int)
