/*
 * Converts ComplianceTaskResult to and from JSON with Moshi, passing each of the five properties
 * to its own adapter, which is taken from the Moshi instance at construction. fromJson collects
 * fields by option index and throws when status or complianceTaskName is missing or null. It also
 * tracks in a bitmask whether payload was read, and uses that to choose between the primary
 * constructor and Kotlin's default-argument constructor. toJson always writes all five names in
 * declaration order.
 */
package com.lanrilor.core.compliance

import com.squareup.moshi.JsonReader
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class ComplianceTaskResultJsonAdapter(moshi: com.squareup.moshi.Moshi) :
    com.squareup.moshi.JsonAdapter<ComplianceTaskResult>() {
    /**
     * The option order fixes the index returned by reader.selectName: 0 is status through 4 is payload,
     * matching the when branches below.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        JsonReader.Options.of(
            "status",
            "uiString",
            "complianceTaskName",
            "failureAction",
            "payload"
        )

    private val statusAdapter: com.squareup.moshi.JsonAdapter<ComplianceStatus> =
        moshi.adapter(
            ComplianceStatus::class.java,
            emptySet(),
            "status"
        )

    /**
     * Both String adapters come from the same Java type; the non-null rule for complianceTaskName
     * is enforced in fromJson, not by the adapter.
     */
    private val uiStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "uiString"
        )

    private val complianceTaskNameAdapter: com.squareup.moshi.JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "complianceTaskName"
        )

    private val failureActionAdapter: com.squareup.moshi.JsonAdapter<ComplianceAction?> =
        moshi.adapter(
            ComplianceAction::class.java,
            emptySet(),
            "failureAction"
        )

    /**
     * Declaring Any lets payload hold whatever Moshi's object adapter produces for the JSON value,
     * such as maps, lists, strings, numbers or booleans.
     */
    private val payloadAdapter: com.squareup.moshi.JsonAdapter<Any?> =
        moshi.adapter(
            Any::class.java,
            emptySet(),
            "payload"
        )

    @Volatile
    private var constructorRef: Constructor<ComplianceTaskResult>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ComplianceTaskResult").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ComplianceTaskResult {
        reader.beginObject()
        var status: ComplianceStatus? = null
        var uiString: String? = null
        var complianceTaskName: String? = null
        var failureAction: ComplianceAction? = null
        var payload: Any? = null
        // Every bit starts set, meaning each defaultable parameter uses its default; only bit 4,
        // for payload as the fifth parameter, is ever cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            // An unknown name gives -1, and its name and value are skipped so extra JSON fields
            // are ignored. A repeated name overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    status = statusAdapter.fromJson(reader)
                    if (status == null) {
                        // An explicit JSON null for a non-null property fails here rather than at
                        // construction, and the error names the property and the reader's path.
                        throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "status",
                            "status",
                            reader
                        )
                    }
                }
                1 -> uiString = uiStringAdapter.fromJson(reader)
                2 -> {
                    complianceTaskName = complianceTaskNameAdapter.fromJson(reader)
                    if (complianceTaskName == null) {
                        throw com.squareup.moshi.internal.Util.unexpectedNull(
                            "complianceTaskName",
                            "complianceTaskName",
                            reader
                        )
                    }
                }
                3 -> failureAction = failureActionAdapter.fromJson(reader)
                4 -> {
                    payload = payloadAdapter.fromJson(reader)
                    // Clearing bit 4 records that payload was present, even when its JSON value
                    // was null: -1 and inv(0x10) gives -17.
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When payload was present the primary constructor is called directly, but a missing
        // status or complianceTaskName still throws.
        if (mask0 == -17) {
            @Suppress("UNCHECKED_CAST")
            return ComplianceTaskResult(
                status = status ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "status",
                    "status",
                    reader
                ),
                uiString = uiString,
                complianceTaskName = complianceTaskName ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "complianceTaskName",
                    "complianceTaskName",
                    reader
                ),
                failureAction = failureAction,
                payload = payload
            )
        } else {
            // Otherwise the synthetic constructor receives the mask and a null marker argument,
            // and the set bit 4 makes Kotlin use payload's default of null.
            val localConstructor: Constructor<ComplianceTaskResult>? = this.constructorRef
            val constructor: Constructor<ComplianceTaskResult> = localConstructor ?:
                ComplianceTaskResult::class.java.getDeclaredConstructor(
                    ComplianceStatus::class.java,
                    String::class.java,
                    String::class.java,
                    ComplianceAction::class.java,
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return constructor.newInstance(
                status ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "status",
                    "status",
                    reader
                ),
                uiString,
                complianceTaskName ?: throw com.squareup.moshi.internal.Util.missingProperty(
                    "complianceTaskName",
                    "complianceTaskName",
                    reader
                ),
                failureAction,
                payload,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ComplianceTaskResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Nullable properties are still written by name, with their null values passed on to the
        // property adapters.
        writer.beginObject()
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.name("uiString")
        uiStringAdapter.toJson(writer, value.uiString)
        writer.name("complianceTaskName")
        complianceTaskNameAdapter.toJson(writer, value.complianceTaskName)
        writer.name("failureAction")
        failureActionAdapter.toJson(writer, value.failureAction)
        writer.name("payload")
        payloadAdapter.toJson(writer, value.payload)
        writer.endObject()
    }
}
