/*
 * Empty public interface declaring no methods.
 */
package com.lanrilor.sdk.profile;

public interface ProfileListener {
}
