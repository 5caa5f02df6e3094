/*
 * Exposes the SDK version name as a compile-time string constant.
 */
package com.lanrilor.sdk.version;

public final class SdkVersion {
    public static final String VERSION_NAME = "22.2.2.1";
}
