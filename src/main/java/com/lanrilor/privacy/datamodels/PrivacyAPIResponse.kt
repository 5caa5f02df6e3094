package com.lanrilor.privacy.datamodels

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Data class which represents the response of the API call for fetching web clip content
 * at runtime
 *
 * @property whatWeCollect is the list of privacy items under the "What We Collect" section of
 * privacy web clip
 * @property whatWeCannotSee is the list of privacy items under the "What We Cannot See" section
 * of privacy web clip
 * @property howWeCanProtectYou is the list of privacy items under the "How We Can Protect You" section
 * of privacy web clip
 * @property ownershipTypeMask is the ownership type mask received with the response
 *
 */
@JsonClass(generateAdapter = true)
data class PrivacyAPIResponse(
    @Json(name = "WhatWeCannotSee")
    val whatWeCannotSee: List<PrivacyItem>,
    @Json(name = "WhatWeCollect")
    val whatWeCollect: List<PrivacyItem>,
    @Json(name = "HowWeCanProtectYou")
    val howWeCanProtectYou: List<PrivacyItem>,
    @Json(name = "OwnershipTypeMask")
    val ownershipTypeMask: Int
)
