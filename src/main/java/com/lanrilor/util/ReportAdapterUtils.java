/*
 * Routes preference problems to the context when it implements PreferenceErrorListener:
 * onPreferenceError for errors, onSDKException for failures. Any other context only gets each
 * detail string written to the debug log.
 */
package com.lanrilor.util;

import android.content.Context;

import com.lanrilor.storage.PreferenceErrorListener;

public final class ReportAdapterUtils
{
  public static void reportPreferenceErrors(Context context, PreferenceErrorListener.PreferenceErrorCode errorCode, String... errorDetails)
  {
    // A context class can receive these callbacks by implementing the listener itself.
    if ((context instanceof PreferenceErrorListener))
    {
      PreferenceErrorListener errorListener = (PreferenceErrorListener)context;
      errorListener.onPreferenceError(errorCode, errorDetails);
    }
    else if (errorDetails != null)
    {
      for (String errorDetail : errorDetails) {
        AppLogger.debugWithTag("ReportAdapterUtil", errorDetail);
      }
    }
  }
  
  public static void reportPreferenceFailures(Context context, PreferenceErrorListener.PreferenceErrorCode errorCode, String... errorDetails)
  {
    if ((context instanceof PreferenceErrorListener))
    {
      PreferenceErrorListener errorListener = (PreferenceErrorListener)context;
      errorListener.onSDKException(errorCode, errorDetails);
    }
    else if (errorDetails != null)
    {
      for (String errorDetail : errorDetails) {
        AppLogger.debugWithTag("ReportAdapterUtil", errorDetail);
      }
    }
  }
}
