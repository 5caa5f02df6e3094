package app.feature.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Feature Config Holder
@Serializable
@SerialName("com.vmware.ws1.fm.serialization.FeaturesConfigHolder")
data class FeaturesConfigHolder(val features: Map<String, List<StateValueConfig>>)
