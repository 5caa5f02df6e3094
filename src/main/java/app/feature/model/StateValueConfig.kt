/*
 * Declares one feature state entry with optional properties and match criteria. The init block
 * converts each raw JSON criterion into its JSON text, so matching works on plain string maps.
 */
package app.feature.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Feature state value config
@Serializable
@SerialName("com.vmware.ws1.fm.serialization.StateValueConfig")
data class StateValueConfig(
    val state: String,
    val properties: Map<String, String>? = null,
    val criterion_map: Map<String, JsonElement>? = null) {
    val criterion: HashMap<String, String> = HashMap()

    // Copy criterion_map entries into criterion as strings
    init {
        criterion_map?.forEach {
            // JsonElement.toString yields JSON text, so a string value keeps its quotes and an
            // object stays parseable JSON, as the rm.time handling expects.
            criterion[it.key] = it.value.toString()
        }
    }

}
