/*
 * Reads and writes OSVersionPolicy as JSON with Moshi, passing each property to a delegate adapter
 * obtained in init. fromJson matches names by their position in options and rejects a missing or
 * null version or versionOperator. It also records in a bit mask whether failureAction appeared.
 * If it did, the data class constructor is called directly. If not, Kotlin's synthetic
 * default-argument constructor is found by reflection, cached in constructorRef and called with
 * the mask, so failureAction takes its default. toJson writes the three properties in declaration
 * order.
 */
package com.lanrilor.core.compliance.task

import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.policymodel.Operators
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [OSVersionComplianceTask.OSVersionPolicy].
 */
class OSVersionComplianceTask_OSVersionPolicyJsonAdapter(moshi: Moshi) :
        JsonAdapter<OSVersionComplianceTask.OSVersionPolicy>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is version, 1 is
     * versionOperator and 2 is failureAction.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("version", "versionOperator",
            "failureAction")
    private val stringAdapter: JsonAdapter<String>
    private val versionOperatorAdapter: JsonAdapter<Operators>
    private val nullableComplianceActionAdapter: JsonAdapter<ComplianceAction?>
    /**
     * Volatile, so a constructor stored by one thread is visible to others. It stays null until
     * the first object without failureAction is read.
     */
    @Volatile
    private var constructorRef: Constructor<OSVersionComplianceTask.OSVersionPolicy>? = null

    override fun toString(): String = StringBuilder(61)
            .append("GeneratedJsonAdapter(").append("OSVersionComplianceTask.OSVersionPolicy")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): OSVersionComplianceTask.OSVersionPolicy {
        var version: String? = null
        var versionOperator: Operators? = null
        var failureAction: ComplianceAction? = null

        // Starts with every bit set. A set bit tells the synthetic constructor to use the default
        // value for that parameter. Only bit 2 (failureAction, the third parameter) is ever
        // cleared.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names and their values are skipped, so extra JSON properties are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    version = stringAdapter.fromJson(reader)
                    // An explicit JSON null for version is rejected here. An absent version is
                    // rejected only after the object ends.
                    if (version == null) {
                        throw Util.unexpectedNull("version", "version", reader)
                    }
                }

                1 -> {
                    versionOperator = versionOperatorAdapter.fromJson(reader)
                    if (versionOperator == null) {
                        throw Util.unexpectedNull("versionOperator", "versionOperator", reader)
                    }
                }

                2 -> {
                    // A JSON null is accepted here and still counts as present, so the mask bit is
                    // cleared either way.
                    failureAction = nullableComplianceActionAdapter.fromJson(reader)
                    // -1 and 0xfffffffb clears bit 2, giving 0xfffffffb, which is -5 as an Int.
                    _mask0 = _mask0 and 0xfffffffb.toInt()
                }
            }
        }
        // After endObject, a mask equal to 0xfffffffb means failureAction was read, so no
        // parameter needs its default.
        reader.endObject()
        // failureAction was present, so no default value is needed
        if (_mask0 == 0xfffffffb.toInt()) {
            if (version == null) {
                throw Util.missingProperty("version", "version", reader)
            } else {
                if (versionOperator == null) {
                    throw Util.missingProperty("versionOperator", "versionOperator", reader)
                } else {
                    return OSVersionComplianceTask.OSVersionPolicy(
                            version,
                            versionOperator,
                            failureAction
                    )
                }
            }
        }
        val constructorRef1 = constructorRef
        val constructor: Constructor<OSVersionComplianceTask.OSVersionPolicy> =
                if (constructorRef1 == null) {
                    // The parameter list matches the synthetic constructor Kotlin emits for a
                    // class with default values: the three properties, an Int mask and a
                    // DefaultConstructorMarker.
                    val localConstructor =
                            OSVersionComplianceTask.OSVersionPolicy::class.java.getDeclaredConstructor(
                                    String::class.java,
                                    Operators::class.java,
                                    ComplianceAction::class.java,
                                    Int::class.javaPrimitiveType,
                                    Util.DEFAULT_CONSTRUCTOR_MARKER
                            )
                    this.constructorRef = localConstructor
                    localConstructor
                } else {
                    constructorRef1
                }
        val instance: OSVersionComplianceTask.OSVersionPolicy
        if (version == null) {
            throw Util.missingProperty("version", "version", reader)
        } else {
            if (versionOperator == null) {
                throw Util.missingProperty("versionOperator", "versionOperator", reader)
            } else {
                // The mask is still -1 here, so bit 2 is set and failureAction gets its default of
                // null. The marker argument is passed as null.
                instance = constructor.newInstance(
                        version,
                        versionOperator,
                        failureAction,
                        _mask0,
                        null
                )
                return instance
            }
        }
    }

    /**
     * The explicit null check is needed because the parameter type allows null. Wrapping the
     * adapter with nullSafe() handles writing null values.
     */
    override fun toJson(writer: JsonWriter, value_: OSVersionComplianceTask.OSVersionPolicy?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("version")
            stringAdapter.toJson(writer, value_.version)
            writer.name("versionOperator")
            versionOperatorAdapter.toJson(writer, value_.versionOperator)
            writer.name("failureAction")
            // Whether a null failureAction appears in the output depends on the writer's
            // serializeNulls setting.
            nullableComplianceActionAdapter.toJson(writer, value_.failureAction)
            writer.endObject()
        }
    }

    /**
     * Delegate adapters are fetched once per adapter instance, with no qualifier annotations, and
     * are reused by every fromJson and toJson call.
     */
    init {
        val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
                "version")
        this.stringAdapter = stringAdapter
        val versionOperatorAdapter: JsonAdapter<Operators> =
                moshi.adapter<Operators>(Operators::class.java, emptySet(),
                        "versionOperator")
        this.versionOperatorAdapter = versionOperatorAdapter
        val nullableComplianceActionAdapter: JsonAdapter<ComplianceAction?> =
                moshi.adapter<ComplianceAction?>(ComplianceAction::class.java, emptySet(),
                        "failureAction")
        this.nullableComplianceActionAdapter = nullableComplianceActionAdapter
    }
}
