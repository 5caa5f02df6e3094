/*
 * Empty public class with no fields or methods.
 */
package com.lanrilor.sdk.profile;

public class ProfileConfig {

}
