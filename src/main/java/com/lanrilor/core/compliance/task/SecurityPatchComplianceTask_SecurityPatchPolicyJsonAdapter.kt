/*
 * Converts SecurityPatchPolicy to and from JSON with Moshi, using delegate adapters for the Date,
 * the operator and the optional failure action. fromJson requires patchDate and versionOperator,
 * throwing when either is absent or explicitly null. A bit mask records whether failureAction was
 * present. If it was, the data class is built directly. If not, a reflected synthetic constructor
 * is looked up once, kept in constructorRef and given the mask so that failureAction defaults to
 * null. toJson always names all three properties.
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
import java.util.Date

/**
 * JSON adapter for [SecurityPatchComplianceTask.SecurityPatchPolicy].
 */
class SecurityPatchComplianceTask_SecurityPatchPolicyJsonAdapter(moshi: Moshi) :
        JsonAdapter<SecurityPatchComplianceTask.SecurityPatchPolicy>() {
    /**
     * selectName returns the index of a matching name here: 0 is patchDate, 1 is versionOperator
     * and 2 is failureAction. Any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("patchDate", "versionOperator", "failureAction")
    private val dateAdapter: JsonAdapter<Date>
    private val versionOperatorAdapter: JsonAdapter<Operators>
    private val nullableComplianceActionAdapter: JsonAdapter<ComplianceAction?>
    /**
     * Filled on the first read that lacks failureAction. Volatile makes the stored reference
     * visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<SecurityPatchComplianceTask.SecurityPatchPolicy>? = null

    override fun toString(): String = StringBuilder(69)
            .append("GeneratedJsonAdapter(").append("SecurityPatchComplianceTask.SecurityPatchPolicy")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): SecurityPatchComplianceTask.SecurityPatchPolicy {
        var patchDate: Date? = null
        var versionOperator: Operators? = null
        var failureAction: ComplianceAction? = null

        // All bits start set, meaning every defaultable parameter uses its default. Reading
        // failureAction clears only bit 2.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Properties not listed in options are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    patchDate = dateAdapter.fromJson(reader)
                    // A present but null patchDate fails immediately, while an absent one fails
                    // after the loop.
                    if (patchDate == null) {
                        throw Util.unexpectedNull("patchDate", "patchDate", reader)
                    }
                }
                1 -> {
                    versionOperator = versionOperatorAdapter.fromJson(reader)
                    if (versionOperator == null) {
                        throw Util.unexpectedNull("versionOperator", "versionOperator", reader)
                    }
                }
                2 -> {
                    // Even a JSON null counts as present, so failureAction is then null by choice
                    // rather than by default.
                    failureAction = nullableComplianceActionAdapter.fromJson(reader)
                    // -1 and 0xfffffffb leaves every bit set except bit 2, which is -5 as an Int.
                    _mask0 = _mask0 and 0xfffffffb.toInt()
                }
            }
        }
        // The mask equals 0xfffffffb only when failureAction was read, so the ordinary constructor
        // can be used.
        reader.endObject()
        // failureAction was present, so no default value is needed
        if (_mask0 == 0xfffffffb.toInt()) {
            if (patchDate == null) {
                throw Util.missingProperty("patchDate", "patchDate", reader)
            } else {
                if (versionOperator == null) {
                    throw Util.missingProperty("versionOperator", "versionOperator", reader)
                } else {
                    return SecurityPatchComplianceTask.SecurityPatchPolicy(
                            patchDate,
                            versionOperator,
                            failureAction
                    )
                }
            }
        }

        val constructorRef1 = constructorRef
        val constructor: Constructor<SecurityPatchComplianceTask.SecurityPatchPolicy> =
                if (constructorRef1 == null) {
                    // Kotlin adds an Int mask and a DefaultConstructorMarker parameter to the
                    // constructor it generates for default values. This signature matches that
                    // constructor.
                    val localConstructor =
                            SecurityPatchComplianceTask.SecurityPatchPolicy::class.java.getDeclaredConstructor(
                                    Date::class.java,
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
        val instance: SecurityPatchComplianceTask.SecurityPatchPolicy
        if (patchDate == null) {
            throw Util.missingProperty("patchDate", "patchDate", reader)
        } else {
            if (versionOperator == null) {
                throw Util.missingProperty("versionOperator", "versionOperator", reader)
            } else {
                // With the mask at -1, bit 2 tells the constructor to ignore the passed null and
                // apply failureAction's default. The marker argument is null.
                instance = constructor.newInstance(
                        patchDate,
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
     * A null value is rejected because this adapter does not write nulls itself. nullSafe() adds
     * that handling.
     */
    override fun toJson(writer: JsonWriter, value_: SecurityPatchComplianceTask.SecurityPatchPolicy?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("patchDate")
            // The JSON form of the date is whatever the Date adapter registered with Moshi
            // produces.
            dateAdapter.toJson(writer, value_.patchDate)
            writer.name("versionOperator")
            versionOperatorAdapter.toJson(writer, value_.versionOperator)
            writer.name("failureAction")
            nullableComplianceActionAdapter.toJson(writer, value_.failureAction)
            writer.endObject()
        }
    }

    /**
     * The three delegate adapters are requested from Moshi once, with no qualifier annotations,
     * and are shared by all reads and writes through this adapter.
     */
    init {
        val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
                "patchDate")
        this.dateAdapter = dateAdapter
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
