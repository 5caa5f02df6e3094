/*
 * Converts AppVersionPolicy to and from JSON with the keys version, versionOperator and
 * failureAction. version and versionOperator are required and must not be null, while
 * failureAction may be null or absent. A bit mask records whether failureAction was seen. That
 * decides between the primary constructor and the reflective defaults constructor, which is looked
 * up once and then kept in constructorRef.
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

public class AppVersionComplianceTask_AppVersionPolicyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppVersionComplianceTask.AppVersionPolicy>() {
  private val options: JsonReader.Options = JsonReader.Options.of("version", "versionOperator", "failureAction")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "version")

  private val operatorsAdapter: JsonAdapter<Operators> = moshi.adapter(Operators::class.java, emptySet(),
      "versionOperator")

  private val complianceActionAdapter: JsonAdapter<ComplianceAction?> =
      moshi.adapter(ComplianceAction::class.java, emptySet(), "failureAction")

  /**
   * Volatile so a constructor stored by one thread is seen by others; two threads reading at the
   * same moment may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<AppVersionComplianceTask.AppVersionPolicy>? = null

  override fun toString(): String {
    // 63 is the exact length of the result: 21 characters for the prefix, 41 for the type name and
    // 1 for the closing parenthesis.
    return buildString(63) {
      append("GeneratedJsonAdapter(").append("AppVersionComplianceTask.AppVersionPolicy")
      append(')')
    }
  }

  public override fun fromJson(reader: JsonReader): AppVersionComplianceTask.AppVersionPolicy {
    var version: String? = null
    var versionOperator: Operators? = null
    var failureAction: ComplianceAction? = null
    // Starts with every bit set; bit 2 stands for failureAction, the third constructor parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
        }

        1 -> {
          versionOperator = operatorsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionOperator",
              "versionOperator", reader)
        }

        2 -> {
          // Null is accepted here, and an explicit null still clears the bit, so {"failureAction":
          // null} takes the direct constructor path.
          failureAction = complianceActionAdapter.fromJson(reader)
          // $mask = $mask and (1 shl 2).inv()
          mask0 = mask0 and 0x4.inv()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffb is -1 with only bit 2 cleared, meaning failureAction appeared in the JSON.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AppVersionComplianceTask.AppVersionPolicy(
          version = version ?: throw Util.missingProperty("version", "version", reader),
          versionOperator = versionOperator ?: throw Util.missingProperty("versionOperator", "versionOperator",
              reader),
          failureAction = failureAction
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AppVersionComplianceTask.AppVersionPolicy> =
          this.constructorRef ?:
          AppVersionComplianceTask.AppVersionPolicy::class.java.getDeclaredConstructor(String::class.java,
          Operators::class.java, ComplianceAction::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells this constructor which parameters to default, so an absent failureAction
      // gets its declared default of null; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          version ?: throw Util.missingProperty("version", "version", reader),
          versionOperator ?: throw Util.missingProperty("versionOperator", "versionOperator", reader),
          failureAction,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: AppVersionComplianceTask.AppVersionPolicy?): Unit {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, `value`.version)
    writer.name("versionOperator")
    operatorsAdapter.toJson(writer, `value`.versionOperator)
    writer.name("failureAction")
    complianceActionAdapter.toJson(writer, `value`.failureAction)
    writer.endObject()
  }
}
