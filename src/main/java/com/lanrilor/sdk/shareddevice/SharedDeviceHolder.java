/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package com.lanrilor.sdk.shareddevice;

public class SharedDeviceHolder {
}
