/*
 * Wraps one Data record, read from a top-level key named data.
 */
package com.lanrilor.feature.models

data class FeaturesConfigModel(
    val data: Data
)
