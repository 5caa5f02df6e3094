/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.crittercism.app;

public abstract class NetworkInstrumentation {
}
