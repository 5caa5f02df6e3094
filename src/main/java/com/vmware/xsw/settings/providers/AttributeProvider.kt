/*
 * A read-only settings provider answers device and app attribute queries, using keys relative to
 * the context's base schema. count and exists answer only for the eight keys that isKnownKey
 * lists. get reads values from AppInfoProvider and DeviceInfoProvider and also serves two build
 * keys that are not in that list, so exists reports false for those while get returns a value. set
 * always fails, and custom and remove leave the result unmodified. A null context returns without
 * setting anything.
 */
package com.vmware.xsw.settings.providers

import com.vmware.xsw.settings.Value
import com.vmware.xsw.settings.diagnostics.StackTraceFormatter
import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log
import com.vmware.xsw.settings.providers.h.AppInfoProvider
import com.vmware.xsw.settings.providers.h.DeviceInfoProvider

open class AttributeProvider(ctx: android.content.Context) : DefaultProvider() {
    private val productInfo = AppInfoProvider(ctx)
    private val deviceInfo = DeviceInfoProvider(ctx)

    /**
     * This list holds eight keys and leaves out the two build keys that get also handles.
     */
    private fun isKnownKey(key: String) : Boolean {
        when (key)
        {
            "device.model" -> return true
            "platform.version" -> return true
            "device.uuid" -> return true
            "product.version" -> return true
            "device.manufacturer" -> return true
            "platform.name" -> return true
            "product.name" -> return true
            "product.id" -> return true
            else -> return false
        }
    }
  /// <summary>
  /// The count of key-value pairs supported by the provider.
  /// </summary>
  override fun count(context: Context?) {
      if (context == null) {
          return;
      }

      try
      {
          // For example, keypath "x.device.model" with base schema "x" gives "device.model", so
          // the count is 1; any other key gives 0.
          if (isKnownKey(context.keyName()))
          {
              context.setResult(Value.createWithInt(1));
          } else {
              context.setResult(Value.createWithInt(0));
          }
      }
      catch (e: Exception) {
          // The failure is both logged and returned as error 900505, and both carry the full stack
          // trace.
          log(LoggerLevel.error, "AttributeProvider.count() failed. " + StackTraceFormatter.format(
              e
          ));
          context.setError(900505, "com.vmware.xsw.settings.attributes", "AttributeProvider.count() failed. " + StackTraceFormatter.format(e));
      }
  }

  /// <summary>
  /// A custom node that the provider supports.
  /// Leaves the result unmodified.
  /// </summary>
  override fun custom(context: Context?) {
      if (context == null) {
          return;
      }

      context.setUnmodifiedResult();
  }

  /// <summary>
  /// Checks if the entity specified by the context exists.
  /// </summary>
  override fun exists(context: Context?) {
      if (context == null) {
          return;
      }
      context.setResult(Value.createWithBool(isKnownKey(context.keyName())));
  }

  /// <summary>
  /// the <c>get</c> specifier to obtain a <see cref="Value"/> representing a setting.
  /// </summary>
  override fun get(context: Context?) {
      // Check arguments
      if (context == null) {
          return;
      }

      try
      {
          // When the keypath does not start with the base schema, keyName returns an empty string,
          // and that falls through to the unsupported-key error.
          when(context.keyName()) {
              "device.model" -> {
                  context.setResult(Value.createWithString(deviceInfo.getModel()));
              }
              "platform.version" -> {
                  context.setResult(Value.createWithString(deviceInfo.getOsVersion()));
              }
              "device.uuid" -> {
                  context.setResult(Value.createWithString(deviceInfo.getDeviceUuid()));
              }
              "product.version" -> {
                  context.setResult(Value.createWithString(productInfo.getVersionName()));
              }
              "device.manufacturer" -> {
                  context.setResult(Value.createWithString(deviceInfo.getManufacturer()));
              }
              "platform.name" -> {
                  context.setResult(Value.createWithString(deviceInfo.getOsName()));
              }
              "product.name" -> {
                  context.setResult(Value.createWithString(productInfo.getAppName()));
              }
              "product.id" -> {
                  context.setResult(Value.createWithString(productInfo.getPackageName()));
              }

              "platform.version.build" -> {
                  context.setResult(Value.createWithString(deviceInfo.getFingerprint()));
              }

              "product.version.build" -> {
                  context.setResult(Value.createWithString(productInfo.getVersionCode()));
              }

              else -> {
                  // Error 900501 marks an unsupported key, while 900505 marks a failure thrown
                  // while reading a supported one.
                  context.setError(900501, "com.vmware.xsw.settings.attributes", "Attributes provider get key not supported: " + context.keyName());
              }
          }
      }
      catch (e: Exception) {
          log(LoggerLevel.error, "AttributeProvider.get() failed. " + StackTraceFormatter.format(
              e
          ));
          context.setError(900505, "com.vmware.xsw.settings.attributes", "AttributeProvider.get() failed. " + StackTraceFormatter.format(e));
      }
  }

  /// <summary>
  /// Removal is not supported; leaves the result unmodified.
  /// </summary>
  override fun remove(context: Context?) {
      if (context == null) {
          return;
      }
      context.setUnmodifiedResult();
  }

  /// <summary>
  /// Attributes are read only; set always reports an error.
  /// </summary>
  override fun set(context: Context?) {
      if (context == null) {
          return;
      }
      // Error 900504 is returned for every set request, whatever the key.
      context.setError(900504, "com.vmware.xsw.settings.attributes", "Attribute provide is read only, set operations not supported");
  }
}
