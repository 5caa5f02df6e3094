/*
 * Filter that forces features from channels ordered before leastStableMilestone in FeatureChannel
 * to UNAVAILABLE, with their properties cleared and expire time set to 0.
 */
package com.lanrilor.feature.stability

import com.lanrilor.feature.Feature
import com.lanrilor.feature.FeatureChannel
import com.lanrilor.feature.FeatureFilter
import com.lanrilor.feature.FeatureState
import com.lanrilor.feature.StateValue

class MilestoneStateFilter(
    private val leastStableMilestone: FeatureChannel
) : FeatureFilter {

    override fun apply(builder: FeatureState.Builder, feature: Feature) {
        // Builders that are already UNAVAILABLE are left as they are, so their properties and
        // expire time stay.
        if (feature.channel.ordinal < leastStableMilestone.ordinal &&
            builder.value != StateValue.UNAVAILABLE
        ) {
            builder.value = StateValue.UNAVAILABLE
            builder.clearProperties()
            builder.expireTime = 0L
        }
    }
}
