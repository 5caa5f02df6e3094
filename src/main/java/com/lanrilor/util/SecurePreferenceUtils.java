/*
 * Overwrites string preferences with same-length runs of '0' characters and commits. It then reads
 * each key back and logs an error for any value that does not match the expected zeros.
 */
package com.lanrilor.util;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

public final class SecurePreferenceUtils
{
  public static void zeroizePreferences(SharedPreferences prefs, List<String> keys)
  {
    SharedPreferences.Editor prefsEditor = prefs.edit();
    for (String key : keys) {
      try
      {
        String keyVal = prefs.getString(key, "");
        int size = keyVal.length();
        // Missing or empty values are skipped; abc becomes 000.
        if (size > 0)
        {
          char[] zeroizeStr = new char[size];
          Arrays.fill(zeroizeStr, '0');
          prefsEditor.putString(key, new String(zeroizeStr));
        }
      }
      catch (ClassCastException ce)
      {
        AppLogger.debugWithTagAndThrowable("SecurePreferenceUtils", "key:" + key + "does not store string value", ce);
      }
    }
    // commit writes synchronously, so the check below reads the values just written.
    prefsEditor.commit();
    for (String key : keys) {
      try
      {
        String keyVal = prefs.getString(key, "");
        int size = keyVal.length();
        if (size > 0)
        {
          char[] zeroizeStr = new char[size];
          Arrays.fill(zeroizeStr, '0');
          if (!Arrays.equals(zeroizeStr, keyVal.toCharArray())) {
            AppLogger.errorWithTag("SecurePreferenceUtils", "key: " + key + "is not zeroized properly");
          }
        }
      }
      catch (ClassCastException ce)
      {
        AppLogger.debugWithTagAndThrowable("SecurePreferenceUtils", "key:" + key + "does not store string value", ce);
      }
    }
  }
}
